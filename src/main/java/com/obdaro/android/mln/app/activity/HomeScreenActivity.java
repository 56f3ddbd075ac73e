/*
 * Hosts the front page. It reports itself to the ad base class as category and subcategory "0",
 * named "Front Page". It then builds the toolbar, loads a cached logo in the background, installs
 * the push notification menu fragment and shows user popups before preparing ads. onResume records
 * a front-page view each time the screen returns. The options menu offers settings and, in
 * test-mode builds, debug actions that mostly store a change and restart the app through
 * AppLoadingActivity, finishing this activity. It also hosts HomeScreenFragment, for which it
 * lazily builds and caches a presenter from remote settings, and the app-selection fragment.
 */
package com.obdaro.android.mln.app.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.fragment.AlertIconOptionsFragment;
import com.obdaro.android.mln.app.fragment.AppSelectionFragment;
import com.obdaro.android.mln.app.fragment.HomeScreenFragment;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor;
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter;
import com.obdaro.android.mln.application.AdExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.UserPopups;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.application.loading.RevealLoader;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.android.mln.radio.AudioDashboardFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.tools.data.AppColorUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.uri.MlnJumpUri;
import com.obdaro.mlndata.uri.MlnUri;
import com.obdaro.mlndata.utils.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class HomeScreenActivity extends AdExpirableActivity
        implements HomeScreenFragment.HomeScreenHost, AppSelectionFragment.Host {

    public static final String TAG = HomeScreenActivity.class.getSimpleName();
    /**
     * Both fragment tags are prefixed with the class name; the app-selection tag also names its
     * back stack entry.
     */
    private static final String FRAGMENT_TAG_APP_SELECTION
            = TAG + ".FRAGMENT_TAG_APP_SELECTION";
    private static final String FRAGMENT_TAG_NOTIFICATION_MENU
            = TAG + ".FRAGMENT_TAG_NOTIFICATION_MENU";
    private ImageView navIcon;
    private Toolbar toolbar;
    private HomeScreenPresenter presenter;
    private Subscription topBarSubscription;

    public static Intent newIntent(Context context) {
        return new Intent(context, HomeScreenActivity.class);
    }

    @Nullable
    @Override
    public String getCategoryName() {
        return "Front Page";
    }

    @Nullable
    @Override
    public String getSubcategoryName() {
        return "Front Page";
    }

    @Override
    public String getCategoryId() {
        return "0";
    }

    @Override
    public String getSubcategoryId() {
        return "0";
    }

    /**
     * The front page uses the FRONT_PAGE banner slot; a null configuration result is passed on as
     * is.
     */
    @Nullable
    @Override
    protected SlotConfiguration getSlotConfigurationForContext(@NonNull AdConfiguration configuration) {
        return configuration.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.BANNER);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports the activity as expiring or finishing, all setup is skipped.
        // topBarSubscription then stays null, which onDestroy checks for.
        if (!isExpiring() && !isFinishing()) {
            setContentView(R.layout.activity_homescreen);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            navIcon = (ImageView) findViewById(R.id.nav_icon_view);
            setSupportActionBar(toolbar);
            FrameLayout toolbarLayout = (FrameLayout) findViewById(R.id.toolbar_frame);
            AppBarLayout.LayoutParams layoutParams =
                    (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            // Clearing the scroll flags keeps the toolbar fixed rather than letting it scroll away
            // with the content.
            layoutParams.setScrollFlags(0);
            toolbarLayout.setLayoutParams(layoutParams);
            // The logo is read on an I/O thread but delivered on the main thread, because
            // setToolBarIcon changes views. When no logo is cached, the toolbar keeps its default
            // title, and an error is only logged.
            topBarSubscription =
                    MobileLocalNews.getCoreImageUtils().getTabletLogoFromCache()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Optional<Bitmap>>() {
                                           @Override
                                           public void call(Optional<Bitmap> bitmapOptional) {
                                               if (bitmapOptional.isPresent()) {
                                                   setToolBarIcon(bitmapOptional.get());
                                               } else {
                                                   Timber.d("Unable to find a top bar logo");
                                               }
                                           }
                                       },
                                       new Action1<Throwable>() {
                                           @Override
                                           public void call(Throwable throwable) {
                                               Timber.d(throwable, "No top bar logo available because of error");
                                           }
                                       });

            configureNotificationMenu();
            UserPopups.launchUserPopups(this);
            preparedForAds();
        } else {
            Timber.d("onCreate: Skipping home screen creation because app is going away");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExpiring()) {
            long elapsedToLoad = AppLoadingActivity.getElapsedMs();
            // Only values of zero or more are logged, so a negative elapsed time skips the timing
            // log.
            if (elapsedToLoad > -1) {
                Timber.d("HomePage visible in %s ms", elapsedToLoad);
            }

            // A front-page view event is recorded on every resume, including returns from settings
            // or other screens, not only on first launch.
            MLNSession current = MLNSession.getExistingInstance(this);
            Event pageViewEvent = current.getEventFactory().createFrontPageViewEvent();
            current.recordEvent(pageViewEvent);

            // The current session id is passed so the loader can compare it against the active
            // session.
            RevealLoader.restartForActiveSessionIfNecessary(
                    this, current.getSessionId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topBarSubscription != null) {
            topBarSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings item always sits in the overflow menu, and its title is replaced by the
        // localized string.
        menu.add(0, R.id.menu_setting_id, 0, "Settings")
            .setTitle(getResources().getString(R.string.settings_menu))
            .setIcon(R.drawable.menu_gear)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Debug actions exist only in test-mode builds. The hidden-content checkbox is synced
        // right after inflation, because updateMenuValues needs that item to be present.
        if (BuildConfig.TEST_MODE) {
            MenuInflater menuInflater = new MenuInflater(this);
            menuInflater.inflate(R.menu.home_activity_debug_menu, menu);
            updateMenuValues(menu);
        }
        return true;

    }

    /**
     * Sets the hidden-content item's check mark from the stored preference, so the menu matches
     * what is currently shown.
     */
    private void updateMenuValues(Menu menu) {
        SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(this);
        MenuItem showHiddenOption = menu.findItem(R.id.toggle_hidden_content);
        showHiddenOption.setChecked(AdvancedSettingsFragment.shouldShowHiddenContent(sharedPreferences));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item's handler reports true. The debug ids can only arrive when the test-mode
        // menu was inflated, and anything else goes to the base class.
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_setting_id:
                handled = onSettingsMenuSelected();
                break;
            case R.id.set_app_id:
                handled = onSetAppIdSelected();
                break;
            case R.id.toggle_hidden_content:
                handled = onToggleHiddenContentSelected(item);
                break;
            case R.id.reload_app:
                handled = onAppReloadSelected();
                break;
            case R.id.developer_settings:
                handled = onLaunchDeveloperSettings();
                break;
            case R.id.set_tint_color: {
                // The picker starts from the red, green and blue parts of the current default
                // tint. Its OK button applies the chosen color and then closes the dialog.
                int color = AppColorUtils.getDefaultTint().color;
                final ColorPicker cp = new ColorPicker(this, Color.red(color),
                                                       Color.green(color), Color.blue(color));
                cp.show();

                Button okColor = (Button) cp.findViewById(R.id.okColorButton);
                okColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int colorSelected = cp.getColor();
                        setTintColor(colorSelected);
                        cp.dismiss();
                    }
                });

                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Restarts loading with this activity's launch intent and finishes this screen so it is not
     * left behind the reloaded app.
     */
    private boolean onAppReloadSelected() {
        Intent intent = AppLoadingActivity.newIntent(this, this.getIntent());
        startActivity(intent);
        finish();
        Toast.makeText(this, getString(R.string.reloading_app),
                       Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean onSettingsMenuSelected() {
        Intent intent = SettingsActivity.getLaunchIntent(this, false);
        startActivity(intent);
        return true;
    }


    /**
     * The new value is the inverse of the stored preference, not of the menu item's state. The app
     * is then reloaded so the content list reflects the change.
     */
    private boolean onToggleHiddenContentSelected(MenuItem item) {
        SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(this);
        boolean isChecked = AdvancedSettingsFragment.shouldShowHiddenContent(sharedPreferences);
        AdvancedSettingsFragment.setShowHiddenContent(sharedPreferences, !isChecked);
        item.setChecked(!isChecked);
        Intent intent = AppLoadingActivity.newIntent(this, this.getIntent());
        startActivity(intent);
        finish();
        Toast.makeText(this, getString(R.string.reloading_app),
                       Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Opens app selection over the root view, prefilled with cached tester credentials, either of
     * which is null when none is stored. The back stack entry uses the fragment's tag so
     * removeSearch can pop it by name.
     */
    private boolean onSetAppIdSelected() {
        SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(this);
        String username = TesterLoginActivity.getCachedUser(sharedPreferences).orNull();
        String password = TesterLoginActivity.getCachedPassword(sharedPreferences).orNull();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.root_view,
                     AppSelectionFragment.newFragment(true, username, password),
                     FRAGMENT_TAG_APP_SELECTION)
                .addToBackStack(FRAGMENT_TAG_APP_SELECTION)
                .commit();
        return true;
    }

    private boolean onLaunchDeveloperSettings() {
        Intent intent = SettingsActivity.settingsIntent(this, SettingsActivity.SettingType.TEST_APP);
        startActivity(intent);
        return true;
    }

    @Override
    public AppListLoginInteractor getLoginInteractor() {
        // A new interactor is built on each call over the shared network service.
        return new AppListLoginInteractor.Impl(MobileLocalNews.getNetworkService());
    }

    @Override
    public void removeSearch() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager
                .findFragmentByTag(FRAGMENT_TAG_APP_SELECTION);
        if (fragment != null) {
            // Popping the entry that added it removes it and leaves no empty entry for Back.
            fragmentManager.popBackStack(FRAGMENT_TAG_APP_SELECTION,
                                         FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Stores the chosen app id before restarting the loader, so the reload picks up the new app.
     */
    @Override
    public void onAppSelected(String appId) {
        MobileLocalNews.getInstance(this).setAppId(appId);
        Intent intent = AppLoadingActivity.newIntent(this, this.getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * Uses the framework fragment manager. An audio dashboard found by its tag gets the first
     * chance to consume Back; otherwise the framework back stack is popped. Default Back handling
     * runs only when neither step handled the press.
     */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        Preconditions.checkNotNull(fragmentManager, "Unable to get fragment manager");
        android.app.Fragment dashboardFragment = fragmentManager.findFragmentByTag(getString(R.string.audio_dashboard));
        boolean handled;
        if (null != dashboardFragment && dashboardFragment instanceof AudioDashboardFragment) {
            handled = ((AudioDashboardFragment) dashboardFragment).onBackPressed();
        } else {
            handled = fragmentManager.popBackStackImmediate();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Builds the presenter once and caches it for later calls. A missing HIDE_WEATHER_WIDGET
     * setting counts as false, so the weather widget is shown, and a missing FRONT_PAGE_STYLE is
     * passed on as null.
     */
    @Override
    public HomeScreenPresenter getPresenter() {
        if (presenter == null) {
            SettingRetriever settingRetriever = MobileLocalNews.getSettingRetriever();
            boolean shouldShowWeather =
                    !settingRetriever
                            .getSettingForKey("HIDE_WEATHER_WIDGET",
                                              RxDataUtils.STRING_AS_BOOLEAN)
                            .or(false);

            String frontPageStyle = settingRetriever.getSettingForKey("FRONT_PAGE_STYLE")
                                                    .orNull();

            PushModule pushModule = MobileLocalNews.getPushModule();

            // Apps without push get an empty stream, so the interactor always has a non-null
            // source that never emits.
            Observable<PushMessage> pushMessageObservable;
            if (pushModule.doesAppSupportPush()) {
                pushMessageObservable = pushModule.getNotificationObservable();
            } else {
                pushMessageObservable = Observable.empty();
            }

            // Read from resources, so the wide layout can differ by device configuration.
            boolean useWideLayout = getResources().getBoolean(
                    R.bool.frontpage_article_list_use_wide_layout);

            presenter = new HomeScreenPresenter(MobileLocalNews.getContentRetriever().getCategories(),
                                                new PushNotificationInteractor.Impl(pushMessageObservable),
                                                MobileLocalNews.getAdModule().getFrontPageBoxNativeAd(),
                                                shouldShowWeather,
                                                frontPageStyle,
                                                useWideLayout);
        }
        return presenter;
    }

    /**
     * Replaces the notification menu fragment in a single transaction. Any instance already
     * present, such as one restored after recreation, is removed first, so at most one exists.
     * Without push support the transaction only removes.
     */
    private void configureNotificationMenu() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.Fragment frag = fragmentManager.findFragmentByTag(FRAGMENT_TAG_NOTIFICATION_MENU);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (frag != null) {
            fragmentTransaction.remove(frag);
        }

        PushModule pushModule = MobileLocalNews.getPushModule();
        if (pushModule.doesAppSupportPush()) {
            MlnUri pushUri = new MlnJumpUri(SubcategoryType.PUSH);
            android.app.Fragment newFragment = AlertIconOptionsFragment.newInstance(pushUri);
            fragmentTransaction.add(newFragment, FRAGMENT_TAG_NOTIFICATION_MENU);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }

    private void setToolBarIcon(Bitmap bitmap) {
        navIcon.setImageBitmap(bitmap);
        navIcon.setVisibility(View.VISIBLE);
        // The title is cleared so the logo takes its place instead of sitting beside the text.
        toolbar.setTitle("");
    }

    /**
     * Stores the color as the new default tint, then relaunches this activity with its own intent
     * and finishes the current one, so every view is rebuilt with the new tint.
     */
    private void setTintColor(@ColorInt int color) {
        AppColorUtils.Tint tint = new AppColorUtils.Tint(color, false);
        AppColorUtils.setDefaultTint(tint);
        startActivity(getIntent());
        finish();
    }
}
