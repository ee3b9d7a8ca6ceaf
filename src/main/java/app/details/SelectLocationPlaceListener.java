/*
 * Forwards a place picked in the Places autocomplete widget to the activity's showPlace. Errors
 * are ignored, apart from rejecting a null status with NullPointerException.
 */
package app.details;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.taltarel.mingle.SelectLocationActivity;

import java.util.Objects;

public final class SelectLocationPlaceListener implements PlaceSelectionListener {
    public final SelectLocationActivity activity;

    @Override
    public void onError(Status status) {
        Objects.requireNonNull(status);
    }

    @Override
    public void onPlaceSelected(Place place) {
        activity.showPlace(place);
    }

    public SelectLocationPlaceListener(SelectLocationActivity activity) {
        this.activity = activity;
    }
}
