/*
 * Checks that the app reports presence to the backend. A user logs in through the server for a
 * token, which is stored under "token" in the "TaltaRel" preferences before SignInActivity starts.
 * Starting that first screen sets the user's online flag to "1", and pausing and stopping it, the
 * only screen, sets the flag to "0". The flag is read under the store's lock because the backend
 * writes it while the test polls.
 */
package com.taltarel.global;

import static org.junit.Assert.assertEquals;

import apiserver.Store;
import com.google.gson.Gson;
import com.taltarel.Backend;
import com.taltarel.activities.SignInActivity;
import com.taltarel.activities.SignInActivityTest;
import com.taltarel.models.SignInModel;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void firstStartedScreenGoesOnlineLastStoppedOffline() throws IOException {
        Store.User user = SignInActivityTest.account("online@example.com", true);
        String reply = SignInActivityTest.post("login", "email", user.email, "password", SignInActivityTest.PASSWORD);
        String token = new Gson().fromJson(reply, SignInModel.class).getToken();
        RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit().putString("token", token).commit();
        Store store = Backend.start().store;
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class).setup();
        Backend.await(() -> {
            synchronized (store) {
                return user.online.equals("1");
            }
        });
        screen.pause().stop();
        Backend.await(() -> {
            synchronized (store) {
                return user.online.equals("0");
            }
        });
    }
}
