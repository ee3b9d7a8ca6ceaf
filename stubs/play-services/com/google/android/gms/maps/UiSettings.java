// Stand-in for UiSettings of play-services-maps.
package com.google.android.gms.maps;

/**
 * Keeps only the zoom-controls setting, unlike the SDK.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
