/*
 * Builds MainActivity under Robolectric with native graphics on a 360 by 640 dp xhdpi screen and
 * lets it run about three seconds. It then prints the visible texts and draws the window into a
 * PNG, with any open dialog drawn over a dimmed backdrop. With -Dopen it first dismisses the
 * start-up dialog, clicks that menu item and builds the activity its intent names instead.
 */
package com.raltevex;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.raltevex.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, prints the texts on screen and writes target/screenshot.png.
 * Left out of the test run; see the README. -Dfeed=URL points the videos tab at a feed stand-in;
 * -Dopen=ID shows the screen that the menu item ID starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String feed = System.getProperty("feed");
        if (feed != null)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("videos_feed_url", feed).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty rounds of 100 ms of real sleep and 100 ms of main-looper time give background
        // work, such as the feed download, time to post its results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String open = System.getProperty("open");
        if (open != null) {
            dialog.dismiss();
            Shadows.shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(open, "id", activity.getPackageName()));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get().getWindow().getDecorView();
        }
        System.out.println(ShadowView.innerText(screen));
        // At xhdpi, two pixels per dp, the bitmap is 720 by 1280 pixels, matching the configured
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println(ShadowView.innerText(dialogView));
            // Black at alpha 120 of 255 dims the screen, then the dialog is drawn centred; a
            // dialog 600 px wide on a 720 px screen is shifted right by 60 px.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
