/*
 * Steps an app under Robolectric through its activities. launch resolves the manifest's launcher
 * activity, and start builds each activity through a full setup. waitFor alternates between idling
 * the main looper and taking the next started intent. Only one ActivityController is held, so an
 * activity stays reachable through the driver only until the next start. screenText gives a plain
 * text dump for assertions and timeout messages.
 */
package com.obdaro.android.mln;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdaro.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the launcher for tests and the start command: starts the backend stand-in, launches the
 * manifest's launcher activity and then each of the app's activities that the current one starts,
 * running the main looper while it waits.
 */
public final class AppDriver {
    private ActivityController<? extends Activity> current;

    public static AppDriver launch() {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        AppDriver driver = new AppDriver();
        // setClassName gives the intent the explicit component that start needs to load the class.
        driver.start(main.setClassName(app, launcher.activityInfo.name));
        return driver;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        // The previous activity is paused and stopped, and destroyed only if it is finishing. One
        // that stays open is left stopped, as it would be under another activity.
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the new activity through create, start and resume before it becomes
            // current.
            current = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return current.get();
    }

    public Activity current() {
        return current.get();
    }

    public ActivityController<? extends Activity> controller() {
        return current;
    }

    /**
     * Runs the main looper, follows the app's started activities, and returns the current activity
     * once it is a T that is not finishing and ready accepts it. Fails after 30 s.
     */
    public <T extends Activity> T waitFor(Class<T> type, Predicate<T> ready) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity takes the intent off the queue, so intents with no component
            // or for another package are dropped here without being started.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
                // Loops again so the new activity's own work is idled before the checks.
                continue;
            }
            Activity activity = current.get();
            if (type.isInstance(activity) && !activity.isFinishing() && ready.test(type.cast(activity))) {
                return type.cast(activity);
            }
            try {
                // The short sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + type.getSimpleName() + ", at " + current.get()
                + ":\n" + screenText(current.get().getWindow().getDecorView()));
    }

    public <T extends Activity> T waitFor(Class<T> type) {
        return waitFor(type, activity -> true);
    }

    /**
     * The texts of the shown views, one per line, in tree order.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        appendText(view, text);
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its texts are
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendText(group.getChildAt(i), text);
            }
        }
    }
}
