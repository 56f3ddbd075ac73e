/*
 * Decides, from the setting and the stored launch count, whether to show the rating dialog. If so,
 * its Rate button opens the store listing for GOOGLE_PLAY_PACKAGE_ID, or for the app's own package
 * name when that setting is missing. "Not now" only dismisses the dialog, and nothing here records
 * the choice.
 */
package com.obdaro.android.mln.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obdaro.android.mln.R;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.utils.RxDataUtils;

import timber.log.Timber;

/**
 * Popups the home screen shows the user: the app rating prompt, once, on the launch that reaches
 * the open-count threshold, when the SHOW_APP_RATING setting is on.
 */
public final class UserPopups {
    /**
     * The number of completed launches at which the rating prompt shows.
     */
    public static final int APP_RATING_OPEN_COUNT = 5;

    private UserPopups() {
    }

    public static void launchUserPopups(final Activity activity) {
        final SettingRetriever settings = MobileLocalNews.getSettingRetriever();
        // A missing SHOW_APP_RATING setting counts as false.
        boolean showRating = settings.getSettingForKey("SHOW_APP_RATING", RxDataUtils.STRING_AS_BOOLEAN).or(false);
        int openCount = Persistence.getAppOpenCount(MobileLocalNews.getSharedPreferences(activity));
        // Exact equality: counts of 4 and 6 both return early. The prompt therefore appears only
        // while the stored count is exactly 5.
        if (!showRating || openCount != APP_RATING_OPEN_COUNT) {
            return;
        }
        final String packageId = settings.getSettingForKey("GOOGLE_PLAY_PACKAGE_ID").or(activity.getPackageName());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStoreListing(activity, packageId);
                    }
                })
                .setNegativeButton(R.string.rate_app_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static void openStoreListing(Context context, String packageId) {
        // A market: URI, which only a store app handles. When none is installed, startActivity
        // throws ActivityNotFoundException, which is logged and otherwise ignored.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No store app to rate %s", packageId);
        }
    }
}
