// Stand-in for PlacesClient of the Places SDK (not served): the current place is the one a run or test puts in `currentPlace`.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.Collections;

public class PlacesClient {
    /** Where the device is; null = no place found (an empty answer). */
    public static Place currentPlace;

    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        Place place = currentPlace;
        return Tasks.forResult(new FindCurrentPlaceResponse(place == null
                ? Collections.emptyList() : Collections.singletonList(new PlaceLikelihood(place))));
    }
}
