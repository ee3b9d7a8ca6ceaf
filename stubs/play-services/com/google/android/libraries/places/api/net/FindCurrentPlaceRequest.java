// Stand-in for FindCurrentPlaceRequest of the Places SDK (not served).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FindCurrentPlaceRequest {
    public static Builder builder(List<Place.Field> placeFields) {
        // Fields are ignored; the real request keeps them.
        return new Builder();
    }

    public static final class Builder {
        public FindCurrentPlaceRequest build() {
            return new FindCurrentPlaceRequest();
        }
    }
}
