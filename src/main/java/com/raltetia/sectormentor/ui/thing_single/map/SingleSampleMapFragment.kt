/*
 * Shows a satellite Google Map for the Thing held by the shared SingleThingViewModel, with its
 * coloured marker, markers for related Things that have coordinates, and an outline of its parent
 * area. If the Thing has no location, an instruction banner appears instead, and once location
 * permission is granted the camera moves to the device's last known position. The map is built
 * once in onMapReady, guarded by mapIsLoaded. A Realm change listener clears that flag when the
 * Thing's latitude or longitude changes, so the next onResume rebuilds the map. The selected
 * marker id and camera position go into the saved-state bundle and are restored in onCreateView.
 */
package com.raltetia.sectormentor.ui.thing_single.map

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentThingMapBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.map_set_location.MapSetSampleLocationViewModel
import com.raltetia.sectormentor.ui.thing_single.SingleThingViewModel
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.HashMap
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Fragment that contains a map where Things parent Areas and related Things are plotted.
 */
class SingleSampleMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Assigned in onCreateView; every MapView lifecycle call below goes through it.
     */
    private lateinit var binding: FragmentThingMapBinding

    /**
     * Activity-scoped, so it is shared with sibling screens; vm below is scoped to this fragment
     * only.
     */
    private val singleThingVm by activityViewModels<SingleThingViewModel>()
    private val vm by viewModels<MapSetSampleLocationViewModel>()

    private lateinit var dataStore: DataStoreManager

    private lateinit var requestLocationPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Opened when the fragment is constructed and closed in onDestroy; the Things queried from it
     * are used only while it is open.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    private lateinit var map: GoogleMap

    /**
     * onMapReady draws only while this is false and sets it true at the end; the change listener
     * and onDestroyView reset it so the next load redraws.
     */
    private var mapIsLoaded: Boolean = false
    /**
     * Tag of the last clicked marker, cleared by a click on empty map; saved under
     * "selectedThingId" so its info window can be reopened.
     */
    private var selectedSampleId: Int? = null
    /**
     * Restored from the bundle and used only when the Thing has coordinates, taking precedence
     * over the default zoom on the marker.
     */
    private var mapCameraPosition: CameraPosition? = null

    private lateinit var sample: Thing
    /**
     * Links each plotted Thing to its marker, so a marker can be found again by its tag.
     */
    private var sampleMarkerMap: HashMap<Thing, Marker?> = hashMapOf()

    companion object {
        @JvmStatic
        fun newInstance(): SingleSampleMapFragment {
            return SingleSampleMapFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThingMapBinding.inflate(inflater, container, false)
        val root: View = binding.root

        dataStore = DataStoreManager(requireContext())
        // The farm id is set before onMapReady runs vm's related-sample query.
        vm.farmId = dataStore.activeFarmId

        if (savedInstanceState != null) {
            Timber.i("Restoring ThingMapFragment from savedInstanceState.")
            if (savedInstanceState.containsKey("selectedThingId")) {
                selectedSampleId = savedInstanceState.getInt("selectedThingId")
            }

            if (savedInstanceState.containsKey("mapCameraPosition")) {
                mapCameraPosition = savedInstanceState.getParcelable("mapCameraPosition")
            }
        }

        requestLocationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            // Before the map is ready, onMapReady asks again and finds the permission granted.
            if (isGranted && this::map.isInitialized) {
                onLocationPermissionGranted()
            }
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // The MapView gets no saved bundle; the camera is restored from mapCameraPosition instead.
        binding.map.onCreate(null)
        // May fire before or after onResume requests the map again; the mapIsLoaded guard keeps
        // the drawing from running twice.
        binding.map.getMapAsync(this)

        return root
    }

    override fun onResume() {
        super.onResume()
        Timber.i("ThingMapFragment displayed")
        // Set false by the location change listener, so returning to this screen asks for the map
        // again and onMapReady redraws it.
        if (!mapIsLoaded) {
            binding.map.getMapAsync(this)
        }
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

    override fun onMapReady(map: GoogleMap) {
        if (!mapIsLoaded) {
            this.map = map
            // Removes the markers and polygon of any previous load before redrawing.
            this.map.clear()
            this.map.mapType = GoogleMap.MAP_TYPE_SATELLITE

            // If permission is already granted, onLocationPermissionGranted runs at once, which
            // needs map assigned above.
            requestLocationPermission()

            // A reload replaces the listener of the previous load.
            if (this::sample.isInitialized) sample.removeAllChangeListeners()
            // Fetched through this fragment's Realm, so the object stays live and can carry a
            // change listener.
            sample = singleThingVm.getThing(realm)
            vm.sampleId = sample.id

            // Reload the map on the next onResume call when the sample's location changes
            sample.addChangeListener<Thing> { _, changeSet ->
                if (changeSet != null) {
                    if (changeSet.isFieldChanged(Thing.LONGITUDE) ||
                        changeSet.isFieldChanged(Thing.LATITUDE)
                    ) {
                        Timber.i("Sample location updated. Map will be reloaded on next onResume call.")
                        mapIsLoaded = false
                    }
                }
            }

            // Both coordinates are needed for a marker; with either missing, the instruction
            // banner is shown instead.
            if (sample.latitude != null && sample.longitude != null) {
                binding.addLocationInstructionsView.visibility = View.GONE
                val markerLatLng = LatLng(sample.latitude!!, sample.longitude!!)

                // sample.hue must be non-null here, because the !! throws otherwise.
                val sampleMarker = map.addMarker(
                    MarkerOptions()
                        .position(markerLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(sample.hue!!))
                        .zIndex(1.0F)
                        .title(sample.name)
                )

                // Store this thing's marker so it can be queried later
                sampleMarker?.tag = sample.id
                sampleMarkerMap[sample] = sampleMarker

                // If a camera position exists, the prior fragment instance was closed (e.g. screen rotation or app
                // suspension).
                val cameraUpdate = if (mapCameraPosition != null) {
                    CameraUpdateFactory.newCameraPosition(mapCameraPosition!!)
                } else {
                    CameraUpdateFactory.newLatLngZoom(markerLatLng, 18F)
                }
                map.moveCamera(cameraUpdate)
            } else {
                // Build text of map instructions
                val spannable = SpannableStringBuilder()
                val drawable = AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.baseline_more_vert_24
                )!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.setTint(ContextCompat.getColor(requireContext(), R.color.black))
                val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                // Splits the string on a literal "{}" placeholder, for example "Tap {} to add"
                // becomes ["Tap ", " to add"]. There must be text after the placeholder:
                // dropLastWhile removes a trailing empty piece, and index 1 is read below.
                val initialText = getString(R.string.no_location_set).split(Regex("\\{\\}"))
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                // The "..." text is drawn as the tinted menu icon by the ImageSpan, so the icon
                // sits where the placeholder was.
                spannable.append(initialText[0]).append("...", imageSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    .append(initialText[1])
                binding.addLocationInstructionsText.text = spannable
                binding.addLocationInstructionsView.visibility = View.VISIBLE
            }

            // The !! calls below need latitude, longitude and mapMarker to be non-null on each
            // returned Thing.
            val relatedSamples = vm.getRelatedSamplesWithLatitudeAndLongitude(realm)
            for (thing in relatedSamples) {
                val thingMarker = map.addMarker(
                    MarkerOptions()
                        .position(LatLng(thing.latitude!!, thing.longitude!!))
                        .icon(BitmapDescriptorFactory.fromResource(thing.mapMarker!!))
                        .alpha(0.8F)
                        .title(thing.name)
                        .anchor(0.5F, 0.5F)
                )

                // Store this thing's marker so it can be queried later
                thingMarker?.tag = thing.id
                sampleMarkerMap[thing] = thingMarker
            }

            // Add parent area polygon if Thing has boundaries stored in DB
            val parent = sample.getParent(realm)
            // The polygon is skipped when the parent has no stored boundary points; otherwise
            // strokeColourInt must be non-null.
            if (parent.boundaries.size != 0) {
                val areaPolygon = PolygonOptions()
                areaPolygon.strokeColor(parent.strokeColourInt!!)
                    .strokeWidth(6F)

                for (coords in parent.truncatedBoundaries) {
                    // Each pair is read as (latitude, longitude).
                    areaPolygon.add(LatLng(coords.first, coords.second))
                }
                map.addPolygon(areaPolygon)
            }

            // Returning false keeps the default behaviour of showing the info window and moving
            // the camera.
            map.setOnMarkerClickListener {
                // The tag holds the Thing id set when the marker was added.
                selectedSampleId = it.tag as Int?
                false
            }

            map.setOnMapClickListener {
                selectedSampleId = null
            }

            // Regenerate popup if user had clicked Thing marker prior to this fragment instance being destroyed.
            if (selectedSampleId != null) {
                // Matches the restored id against marker tags, so a popup the user had open before
                // a rotation reappears.
                val entry = sampleMarkerMap.entries.firstOrNull { markerEntry ->
                    markerEntry.value?.tag == selectedSampleId
                }
                entry?.value?.showInfoWindow()
            }

            mapIsLoaded = true
        }
    }

    // Get location permission before rendering map
    private fun requestLocationPermission() {
        // Covers three cases: permission already granted, a rationale needed first, or a direct
        // request.
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                onLocationPermissionGranted()
            }

            shouldShowRequestPermissionRationale(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) -> {
                // The request is launched only after the user dismisses the rationale dialog
                // through its listener.
                Utils.createInfoDialogWithListener(
                    requireContext(),
                    "",
                    getString(R.string.permission_rationale_location)
                ) { _, _ ->
                    requestLocationPermissionLauncher.launch(
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }.show()
            }

            else -> {
                requestLocationPermissionLauncher.launch(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        }
    }

    private fun onLocationPermissionGranted() {
        // Turns on the my-location layer, which needs the fine-location permission checked by the
        // callers.
        map.isMyLocationEnabled = true
        // Re-read from Realm so coordinates saved since the map loaded are taken into account.
        val sample = singleThingVm.getThing(realm)

        // No need to populate fields with location data if they already exist
        if (sample.latitude == null || sample.longitude == null) {
            // lastLocation can deliver null, for example when no fix is cached; the camera then
            // stays where it is. Zoom 19 is one step closer than the zoom used for the sample
            // marker.
            val result = fusedLocationClient.lastLocation
            // Bound to the activity, so the listener is dropped when the activity stops.
            result.addOnSuccessListener(requireActivity()) { location ->
                if (null != location) {
                    val userPosition = LatLng(location.latitude, location.longitude)
                    map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(userPosition, 19F)
                    )
                }
            }
        }
    }

    override fun onPause() {
        // The MapView is paused before the fragment's own pause.
        binding.map.onPause()
        super.onPause()
    }

    // The MapView belongs to the view; a later view of this fragment loads its map again.
    override fun onDestroyView() {
        binding.map.onDestroy()
        super.onDestroyView()
        mapIsLoaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm opened at construction; sample and the related Things must not be read
        // after this.
        realm.close()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Store the id of the selected Thing before the fragment instance is destroyed.
        if (selectedSampleId != null) {
            // Read back in onCreateView under the same key.
            outState.putInt("selectedThingId", selectedSampleId!!)
        }
        if (this::map.isInitialized) {
            // The camera position is saved only if a map was ever delivered, since reading map
            // earlier would throw.
            outState.putParcelable("mapCameraPosition", map.cameraPosition)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Lets the MapView free its caches when the system is short of memory.
        binding.map.onLowMemory()
    }

}
