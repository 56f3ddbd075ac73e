package com.obdaro.android.mln;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.obdaro.android.mln.app.activity.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command: starts the app under Robolectric against the backend stand-in as a new user
 * would, follows it through loading to the home screen and prints what that screen shows (and,
 * with -Drobolectric.graphicsMode=NATIVE, draws it to target/screen.png).
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Show.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Show {
        @Test
        public void showHomeScreen() throws Exception {
            AppDriver driver = AppDriver.launch();
            // The weather row is the stream's first; its temperature shows once the stand-in answered.
            HomeScreenActivity home = driver.waitFor(HomeScreenActivity.class, activity -> {
                TextView temperature = activity.findViewById(R.id.current_temp);
                return temperature != null && temperature.getText().length() > 0;
            });
            View screen = home.getWindow().getDecorView();
            System.out.println("===== " + home.getClass().getSimpleName() + " =====");
            System.out.print(AppDriver.screenText(screen));
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(drawn to target/screen.png)");
            }
        }
    }
}
