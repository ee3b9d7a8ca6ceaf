/*
 * Checks that a sign-in is remembered: the first sign-in leads to interest selection, and a
 * launcher started afterwards goes to TaltaRelActivity. Both checks read the next started activity
 * through SignInActivityTest's helpers.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;

import apiserver.Store;
import com.taltarel.mingle.TaltaRelActivity;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void afterSignInTheNextLaunchOpensTheBoard() throws IOException {
        Store.User user = SignInActivityTest.account("launcher@example.com", true);
        SignInActivityTest.signIn(user.email, SignInActivityTest.PASSWORD);
        assertEquals(SelectInterestActivity.class.getName(), SignInActivityTest.nextScreen());
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(TaltaRelActivity.class.getName(), SignInActivityTest.nextScreen());
    }
}
