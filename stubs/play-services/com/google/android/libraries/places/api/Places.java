// Stand-in for Places of the Places SDK (not served): no key check, no network.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static PlacesClient createClient(Context context) {
        // No initialized check, unlike the real SDK, which throws beforehand.
        return new PlacesClient();
    }
}
