// Stand-in for LocationServices of play-services-location.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    /**
     * Ignores the context, unlike the SDK.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
