/*
 * Shows a tester login form, sends the credentials through the host's AppListLoginInteractor and
 * turns the returned listings into one button per app. Every attempt, whether from the button or
 * the automatic start, goes through login(), which clears earlier results, cancels any running
 * request, checks the input and then subscribes. A successful login caches the credentials and
 * builds the buttons. Tapping a button asks the host to close this fragment and then passes it the
 * chosen app id. The one piece of shared state is loginSubscription, which is cancelled when the
 * view is destroyed.
 */
package com.obdaro.android.mln.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.TesterLoginActivity;
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.common.base.Strings;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Tester tool: logs in to the backend's app list and lets the tester pick the app to run. The
 * hosting activity must be a {@link Host}.
 */
public class AppSelectionFragment extends Fragment {
    /**
     * Argument keys that newFragment writes and onCreateView reads once.
     */
    private static final String ARG_AUTO_LOGIN = "auto_login";
    private static final String ARG_USER = "user";
    private static final String ARG_PASSWORD = "password";

    private EditText userField;
    private EditText passwordField;
    private TextView errorText;
    private LinearLayout appList;
    /**
     * The login request in flight; null before the first request and after the view is destroyed.
     */
    @Nullable
    private Subscription loginSubscription;

    /**
     * host() casts the activity to this type, so an activity that does not implement it fails with
     * a ClassCastException at the first login or button tap.
     */
    public interface Host {
        AppListLoginInteractor getLoginInteractor();

        /**
         * Closes this fragment.
         */
        void removeSearch();

        void onAppSelected(String appId);
    }

    /**
     * With autoLogin and both credentials the login starts as soon as the view shows.
     */
    public static AppSelectionFragment newFragment(boolean autoLogin, @Nullable String user, @Nullable String password) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_AUTO_LOGIN, autoLogin);
        // A null user or password is stored as is; onCreateView shows it as empty text.
        args.putString(ARG_USER, user);
        args.putString(ARG_PASSWORD, password);
        AppSelectionFragment fragment = new AppSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_selection, container, false);
        userField = (EditText) view.findViewById(R.id.app_selection_user);
        passwordField = (EditText) view.findViewById(R.id.app_selection_password);
        errorText = (TextView) view.findViewById(R.id.app_selection_error);
        appList = (LinearLayout) view.findViewById(R.id.app_selection_list);
        view.findViewById(R.id.app_selection_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The arguments apply only on first creation; a recreated view neither refills the fields
        // from them nor starts a login by itself.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            String user = args.getString(ARG_USER);
            String password = args.getString(ARG_PASSWORD);
            userField.setText(Strings.nullToEmpty(user));
            passwordField.setText(Strings.nullToEmpty(password));
            // For example, newFragment(true, "qa", "") fills in the user field but does not log
            // in, because the password is empty.
            if (args.getBoolean(ARG_AUTO_LOGIN) && !Strings.isNullOrEmpty(user) && !Strings.isNullOrEmpty(password)) {
                login();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending login so its callbacks, which touch the view fields and getActivity(),
        // do not run once the view is gone.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
            loginSubscription = null;
        }
    }

    private Host host() {
        return (Host) getActivity();
    }

    private void login() {
        // Only the user is trimmed, so "  qa " is sent and cached as "qa", while a password is
        // sent exactly as typed.
        final String user = userField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        // Old buttons and any error are cleared before each attempt, and the previous request is
        // dropped so only the newest login can fill the list.
        appList.removeAllViews();
        errorText.setVisibility(View.GONE);
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        // Checked after trimming, so a user made only of spaces shows the missing-credentials
        // error and no request is made.
        if (user.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.app_selection_missing_credentials));
            return;
        }
        // The interactor runs on the subscribing thread, so the request is moved to the io
        // scheduler and results come back on the main thread, where the views can be changed.
        loginSubscription = host().getLoginInteractor().login(user, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AppListLoginInteractor.AppListing>>() {
                    @Override
                    public void call(List<AppListLoginInteractor.AppListing> apps) {
                        // Credentials are cached only after the backend accepted them and returned
                        // a list.
                        TesterLoginActivity.cacheCredentials(MobileLocalNews.getSharedPreferences(getActivity()),
                                                             user, password);
                        showApps(apps);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "Tester login failed");
                        // Falls back to toString() when the throwable has no message, so the error
                        // text still names the exception class.
                        String reason = Strings.isNullOrEmpty(throwable.getMessage())
                                ? throwable.toString() : throwable.getMessage();
                        showError(getString(R.string.app_selection_login_failed, reason));
                    }
                });
    }

    private void showApps(List<AppListLoginInteractor.AppListing> apps) {
        // An empty list shows the no-apps error, and the loop below then adds no buttons.
        if (apps.isEmpty()) {
            showError(getString(R.string.app_selection_no_apps));
        }
        for (final AppListLoginInteractor.AppListing app : apps) {
            Button button = new Button(getActivity());
            button.setText(app.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is looked up when the button is tapped, not when it is built, and
                    // removeSearch runs before onAppSelected.
                    Host host = host();
                    host.removeSearch();
                    host.onAppSelected(app.getId());
                }
            });
            // Buttons are added in list order, each full width and as tall as its text.
            appList.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Only shows the message; the next login() hides it again.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
