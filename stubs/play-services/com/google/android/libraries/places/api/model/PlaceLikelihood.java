// Stand-in for PlaceLikelihood of the Places SDK (not served).
package com.google.android.libraries.places.api.model;

public class PlaceLikelihood {
    private final Place place;

    public PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
