/*
 * Runs as a single Robolectric test with native graphics so the window can really be drawn: it
 * resolves the launcher activity through the package manager, builds and idles it, renders the
 * decor view into a bitmap, and then reads the grid cells and the total views by id for the
 * printout.
 */
package com.telvaza.multitallycounterfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the manifest's launcher activity, created, resumed and laid
 * out), writes a picture of its window to target/screen.png and prints what the screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The package's launch intent names the manifest's launcher activity, whose class name is
        // loaded by reflection, hence the unchecked cast.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Running the queued main-looper work lets layout finish, so the decor view has a real
        // width and height.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this needs the laid-out window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + activity.getTitle());
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gvMain);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A cell's count is split across sign, left and right text views, so they are joined
            // without spaces.
            System.out.println("Counter: " + text(cell, R.id.tvName) + " = " + text(cell, R.id.tvCountSign)
                    + text(cell, R.id.tvCountLeft) + text(cell, R.id.tvCountRightNew) + " "
                    + text(cell, R.id.tvWeightedRightNew));
        }
        System.out.println("Total: " + text(window, R.id.tvMainTotalCounts) + " weighted "
                + text(window, R.id.tvMainTotalWeightedInteger) + text(window, R.id.tvMainTotalWeightedDecimalPoint)
                + text(window, R.id.tvMainTotalWeightedFraction));
        System.out.println("Screen: " + new java.io.File("target/screen.png").getAbsolutePath());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
