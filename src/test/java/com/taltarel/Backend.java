/*
 * Helpers that tests use to reach the in-process ApiServer. start() returns the server, account()
 * and mates() add data to its Store, and signedIn() writes the session prefs on the device side.
 * await() runs the main looper until an asynchronous result arrives. Every helper touches the
 * Store only while holding its lock, the same lock the tests take before reading it.
 */
package com.taltarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import apiserver.ApiServer;
import apiserver.Store;
import com.taltarel.activities.SignInActivity;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** The stand-in backend for job tests: start it, and wait for the app's calls to come back. */
public final class Backend {

    public static ApiServer start() {
        return ApiServer.start();
    }

    /** A verified account (password "Secret123") that has chosen its interests and the circles Family (1) and Friends (2). */
    public static Store.User account(String email, String firstName, String lastName) {
        Store store = start().store;
        synchronized (store) {
            Store.User user = store.add(email, "Secret123", "normal");
            user.profile.put("first_name", firstName);
            user.profile.put("last_name", lastName);
            user.isInterest = "Y";
            user.isCircle = "Y";
            user.circles.addAll(List.of("1", "2"));
            store.verify(email);
            return user;
        }
    }

    /** The account, signed in on this device: the session prefs as the e-mail sign-in leaves them. */
    public static Store.User signedIn(Store.User user) {
        String token;
        synchronized (start().store) {
            // Gets a session token from the store; the prefs below keep it under "token".
            token = start().store.signIn(user);
        }
        // This is the same "TaltaRel" prefs file, opened in private mode (0), that the tests read
        // back.
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit();
        prefs.putString("token", token).putString("is_login", "Y").putString("is_intro", "Y").putString("user_id", user.id)
                .putString("email", user.email).putString("register_type", user.registerType)
                .putString("is_interest", user.isInterest).putString("is_circle", user.isCircle).putString("verified", user.accountVerified);
        // An empty password is saved as "N" and any other password as "Y".
        prefs.putString("is_password_set", user.password.isEmpty() ? "N" : "Y");
        // Profile entries keep their own keys, while privacy and notification entries get "p_" and
        // "n_" prefixes, so a privacy key x becomes p_x.
        user.profile.forEach(prefs::putString);
        user.privacy.forEach((key, value) -> prefs.putString("p_" + key, value));
        user.notification.forEach((key, value) -> prefs.putString("n_" + key, value));
        // commit() writes synchronously, so the prefs are in place before a test builds an
        // activity.
        prefs.commit();
        SignInActivity.password = user.password;
        return user;
    }

    /** Makes the two accounts mates: the owner put the mate in the owner's first main circle and the mate accepted. */
    public static void mates(Store.User owner, Store.User mate) {
        Store store = start().store;
        synchronized (store) {
            // Uses the first circle in the store's list. The record is created and set to "2" in
            // one locked step, so no reader ever sees it pending.
            store.addCircleMate(owner, store.circles.get(0).id(), mate).status = "2";
        }
    }

    /** Runs the action with the app's base URL at a closed port, as when the server can't be reached. */
    public static void unreachable(Runnable action) {
        String server = System.getProperty("taltarel.api.url");
        System.setProperty("taltarel.api.url", "http://127.0.0.1:9/api/v2/");
        // The finally restores the earlier URL even if the action throws.
        try {
            action.run();
        } finally {
            System.setProperty("taltarel.api.url", server);
        }
    }

    /** Idles the main looper (where Retrofit calls back) until the condition holds; fails after ~10 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time and is checked only after each idle and condition test,
        // so the condition always gets at least one try.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Callbacks posted to the main looper run only when the test idles it; without this
            // step the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("The backend did not answer within 10 s");
            try {
                // A short pause between polls gives other threads time to work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
    }
}
