// Stand-in for PlacesClient of the Places SDK (not served): the current place is the one a run or test puts in `currentPlace`.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacesClient {
    /** Where the device is; null = no place found (an empty answer). */
    public static Place currentPlace;
    /** Places the device may also be at, each less likely than the one before; answered after currentPlace. */
    public static List<Place> nearby = Collections.emptyList();

    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        Place place = currentPlace;
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        if (place != null) {
            // No permission or network, unlike the real client; likelihoods are fixed: 0.5, then
            // 0.25, 0.167 for nearby.
            likelihoods.add(new PlaceLikelihood(place, 0.5));
            for (Place other : nearby) likelihoods.add(new PlaceLikelihood(other, 0.5 / (likelihoods.size() + 1)));
        }
        return Tasks.forResult(new FindCurrentPlaceResponse(likelihoods));
    }
}
