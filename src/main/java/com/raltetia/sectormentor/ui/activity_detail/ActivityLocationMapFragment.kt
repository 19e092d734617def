/*
 * Shows one activity location on a fixed satellite map, with a marker at the point and the first
 * thing's truncated boundary drawn as an outline. The fragment passes each lifecycle call on to
 * the embedded MapView. Every getMapAsync call, from onCreateView, onResume or update, ends in
 * onMapReady, which clears the map and draws it again. The location comes from the fragment
 * arguments in onViewCreated and is read as latitude then longitude when the map is drawn. A tap
 * anywhere on the map or marker is passed to the hosting ActivityDetailActivity.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentActivityDetailMapBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.utils.Constants
import io.realm.Realm
import timber.log.Timber

class ActivityLocationMapFragment : Fragment(), OnMapReadyCallback {
    private val activityDetailVm: ActivityDetailViewModel by activityViewModels()
    private lateinit var binding: FragmentActivityDetailMapBinding
    /**
     * Opened when the fragment is built and closed in onDestroy, so every redraw of the map uses
     * this same Realm instance.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    private lateinit var map: GoogleMap
    /**
     * Stays empty until onViewCreated reads the arguments; onMapReady reads indexes 0 and 1 from
     * it.
     */
    private var location = doubleArrayOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentActivityDetailMapBinding.inflate(inflater, container, false)
        val rootView = binding.root

        // No saved state is given to the MapView, because onMapReady builds the marker, the
        // outline and the camera from scratch each time.
        binding.map.onCreate(null)
        binding.map.getMapAsync(this)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            location = it.getDoubleArray(Constants.ARG_ACTIVITY_LOCATION) ?: doubleArrayOf()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("ActivityLocationMapFragment displayed")
        binding.map.getMapAsync(this)
        binding.map.onResume()
    }

    override fun onStart() {
        super.onStart()
        binding.map.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding.map.onStop()
    }

    // The MapView belongs to the view, the Realm to the fragment, which may outlive several views.
    override fun onDestroyView() {
        binding.map.onDestroy()
        super.onDestroyView()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // onMapReady runs again on every getMapAsync call, so without this clear the markers and
        // polygons would pile up.
        map.clear()
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE
        // With gestures off, the view stays at the camera position set below, and taps only reach
        // the click listeners.
        map.uiSettings.isAllGesturesEnabled = false
        val point = LatLng(location[0], location[1])
        map.addMarker(
            MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.defaultMarker(Constants.MAPS_PIN_ACTIVITY_HUE_COLOR))
        )
        map.setOnMapClickListener {
            (activity as? ActivityDetailActivity)?.onAddLocationClicked()
        }
        map.setOnMarkerClickListener {
            (activity as? ActivityDetailActivity)?.onAddLocationClicked()
            // Returning true consumes the tap, so the default marker behaviour of an info window
            // and a camera move does not run.
            true
        }
        // Only the first thing from the view model supplies the outline.
        val thing = activityDetailVm.getThings(realm)[0]
        thing.truncatedBoundaries.let { boundaries ->
            if (boundaries.isNotEmpty()) {
                val polyOptions = PolygonOptions()
                    .strokeColor(ContextCompat.getColor(requireContext(), R.color.mapBlockSelectedStroke))
                    .strokeWidth(3f)
                    .clickable(false)
                for (point in thing.truncatedBoundaries) {
                    polyOptions.add(LatLng(point.first, point.second))
                }
                map.addPolygon(polyOptions)
            }
        }
        // Zoom level 19 centred on the activity marker.
        val center = CameraUpdateFactory.newLatLngZoom(point, 19f)
        try {
            map.moveCamera(center)
        } catch (e: IllegalStateException) {
            Timber.w(e, "Got an error zooming the map - probably because the view hasn't been laid out")
            map.setOnMapLoadedCallback {
                map.animateCamera(center)
            }
        }
    }

    override fun onPause() {
        binding.map.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        super.onLowMemory()
        binding.map.onLowMemory()
    }

    /**
     * Draws the map again from the current location and things, for example after the host changes
     * them.
     */
    fun update() {
        binding.map.getMapAsync(this)
    }
}
