/*
 * Tests the five-page intro; next() returns the class of the activity that an intro or launcher
 * started, and removes that recorded intent. Tapping Next moves the pager one page per tap. On the
 * last page the button reads Start, Skip is hidden, and one more tap opens SignInActivity. Skip
 * instead saves is_intro "Y", so a later launch goes straight to sign-in.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;
import com.taltarel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // If nothing was started the intent is null and this throws, failing the test.
        return intent.getComponent().getClassName();
    }

    @Test
    public void nextWalksFivePagesThenStartOpensSignIn() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        ViewGroup dots = intro.findViewById(R.id.layoutDots);
        assertEquals(5, dots.getChildCount());
        // Four taps move from page 0 to page 4, the last of five.
        for (int page = 1; page < 5; page++) {
            intro.tvNext.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.start), intro.tvNext.getText().toString());
        assertEquals(View.INVISIBLE, intro.tvSkip.getVisibility());
        intro.tvNext.performClick();
        assertEquals(SignInActivity.class.getName(), next(intro));
    }

    @Test
    public void skipSavesIntroSoTheNextLaunchGoesToSignIn() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.tvSkip.performClick();
        assertEquals(SignInActivity.class.getName(), next(intro));
        Context context = RuntimeEnvironment.getApplication();
        // The empty default makes a missing key fail the assertion.
        assertEquals("Y", context.getSharedPreferences("TaltaRel", 0).getString("is_intro", ""));
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(SignInActivity.class.getName(), next(launcher));
    }
}
