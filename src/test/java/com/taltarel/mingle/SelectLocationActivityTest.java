/*
 * Tests the place picker screen. Static fields on PlacesClient and AutocompleteSupportFragment set
 * the current place, the nearby places and the autocomplete result the screen gets. A Robolectric
 * shadow of Geocoder answers every reverse lookup with the address set last. Location permission
 * is granted through Dexter's activity, the map comes from its fragment, and submit reads the
 * result intent. The @After method resets the static place fields so one test's places do not
 * carry into the next.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.karumi.dexter.DexterActivity;
import com.taltarel.R;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectLocationActivityTest.ShadowPlaceGeocoder.class)
public class SelectLocationActivityTest {

    @After
    public void forgetPlaces() {
        PlacesClient.currentPlace = null;
        PlacesClient.nearby = List.of();
        AutocompleteSupportFragment.latLng = null;
    }

    /** Lets the permission screen that Dexter started from the screen (unless all were granted before) report. */
    static void dexter(Activity screen) {
        // Peeks first so that nothing is consumed unless it is Dexter's screen.
        // startActivityForResult is recorded in both queues, so both are popped; later assertNull
        // checks would otherwise see it. Building DexterActivity from that intent lets it check
        // the permissions and report back to the screen.
        ShadowActivity.IntentForResult dexter = shadowOf(screen).peekNextStartedActivityForResult();
        if (dexter != null && dexter.intent.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).getNextStartedActivity();
            Robolectric.buildActivity(DexterActivity.class, dexter.intent).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantLocation(Activity screen) {
        // Permissions are granted before Dexter runs, so its check finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        dexter(screen);
    }

    static GoogleMap map(Activity screen) {
        // A one-element array lets the callback store the map. getMapAsync answers on the main
        // looper, so idling makes it arrive before the return; null means no callback came.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((SelectLocationActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The geocoder of this test: every point lies at the address given last. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Static, so every Geocoder instance and every test in the class sees the value set last
         * by geocoder().
         */
        static List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    static void geocoder(String feature, String locality, String country) {
        Address address = new Address(Locale.FRANCE);
        address.setFeatureName(feature);
        address.setLocality(locality);
        address.setCountryName(country);
        // The screen joins the address lines with ", " after each part, so these become "5, Paris,
        // France, ".
        ShadowPlaceGeocoder.addresses = List.of(address);
    }

    /** Taps submit; the returned extras as "latitude longitude address", or null when the screen stayed. */
    static String submit(SelectLocationActivity screen) {
        // If the screen is still open, no place was chosen and null is returned; otherwise the
        // three string extras are joined by spaces.
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        if (!screen.isFinishing()) return null;
        Intent result = shadowOf(screen).getResultIntent();
        return result.getStringExtra("latitude") + " " + result.getStringExtra("longitude") + " " + result.getStringExtra("address");
    }

    @Test
    public void theCurrentPlaceTheSearchAndATapOnTheMapEachChooseThePlaceThatSubmitReturns() {
        // With no current place set, submit keeps the screen open and a snackbar shows
        // location_not_found.
        SelectLocationActivity empty = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        grantLocation(empty);
        assertNull(submit(empty));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(empty.getString(R.string.location_not_found),
                ((TextView) empty.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        PlacesClient.currentPlace = new Place("Rue de Rivoli, Paris", new LatLng(48.8606, 2.3376));
        // Less likely places nearby are not the one chosen.
        PlacesClient.nearby = List.of(new Place("Jardin des Tuileries, Paris", new LatLng(48.8635, 2.3275)));
        SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        grantLocation(screen);
        // The marker is placed at the current place, not at the nearby one, with zoom 13.
        GoogleMap map = map(screen);
        Marker marker = map.markers.get(0);
        assertEquals(48.8606, marker.getPosition().latitude, 1e-9);
        assertEquals("Rue de Rivoli, Paris", marker.getTitle());
        assertEquals(13f, map.cameraZoom, 0f);

        // The current-location button asks again: the device has moved.
        PlacesClient.currentPlace = new Place("Place de la Bastille, Paris", new LatLng(48.8532, 2.3692));
        // The button asks for the current place again and moves the only marker there.
        screen.findViewById(R.id.btn_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Place de la Bastille, Paris", map.markers.get(0).getTitle());

        AutocompleteSupportFragment.latLng = new LatLng(48.8584, 2.2945);
        EditText search = (EditText) screen.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText("Eiffel Tower");
        // The search action moves the camera to the autocomplete result and still leaves a single
        // marker.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, map.markers.size());
        assertEquals(48.8584, map.cameraTarget.latitude, 1e-9);

        geocoder("5", "Paris", "France");
        // A tap on the map takes that point and its geocoded address, which submit returns with
        // RESULT_OK.
        map.onMapClickListener.onMapClick(new LatLng(48.8738, 2.295));
        assertEquals("48.8738 2.295 5, Paris, France, ", submit(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void viewOnlyShowsTheGivenPointWithoutAskingOrOfferingToChoose() {
        geocoder("Pont Neuf", "Paris", "France");
        // Type "is_chat" with double coordinates opens the screen in view-only mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)
                .putExtra("type", "is_chat").putExtra("latitude", 48.857).putExtra("longitude", 2.3413);
        SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started, so no permission request is made.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.location), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_location).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.card_view).getVisibility());
        // The submit item is hidden, so no place can be chosen.
        assertFalse(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_submit).isVisible());
        Marker marker = map(screen).markers.get(0);
        assertEquals(2.3413, marker.getPosition().longitude, 1e-9);
        // The marker's title is the geocoded address of the given point.
        assertEquals("Pont Neuf, Paris, France, ", marker.getTitle());
    }
}
