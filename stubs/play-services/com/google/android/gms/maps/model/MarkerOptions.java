// Stand-in for MarkerOptions of play-services-maps.
package com.google.android.gms.maps.model;

/**
 * Keeps only position and title, unlike the SDK.
 */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
