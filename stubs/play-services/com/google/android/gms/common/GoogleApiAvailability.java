// Stand-in for GoogleApiAvailability of play-services-base: the stand-in Play services features always count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed SUCCESS; the real check can report missing services.
        return ConnectionResult.SUCCESS;
    }
}
