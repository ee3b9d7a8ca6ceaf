/*
 * Runs the app from launch on a fixed 411x891 dp screen. The launcher's first started intent must
 * point to IntroActivity, which is then built from that same intent and passed to print(). print()
 * writes the title and every visible non-empty text to standard output, depth first. It then draws
 * the decor view into a PNG, using native graphics so the image has real pixels.
 */
package com.taltarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.taltarel.activities.IntroActivity;
import com.taltarel.activities.LauncherActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: with the stand-in backend up, runs the launcher, prints the screen it lands on and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {

    @Test
    public void freshInstallLandsOnIntro() throws Exception {
        Backend.start();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // getNextStartedActivity removes the recorded intent; Robolectric does not switch screens
        // by itself, so the intro is built by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // Passing the intent on lets IntroActivity see any extras the launcher set.
        Activity screen = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        print(screen);
    }

    static void print(Activity screen) throws Exception {
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The decor view has a size only after setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and FileOutputStream does
        // not create the target directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with everything inside it, so text in invisible
        // containers is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
