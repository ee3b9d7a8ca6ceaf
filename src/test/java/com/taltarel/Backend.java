package com.taltarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import apiserver.ApiServer;
import java.util.function.BooleanSupplier;

/** The stand-in backend for job tests: start it, and wait for the app's calls to come back. */
public final class Backend {

    public static ApiServer start() {
        return ApiServer.start();
    }

    /** Idles the main looper (where Retrofit calls back) until the condition holds; fails after ~10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("The backend did not answer within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
