/*
 * A Robolectric shadow that replaces SnackbarManager.getInstance() with one instance per test
 * application. When the current application differs from the one last seen, it builds a fresh
 * manager through the hidden no-argument constructor and remembers both. Within one test every
 * call returns the same manager, as the real singleton would.
 */
package com.taltarel;

import android.app.Application;
import java.lang.reflect.Constructor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: Material keeps the showing snackbar in one static manager, which outlives a test; a snackbar still
 * showing when one test ends would hold back the next test's until it times out. Each test's application gets its own.
 */
@Implements(className = "com.google.android.material.snackbar.SnackbarManager", isInAndroidSdk = false)
public class ShadowSnackbarManager {

    private static Application application;
    private static Object manager;

    @Implementation
    protected static Object getInstance() throws ReflectiveOperationException {
        if (application != RuntimeEnvironment.getApplication()) {
            Constructor<?> constructor = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredConstructor();
            // The constructor is not public, so access checks are turned off before newInstance.
            constructor.setAccessible(true);
            manager = constructor.newInstance();
            application = RuntimeEnvironment.getApplication();
        }
        return manager;
    }
}
