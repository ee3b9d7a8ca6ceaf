// Stand-in for AutocompleteSupportFragment of the Places SDK (not served): a text field; its action/enter picks a place named by the text at `latLng`.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    /** Where any typed place lies; null = the place is not found. */
    public static LatLng latLng;
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        // Ignored; the real fragment limits the returned Place to these fields.
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        input.setHint("Search");
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((view, actionId, event) -> {
            String text = input.getText().toString().trim();
            if (listener == null || text.isEmpty() || (event != null && event.getAction() != KeyEvent.ACTION_DOWN)) return false;
            if (latLng == null) listener.onError(new Status(CommonStatusCodes.ERROR, "Place not found"));
            else listener.onPlaceSelected(new Place(text, latLng));
            return true;
        });
        return input;
    }
}
