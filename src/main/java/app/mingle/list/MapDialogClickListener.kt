/*
 * Shows a map dialog for one mingle result when its view is clicked. Each click while the dialog
 * is hidden inflates a fresh layout into the dialog, fills in the address, starts the MapView by
 * hand and then shows the dialog. The marker and camera are set later, once the map is ready.
 */
package app.mingle.list

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.taltarel.R
import com.taltarel.models.MingleModel

class MapDialogClickListener(private val host: MingleListAdapter, private val dialog: AlertDialog, private val result: MingleModel.Result) : View.OnClickListener {
    override fun onClick(view: View) {
        // A click while the dialog is already showing does nothing, so one tap cannot stack a
        // second layout or MapView.
        if (!dialog.isShowing) {
            val lp = dialog.window!!
            lp.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            val layoutInflater = LayoutInflater.from(host.context)
            val dialogLayout = layoutInflater.inflate(R.layout.dialog_map, null)
            dialog.setView(dialogLayout)

            val imgClose = dialogLayout.findViewById<View>(R.id.img_close) as AppCompatImageView
            imgClose.setOnClickListener {
                dialog.dismiss()
            }

            val tvAddress = dialogLayout.findViewById<View>(R.id.tv_address) as AppCompatTextView
            val address = result.address
            // An address that is null, empty or the literal "null" in any case shows as blank
            // text.
            tvAddress.text = if (address.isNullOrEmpty() || address.equals("null", true)) "" else address

            val mapView = dialogLayout.findViewById<View>(R.id.map_view) as MapView
            MapsInitializer.initialize(host.context)
            // A MapView used outside a map fragment needs its lifecycle forwarded by hand.
            // onCreate and onResume run before getMapAsync so the map can render when the dialog
            // appears.
            mapView.onCreate(dialog.onSaveInstanceState())
            mapView.onResume()
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    val rawLatitude = result.latitude
                    // A null, blank or "null" coordinate becomes "0.0". For example, latitude
                    // "null" with longitude "34.78" places the marker at (0.0, 34.78).
                    val latitude = if (rawLatitude.isNullOrEmpty() || rawLatitude.equals("null", true) || rawLatitude.trim().isEmpty()) "0.0" else rawLatitude
                    val rawLongitude = result.longitude
                    val longitude = if (rawLongitude.isNullOrEmpty() || rawLongitude.equals("null", true) || rawLongitude.trim().isEmpty()) "0.0" else rawLongitude
                    val zoomLevel = 13f

                    val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
                    googleMap.addMarker(MarkerOptions().position(latLng).title(host.context.getString(R.string.mingle_location)))
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                    val uiSettings = googleMap.uiSettings
                    uiSettings.isZoomControlsEnabled = true
                    // The camera first jumps to the marker, then animates to zoom level 13 over
                    // 2000 ms.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null)
                }

            })
            dialog.show()
        }
    }
}
