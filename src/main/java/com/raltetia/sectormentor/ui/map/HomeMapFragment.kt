/*
 * Shows a farm's blocks, samples and activities on a satellite Google Map and keeps the map in
 * step with Realm data. onCreateView restores the selection and camera state and asks for the map.
 * onMapReady then queries samples, activities and bounded blocks, draws the block polygons at
 * once, adds markers in a yielding coroutine, and wires click listeners that track the selected
 * block, sample or activity. Realm change listeners later add, move or remove markers through hash
 * maps from each model object to its marker, with a snapshot list used to resolve deleted activity
 * indexes. Jobs and listeners are detached in onDestroyView, and the Realm is closed in onDestroy.
 */
package com.raltetia.sectormentor.ui.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentHomeMapBinding
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.home.HomeViewModel
import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter
import com.raltetia.sectormentor.ui.scan.ScanActivity
import com.raltetia.sectormentor.ui.select_activity_type.LaunchSelectActivityTypeActivity
import com.raltetia.sectormentor.ui.select_activity_type.SelectActivityTypeActivityInputs
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.ui.settings.SettingsActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import timber.log.Timber

/**
 * Implementing OnMapReadyCallback lets getMapAsync hand the map to onMapReady, and
 * OnInfoWindowClickListener lets a tap on a marker's info window open that object's detail screen.
 */
class HomeMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private val homeVm: HomeViewModel by activityViewModels()
    internal val vm: HomeMapViewModel by viewModels()
    /**
     * The Realm is opened when the fragment is constructed and is used by every query and change
     * listener below; onDestroy closes it.
     */
    internal val realm: Realm = Realm.getDefaultInstance()

    /**
     * Collects every block boundary point and every marker position that is added, and
     * positionMapCamera builds its fitting bounds from it.
     */
    private val latLngBuilder = LatLngBounds.Builder()
    /**
     * Selection ids are written to the saved state, so a recreated fragment can highlight the same
     * block or open the same info window again.
     */
    private var selectedActivityId: Int? = null
    private var selectedThingId: Int? = null
    /**
     * Filled either from the saved instance state or from homeVm, and read once by
     * positionMapCamera, where it takes priority over any fitted bounds.
     */
    private var mapCameraPosition: CameraPosition? = null
    private var selectedPolygon: Polygon? = null

    /**
     * Keyed by the Realm object, so change listeners can find the marker to move or remove for a
     * sample or activity.
     */
    private val sampleMarkerMap = HashMap<Thing, Marker?>()
    val activityMarkerMap = HashMap<Activity, Marker?>()
    /**
     * Each block polygon is paired with an invisible centre marker whose tag is the block Thing;
     * that marker supplies the title, the info window and the tag that click handlers read back.
     */
    private val boundaryPolygonMarkerMap = HashMap<Polygon, Marker?>()

    lateinit var binding: FragmentHomeMapBinding
    /**
     * Goes true when the initial marker loading job finishes. showMarkers ignores toggles while it
     * is false and clears it during its own pass, and positionMapCamera polls it before fitting
     * the sample bounds.
     */
    var markersAreLoaded = false
    private var markersAreVisible = true
    private var blocksAreVisible = true

    private lateinit var map: GoogleMap
    private lateinit var samples: RealmResults<Thing>
    lateinit var activities: RealmResults<Activity>
    /**
     * Must be refreshed after each notification, as activityChangeListener and
     * newThingChangeListener do, or later deletion indexes would point at the wrong objects.
     */
    lateinit var activitiesSnapshot: List<Activity> // snapshot from the previous change notification, so deletion indexes can be resolved
    /**
     * Stops onMapReady from building the map twice and tells cleanupJobsAndListeners whether
     * samples and activities were ever queried; onDestroyView resets it.
     */
    private var mapIsLoaded = false
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var supportFragmentManager: FragmentManager
    private lateinit var requestLocationPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var activityDetailActivityLauncher: ActivityResultLauncher<ActivityDetailActivityInputs>
    private lateinit var selectActivityTypeActivityLauncher: ActivityResultLauncher<SelectActivityTypeActivityInputs>
    private lateinit var dataStore: DataStoreManager

    /**
     * lifecycleScope follows the fragment rather than its view, so these handles are kept to allow
     * cleanupJobsAndListeners to cancel them when the view goes away.
     */
    private var markerLoadingJob: Job? = null
    private var newBlockActivitiesJob: Job? = null
    private var cameraPositioningJob: Job? = null
    private var markerVisibilityJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentHomeMapBinding.inflate(inflater, container, false)
        val root: View = binding.root
        dataStore = DataStoreManager(requireContext())
        // farmId is set before setAllBlocks and the later queries, which are made through the same
        // view model.
        vm.farmId = dataStore.activeFarmId

        setupToolbar()

        // Saved instance state wins. The homeVm camera position is used only on a fresh creation,
        // for example when coming back to this tab.
        savedInstanceState?.let {
            Timber.i("Restoring HomeMapFragment from savedInstanceState.")
            // Bundle.getInt returns 0 for a missing key, so containsKey keeps an absent id null
            // rather than turning it into a selection of id 0.
            if (savedInstanceState.containsKey("selectedThingId")) selectedThingId =
                savedInstanceState.getInt("selectedThingId")
            if (savedInstanceState.containsKey("selectedActivityId")) selectedActivityId =
                savedInstanceState.getInt("selectedActivityId")
            if (savedInstanceState.containsKey("mapCameraPosition")) mapCameraPosition =
                savedInstanceState.getParcelable("mapCameraPosition")
        } ?: run {
            homeVm.mapCameraPosition?.let { mapCameraPosition = it }
        }

        // The persisted toggles are applied later, by onMapReady and by each call that adds a
        // marker.
        markersAreVisible = dataStore.mapShowMarkers
        blocksAreVisible = dataStore.mapShowBlocks

        // Launchers are registered in onCreateView because the Activity Result API needs
        // registration before the fragment is started. The permission request is made only from
        // onMapReady, so map is assigned by the time this callback turns on the location layer.
        requestLocationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) map.isMyLocationEnabled = true
            }

        activityDetailActivityLauncher =
            registerForActivityResult(LaunchActivityDetailActivity()) { result ->
                handleEditActivityResult(result)
            }

        selectActivityTypeActivityLauncher =
            registerForActivityResult(LaunchSelectActivityTypeActivity()) { result ->
                handleAddActivityResult(result)
            }

        // Blocks are queried here, before the map exists, so that newly inserted blocks can
        // trigger a re-query of the activities shown on the map.
        vm.setAllBlocks(realm)
        // watch for new blocks
        vm.allBlocks.addChangeListener(newThingChangeListener)

        // Set up the map view
        binding.map.onCreate(null)
        // MapView.onCreate receives null rather than the saved bundle, so the camera comes back
        // through mapCameraPosition instead; getMapAsync then delivers the map to onMapReady.
        binding.map.getMapAsync(this)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must have set both values on homeVm before this view is created,
        // otherwise the !! throws.
        mFirebaseAnalytics = homeVm.mFirebaseAnalytics!!
        supportFragmentManager = homeVm.supportFragmentManager!!

        binding.toggleMarkers.setOnClickListener { showMarkers(!markersAreVisible) }
        binding.toggleBlocks.setOnClickListener { showBlocks(!blocksAreVisible) }
        binding.goToUserLocation.setOnClickListener { animateToUserLocation() }

        // The dismissal is stored so onResume stops showing the guide, and the no-locations hint
        // is shown in its place.
        binding.gettingStartedDismissButton.setOnClickListener {
            dataStore.showHelpGuide = false
            binding.gettingStartedGuide.visibility = View.GONE
            setMapNoLocationsText()
        }

        val appName = getString(R.string.app_name)

        // Set up the getting started guide
        val blockName = homeVm.farm.thingNameSingular.lowercase()
        val sampleName = homeVm.farm.sampleNameSingular.lowercase()
        val notionGuideLink = getString(R.string.notion_guide_link)
        // The format arguments are the app name, the lowercase block and sample names, then the
        // guide link; Html.fromHtml together with LinkMovementMethod makes that link tappable.
        val guideHtml =
            getString(R.string.getting_started_guide, appName, blockName, sampleName, notionGuideLink)
        binding.gettingStartedText.text = Html.fromHtml(guideHtml)
        binding.gettingStartedText.movementMethod = LinkMovementMethod.getInstance()

        binding.scanTag.setOnClickListener {
            startActivity(
                Intent(
                    context, ScanActivity::class.java
                ).putExtra("scanMode", Constants.SCAN_MODE_READ_TAG)
            )
        }

        // Adding an activity needs a synced farm, and at least one block and one sample; without
        // them the help guide is shown instead of the type picker.
        binding.addActivity.setOnClickListener {
            // Check that this farm has been synced
            val activity = (requireActivity() as HomeActivity)
            if (!activity.hasBeenSyncedOrShowAlert()) return@setOnClickListener

            if (vm.hasBlockAndSample(realm)) {
                selectActivityTypeActivityLauncher.launch(SelectActivityTypeActivityInputs())
            } else {
                showHelpGuide()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        Timber.i("HomeMapFragment onResume")

        // onMapReady returns early once the map is loaded, so asking again here only matters if an
        // earlier request never completed.
        if (!mapIsLoaded) {
            // Request the map again if it hasn't loaded yet
            binding.map.getMapAsync(this)
        }

        // The scan button is only ever made visible here; it starts hidden unless the farm has
        // tagged things.
        if (vm.hasTaggedThings(realm)) {
            binding.scanTag.visibility = View.VISIBLE
        }

        // A null last update means the app has never synced: the sync prompt is shown and the
        // camera flies to the user. Otherwise the help guide is shown if its flag is set, and if
        // not, the no-locations hint.
        if (dataStore.nullableLastUpdate == null) {
            binding.syncToSetupAppText.visibility = View.VISIBLE
            animateToUserLocation()
        } else if (dataStore.showHelpGuide) binding.gettingStartedGuide.visibility = View.VISIBLE
        else setMapNoLocationsText()

        updateSyncStatusText()
        // MapView needs each lifecycle event forwarded to it; onStart, onStop, onPause,
        // onLowMemory and onDestroyView do the same for their events.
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

    override fun onPause() {
        binding.map.onPause()
        super.onPause()
    }

    // Need to clean up all observers; a later view of this fragment loads its map again
    override fun onDestroyView() {
        binding.map.onDestroy()
        super.onDestroyView()
        // cleanupJobsAndListeners checks mapIsLoaded, so the flag is reset only after cleanup has
        // run.
        cleanupJobsAndListeners()
        mapIsLoaded = false
    }

    /**
     * Jobs are cancelled before listeners are removed so that newBlockActivitiesJob cannot
     * re-attach activityChangeListener after it has been detached. The Realm listeners must go, or
     * they would keep touching markers and a binding whose view has been destroyed.
     */
    fun cleanupJobsAndListeners() {
        // Samples and activities are only queried once the map has loaded
        if (!mapIsLoaded) return

        markerLoadingJob?.cancel()
        newBlockActivitiesJob?.cancel()
        cameraPositioningJob?.cancel()
        markerVisibilityJob?.cancel()

        vm.allBlocks.removeChangeListener(newThingChangeListener)
        samples.removeChangeListener(sampleChangeListener)
        activities.removeChangeListener(activityChangeListener)
    }

    // Stores the camera position in the shared view model
    fun saveMapCameraPosition() {
        // map is assigned only in onMapReady, so the check avoids an
        // UninitializedPropertyAccessException when the map never loaded.
        if (this::map.isInitialized) homeVm.mapCameraPosition = map.cameraPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Ids are written only when non-null, matching the containsKey checks in onCreateView.
        selectedThingId?.let { outState.putInt("selectedThingId", it) }
        selectedActivityId?.let { outState.putInt("selectedActivityId", it) }
        if (this::map.isInitialized) outState.putParcelable(
            "mapCameraPosition", map.cameraPosition
        )
    }

    private fun setupToolbar() {
        binding.mapToolbar.inflateMenu(R.menu.home_menu)

        val appName = getString(R.string.app_name)
        binding.mapToolbar.title = appName
        binding.mapToolbar.subtitle = homeVm.farm.name

        // With one farm or none there is nothing to switch to, so the switch-account item is
        // hidden.
        if (homeVm.getFarms(realm).size <= 1) {
            binding.mapToolbar.menu.findItem(R.id.action_switch_account).isVisible = false
        }

        // Returning true marks the item as handled; unknown items return false so other handlers
        // can take them.
        binding.mapToolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_write_tags -> {
                    (requireActivity() as HomeActivity).writeTag()
                    true
                }

                R.id.action_switch_account -> {
                    startActivity(Intent(context, SelectFarmActivity::class.java))
                    true
                }

                R.id.action_settings -> {
                    startActivity(Intent(context, SettingsActivity::class.java))
                    true
                }

                R.id.action_help_guide -> {
                    (requireActivity() as HomeActivity).let {
                        if (it.hasBeenSyncedOrShowAlert()) showHelpGuide()
                    }
                    true
                }

                R.id.action_logout -> {
                    (requireActivity() as HomeActivity).logout()
                    true
                }

                R.id.action_clean_database -> {
                    (requireActivity() as HomeActivity).cleanDatabase()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * The flag is persisted so onResume shows the guide again, and the no-locations text is hidden
     * so the two do not overlap.
     */
    private fun showHelpGuide() {
        dataStore.showHelpGuide = true
        binding.gettingStartedGuide.visibility = View.VISIBLE
        binding.mapNoLocationsSetText.visibility = View.GONE
    }

    private fun setMapNoLocationsText() {
        // Fills the string's format arguments in order: the lowercase plural sample name twice,
        // then the singular block name.
        val msg = String.format(
            Locale.getDefault(),
            getString(R.string.map_no_locations_set),
            homeVm.farm.sampleNamePlural.lowercase(),
            homeVm.farm.sampleNamePlural.lowercase(),
            homeVm.farm.thingNameSingular
        )
        binding.mapNoLocationsSetText.text = Html.fromHtml(msg)
        // The hint is shown only when the view model reports that nothing has a location.
        binding.mapNoLocationsSetText.visibility =
            if (vm.hasLocations(realm)) View.GONE else View.VISIBLE
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map is only set up once; it starts from a clean slate
        if (mapIsLoaded) return
        Timber.i("Reloading map")
        map = googleMap
        // Clear the map to prepare for re-adding things
        map.clear()
        // map.clear removed every marker and polygon, so the maps that point to them and the
        // selected polygon are reset to match.
        sampleMarkerMap.clear()
        activityMarkerMap.clear()
        boundaryPolygonMarkerMap.clear()
        selectedPolygon = null

        // We provide a custom button - adjust padding for bottom navigation bar
        map.uiSettings.isMyLocationButtonEnabled = false
        map.setPadding(0, 0, 0, 30)
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE

        // Open the detail screen when an info window is clicked
        map.setOnInfoWindowClickListener(this)

        // Requested here because granting the permission sets map.isMyLocationEnabled, which needs
        // map to be assigned.
        requestLocationPermission()

        // Listeners are attached before the initial loading loop, and the snapshot is taken at the
        // same moment, so the first deletion indexes refer to exactly this list.
        samples = vm.getSamplesWithLatitudeAndLongitude(realm)
        samples.addChangeListener(sampleChangeListener)

        activities = vm.getActivitiesToDisplayOnMap(realm)
        activities.addChangeListener(activityChangeListener)
        activitiesSnapshot = activities.toList()

        // Use coroutine with yield to prevent ANR's
        markerLoadingJob = lifecycleScope.launch(Dispatchers.Main) {
            // Each toList call takes a fixed copy, so live RealmResults updates do not change what
            // the loop walks; yield after each marker lets the UI thread and change listeners run
            // in between.
            for (sample in samples.toList()) {
                addSampleMarker(sample)
                yield()
            }

            for (activity in activities.toList()) {
                addActivityMarker(activity)
                yield()
            }
            // Enables the marker toggle and releases the waiting loop in positionMapCamera.
            markersAreLoaded = true
        }

        // Add map boundaries
        val blocks = vm.getBlocksWithBoundaries(realm)
        // Polygons are drawn synchronously. Each block gets its own bounds to find a centre, and
        // its points are also added to the shared latLngBuilder used for camera fitting.
        for (block in blocks) {
            val polygon = PolygonOptions()
                .fillColor(block.getFillColourInt())
                .strokeColor(block.getStrokeColourInt())
                .strokeWidth(3f)
                .clickable(true)
            val boundaryBounds = LatLngBounds.Builder()
            for (point in block.truncatedBoundaries) {
                // truncatedBoundaries yields pairs of nullable doubles, and both halves must be
                // present or the !! throws.
                val latLng = LatLng(point.first!!, point.second!!)
                polygon.add(latLng)
                boundaryBounds.include(latLng)
                latLngBuilder.include(latLng)
            }
            // This is the centre of the bounding box, not the polygon's centroid: for corners
            // (0,0) and (2,4) it is (1,2), which can fall outside a concave block.
            val boundsCenter = boundaryBounds.build().center
            // Alpha 0 and visible false keep the marker unseen until selectBoundaryPolygon shows
            // it to anchor the block's info window.
            val polygonCentre =
                MarkerOptions()
                    .position(boundsCenter)
                    .title(block.name)
                    .alpha(0f)
                    .visible(false)
            val centerMarker = googleMap.addMarker(polygonCentre)
            val polygonObject = googleMap.addPolygon(polygon)
            centerMarker?.tag = block
            boundaryPolygonMarkerMap[polygonObject] = centerMarker
        }
        // The previous polygon is restored to its own colours, then the tapped one is highlighted,
        // its info window opened and the camera panned to it. selectBoundaryPolygon(true) already
        // sets selectedThingId, and the last line sets the same id again from the tag.
        googleMap.setOnPolygonClickListener { polygon: Polygon ->
            selectBoundaryPolygon(false)
            selectedPolygon = polygon
            selectBoundaryPolygon(true)
            selectedThingId =
                (boundaryPolygonMarkerMap[selectedPolygon]?.tag as Thing).id
        }

        // If the user clicks anywhere that's not part of a boundary, unselect the boundary
        googleMap.setOnMarkerClickListener { marker: Marker ->
            selectBoundaryPolygon(false)
            // Samples and the hidden block centre markers are tagged with Thing; any other tag is
            // treated as an Activity. Returning false keeps the default behaviour, which opens the
            // info window and centres the camera on the marker.
            val tag = marker.tag
            if (tag is Thing) {
                selectedThingId = tag.id
                selectedActivityId = null
            } else {
                selectedActivityId = (tag as Activity).id
                selectedThingId = null
            }
            false
        }
        // A tap on empty map clears the block and thing selection, but selectedActivityId is left
        // as it is.
        googleMap.setOnMapClickListener {
            selectBoundaryPolygon(false)
            selectedThingId = null
        }

        // Check if the user has previously selected an area, and re-select it
        if (selectedThingId != null) {
            // A restored id whose type is "THING" re-selects its block polygon; any other Thing is
            // treated as a sample marker whose info window is reopened.
            val thing = vm.getThing(realm, selectedThingId!!)
            if (thing != null) {
                if (thing.type == "THING") {
                    selectedPolygon =
                        boundaryPolygonMarkerMap.entries.firstOrNull { it.value?.tag == thing }?.key
                    // The selection is applied now and again through setOnMapLoadedCallback once
                    // the map has finished loading; selectBoundaryPolygon(true) keeps
                    // selectedPolygon set, so the second call highlights the same polygon.
                    map.setOnMapLoadedCallback {
                        selectBoundaryPolygon(true)
                    }
                    selectBoundaryPolygon(true)
                } else {
                    sampleMarkerMap.entries.firstOrNull { it.value?.tag == thing }
                        ?.let { it.value?.showInfoWindow() }
                }
            }
        }
        if (selectedActivityId != null) {
            val activity = vm.getActivity(realm, selectedActivityId!!)
            activityMarkerMap.entries.firstOrNull { it.value?.tag == activity }
                ?.let { it.value?.showInfoWindow() }
        }
        // Applied after every polygon exists, so a hidden-blocks setting makes them all
        // transparent and unclickable.
        showBlocks(blocksAreVisible)

        // Only the button tint is set here; each marker already takes its visibility from
        // markersAreVisible when it is created.
        val markerToggleColour =
            if (markersAreVisible) R.color.colorAccent else R.color.darkGrey
        SamplesListAdapter.setImageTint(
            binding.toggleMarkers,
            ContextCompat.getColor(requireContext(), markerToggleColour)
        )

        // Runs after every block point has been added to latLngBuilder, so the block bounds are
        // complete.
        positionMapCamera()

        // Set last, so if anything above throws the flag stays false and onResume asks for the map
        // again.
        mapIsLoaded = true
    }

    /**
     * Each sample gets a marker in its own hue, with its parent's name as snippet, and starts with
     * the current marker visibility so late additions match the toggle. The position also goes
     * into latLngBuilder.
     */
    private fun addSampleMarker(sample: Thing) {
        val sampleLatLng = LatLng(sample.latitude, sample.longitude)
        val sampleMarker: Marker = map.addMarker(
            MarkerOptions()
                .position(sampleLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(sample.hue))
                .title(sample.name)
                .snippet(sample.getParent(realm).name)
                .visible(markersAreVisible)
        )!!
        sampleMarker.tag = sample
        sampleMarkerMap[sample] = sampleMarker
        latLngBuilder.include(sampleLatLng)
    }

    internal fun addActivityMarker(activity: Activity) {
        // location holds latitude at index 0 and longitude at index 1; both must be non-null.
        val activityLatLng = LatLng(activity.location[0]!!, activity.location[1]!!)
        val activityMarker: Marker = map.addMarker(
            MarkerOptions()
                .position(activityLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(Constants.MAPS_PIN_ACTIVITY_HUE_COLOR))
                .title(vm.getActivityType(realm, activity.activityTypeId).name)
                .snippet(Utils.formatDate(activity.date))
                .visible(markersAreVisible)
        )!!
        activityMarker.tag = activity
        activityMarkerMap[activity] = activityMarker
        latLngBuilder.include(activityLatLng)
    }

    /**
     * Does nothing when no polygon is selected. Selecting highlights the polygon, shows its centre
     * marker and info window, and pans the camera there. Unselecting restores the block's own
     * colours, hides the marker and clears selectedPolygon, but leaves selectedThingId for the
     * callers to update.
     */
    private fun selectBoundaryPolygon(selectPolygon: Boolean) {
        if (selectedPolygon != null) {
            val centerMarker: Marker = boundaryPolygonMarkerMap[selectedPolygon]!!
            // Check whether we are selecting or un-selecting
            val thing = centerMarker.tag as Thing
            if (selectPolygon) {
                selectedThingId = thing.id
                selectedPolygon!!.fillColor =
                    ContextCompat.getColor(requireContext(), R.color.mapBlockSelectedFill)
                selectedPolygon!!.strokeColor =
                    ContextCompat.getColor(requireContext(), R.color.mapBlockSelectedStroke)
                centerMarker.isVisible = true
                centerMarker.showInfoWindow()
                map.animateCamera(CameraUpdateFactory.newLatLng(centerMarker.position))
            } else {
                selectedPolygon!!.fillColor = thing.getFillColourInt()
                selectedPolygon!!.strokeColor = thing.getStrokeColourInt()
                boundaryPolygonMarkerMap[selectedPolygon]!!.isVisible = false
                selectedPolygon = null
            }
        }
    }

    /**
     * The parameter shadows the field; the field and the stored preference are updated before the
     * pass over the markers begins.
     */
    private fun showMarkers(markersAreVisible: Boolean) {
        if (!markersAreLoaded) return

        this.markersAreVisible = markersAreVisible
        dataStore.mapShowMarkers = markersAreVisible
        // Show or hide all markers
        markerVisibilityJob = lifecycleScope.launch(Dispatchers.Main) {
            // Clearing the flag makes further toggle taps do nothing until this pass over both
            // maps has finished.
            markersAreLoaded = false
            for ((_, value) in sampleMarkerMap) {
                value?.isVisible = markersAreVisible
                yield()
            }
            for ((_, value) in activityMarkerMap) {
                value?.isVisible = markersAreVisible
                yield()
            }
            markersAreLoaded = true
        }
        val toggleMarkerColour = if (markersAreVisible) R.color.colorAccent else R.color.darkGrey
        SamplesListAdapter.setImageTint(
            binding.toggleMarkers,
            ContextCompat.getColor(requireContext(), toggleMarkerColour)
        )
    }

    /**
     * Hiding makes the fill transparent but keeps the stroke, so outlines stay visible while taps
     * pass through to the map. The destructuring in the for loop takes each entry's key, the
     * polygon.
     */
    private fun showBlocks(blocksAreVisible: Boolean) {
        this.blocksAreVisible = blocksAreVisible
        dataStore.mapShowBlocks = blocksAreVisible
        // Show or hide all blocks
        for ((polygon) in boundaryPolygonMarkerMap) {
            val thing = boundaryPolygonMarkerMap[polygon]?.tag as Thing
            if (blocksAreVisible) polygon.fillColor = thing.getFillColourInt() else polygon.fillColor =
                Color.TRANSPARENT
            polygon.strokeColor = thing.getStrokeColourInt()
            polygon.isClickable = blocksAreVisible
        }
        // If a block was selected, need to un-select it before hiding boundaries
        if (selectedPolygon != null && !blocksAreVisible) {
            boundaryPolygonMarkerMap[selectedPolygon]?.hideInfoWindow()
            boundaryPolygonMarkerMap[selectedPolygon]?.isVisible = false
            selectedPolygon = null
        }
        val toggleBoundaryColour =
            if (blocksAreVisible) R.color.colorAccent else R.color.darkGrey
        SamplesListAdapter.setImageTint(
            binding.toggleBlocks,
            ContextCompat.getColor(requireContext(), toggleBoundaryColour)
        )
    }

    /**
     * A Thing tag, either a sample or a block centre, opens SingleThingActivity with its id; an
     * Activity tag opens the detail screen through the launcher, so the edit result comes back to
     * handleEditActivityResult. An analytics SELECT_ITEM event is logged for both.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        }
        if (marker.tag is Thing) {
            val thing = marker.tag as Thing
            Timber.i("Thing map marker clicked: %s(%s)", marker.title, thing.id)
            bundle.apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-map-thing")
                putString(FirebaseAnalytics.Param.ITEM_NAME, "Select thing on map")
            }
            val thingIntent = Intent(context, SingleThingActivity::class.java)
            thingIntent.putExtra("thingID", thing.id)
            startActivity(thingIntent)
        } else {
            val activity = marker.tag as Activity
            Timber.i("Activity map marker clicked: %s(%s)", marker.title, activity.id)
            bundle.apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-map-activity")
                putString(FirebaseAnalytics.Param.ITEM_NAME, "Select activity on map")
            }
            activityDetailActivityLauncher.launch(
                ActivityDetailActivityInputs(
                    intArrayOf(activity.thingId),
                    activity.activityTypeId,
                    activity.id
                )
            )
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }

    /**
     * There are three paths: already granted turns the location layer on at once; if a rationale
     * should be shown, a dialog explains and then requests; otherwise the request is made
     * directly. The outcome arrives in the launcher registered in onCreateView.
     */
    private fun requestLocationPermission() {
        val permission = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        )

        if (permission == PackageManager.PERMISSION_GRANTED) {
            map.isMyLocationEnabled = true
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                val msg = getString(R.string.permission_rationale_location)
                val builder =
                    Utils.createInfoDialogWithListener(requireContext(), "", msg) { _, _ ->
                        requestLocationPermissionLauncher.launch(
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    }
                builder.show()
            } else {
                // Don't show rationale
                requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * lastLocation can return null when the device has no recent fix, and then the camera stays
     * where it is; no new location is requested. A fix zooms to level 17 over 1000 ms.
     */
    private fun animateToUserLocation() {
        val permission = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (permission == PackageManager.PERMISSION_GRANTED) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(
                requireContext()
            )
            val locationResult = fusedLocationClient.lastLocation
            // This listener is not tied to a lifecycle and may fire before onMapReady has assigned
            // map; onMapReady then positions the camera itself.
            locationResult.addOnSuccessListener { lastKnownLocation: Location? ->
                if (lastKnownLocation != null && this::map.isInitialized) {
                    val userLocation = LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)
                    map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(userLocation, 17f),
                        1000,
                        null
                    )
                }
            }
        }
    }

    /**
     * lastUpdate is taken as seconds, since it is multiplied by MILLISECONDS_IN_A_SECOND to build
     * the Date, and isRecently means less than 86400 seconds ago. With 3 items pending and a sync
     * 2 days old, the text is the formatted n-changes string plus " | " and the relative date, on
     * a yellow background.
     */
    private fun updateSyncStatusText() {
        val itemsToSync = Utils.numItemsPendingUpload(realm)
        val lastUpdate = dataStore.nullableLastUpdate ?: 0L
        val hasBeenSynced = lastUpdate > 0
        val isRecently = (System.currentTimeMillis() / Constants.MILLISECONDS_IN_A_SECOND - lastUpdate) / 86400.0 < 1
        val dateStr = if (hasBeenSynced) homeVm.getRelativeDateStr(Date(lastUpdate * Constants.MILLISECONDS_IN_A_SECOND)) else ""
        val sb = StringBuilder()

        // With nothing pending, the date is shown only when the last sync is over a day old; a
        // recent sync and no pending items leave the builder empty, and the message is hidden.
        if (itemsToSync > 0) {
            if (itemsToSync == 1L) sb.append(getString(R.string.changes_to_upload_1)) else sb.append(
                String.format(Locale.getDefault(), getString(R.string.changes_to_upload_n), itemsToSync)
            )
            sb.append(if (hasBeenSynced) " | $dateStr" else "")
        } else if (hasBeenSynced && !isRecently) sb.append(dateStr)

        binding.lastSyncedMessage.visibility =
            if (sb.isEmpty()) View.GONE else View.VISIBLE
        if (sb.isNotEmpty()) {
            binding.lastSyncedMessage.text = sb.toString()
            // A never-synced farm has lastUpdate 0, so isRecently is false and the background is
            // yellow.
            val amberOrWhite = if (isRecently) R.color.white else R.color.yellow
            binding.lastSyncedMessage.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), amberOrWhite)
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        super.onLowMemory()
        binding.map.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Realm is opened with the fragment and closed after its view has detached the listeners.
        realm.close()
    }

    // Live data from Realm
    private val sampleChangeListener =
        OrderedRealmCollectionChangeListener<RealmResults<Thing>> { sampleCollection: RealmResults<Thing>, changeSet: OrderedCollectionChangeSet ->
            // Deleted rows are gone from sampleCollection, so the markers of samples no longer in
            // it are removed.
            if (changeSet.deletionRanges.isNotEmpty()) {
                // Keys are filtered into a new list before removal so the map is not changed while
                // it is iterated; isValid is checked first for deleted objects, and each removed
                // entry's marker is also taken off the map.
                sampleMarkerMap.keys.filter { !it.isValid || it !in sampleCollection }.forEach { sampleMarkerMap.remove(it)?.remove() }
            }
            // Insertion indexes refer to the collection after the change, so each one reads the
            // new sample directly.
            for (range in changeSet.insertionRanges) {
                for (i in range.startIndex until range.startIndex + range.length) {
                    val newSample = sampleCollection[i]
                    addSampleMarker(newSample!!)
                    Timber.i("Created marker for sample: ${newSample.name}")
                }
            }
            // Only the marker position follows a change; its title, snippet and colour stay as
            // they were when it was added.
            for (range in changeSet.changeRanges) {
                for (i in range.startIndex until range.startIndex + range.length) {
                    val changedSample = sampleCollection[i]!!
                    // A sample without a marker yet is still ahead in the loading job, which adds
                    // it at its current position.
                    val existingMarker = sampleMarkerMap[changedSample] ?: continue
                    existingMarker.position = LatLng(changedSample.latitude, changedSample.longitude)
                    Timber.i("Updated marker for sample: ${changedSample.name}")
                }
            }
        }

    internal val activityChangeListener =
        OrderedRealmCollectionChangeListener<RealmResults<Activity>> { activityCollection: RealmResults<Activity>, changeSet: OrderedCollectionChangeSet ->
            for (range in changeSet.deletionRanges) {
                for (i in range.startIndex until range.startIndex + range.length) {
                    val markerActivity = activitiesSnapshot[i]
                    val marker = activityMarkerMap[markerActivity]!!
                    marker.remove()
                    activityMarkerMap.remove(markerActivity)
                    Timber.i("Removed marker for activity: ${marker.title}(${markerActivity.id})")
                }
            }
            // Insertion indexes refer to the new collection, and each inserted activity gets a
            // marker through addActivityMarker.
            for (range in changeSet.insertionRanges) {
                for (i in range.startIndex until range.startIndex + range.length) {
                    val newActivity = activityCollection[i]
                    addActivityMarker(newActivity!!)
                    val newMarker = activityMarkerMap[newActivity]
                    Timber.i("Added marker for activity: ${newMarker?.title}(${newActivity.id})")
                }
            }
            for (range in changeSet.changeRanges) {
                for (i in range.startIndex until range.startIndex + range.length) {
                    val changedActivity = activityCollection[i]!!
                    // An activity with no marker yet is skipped here.
                    val activityMarker = activityMarkerMap[changedActivity] ?: continue
                    activityMarker.position = LatLng(
                        changedActivity.location[0]!!,
                        changedActivity.location[1]!!
                    )
                    Timber.i("Updated marker for activity: ${activityMarker.title}(${changedActivity.id})")
                }
            }
            // Refreshed after all ranges have been handled, so the next notification's deletion
            // indexes match this state.
            activitiesSnapshot = activities.toList()
        }

    private val newThingChangeListener =
        OrderedRealmCollectionChangeListener<RealmResults<Thing>> { results: RealmResults<Thing>, changeSet: OrderedCollectionChangeSet ->
            if (changeSet.insertionRanges.isEmpty()) return@OrderedRealmCollectionChangeListener
            // Use coroutine so we avoid ANR's when adding these markers to the map
            newBlockActivitiesJob = lifecycleScope.launch(Dispatchers.Main) {
                // The listener is attached in onCreateView, so it can fire before onMapReady has
                // queried the activities; in that case onMapReady will load them itself.
                if (!this@HomeMapFragment::activities.isInitialized) return@launch
                // Re-query the activities so those belonging to the new blocks are included
                activities.removeChangeListener(activityChangeListener)
                // The old results lose their listener first, so only the new query notifies.
                // Existing markers are kept, and only activities missing from activityMarkerMap
                // are added.
                activities = vm.getActivitiesToDisplayOnMap(realm)
                for (activity in activities.toList()) {
                    if (!activityMarkerMap.containsKey(activity)) {
                        addActivityMarker(activity)
                        yield()
                    }
                }
                // The snapshot is taken before the listener is re-attached, so its first deletion
                // indexes line up with this list.
                activitiesSnapshot = activities.toList()
                activities.addChangeListener(activityChangeListener)
            }
        }

    /**
     * A successful edit shows a snackbar, anchored to the bottom navigation when the host is a
     * HomeActivity; a failed result shows nothing.
     */
    private fun handleEditActivityResult(result: LaunchActivityDetailActivity.ActivityResult) {
        if (result.success) {
            Utils.showSuccessSnackbar(
                context,
                binding.container,
                result.snackbarMessage,
                (activity as? HomeActivity)?.binding?.bottomNavigation
            )
        }
    }

    /**
     * Same handling as handleEditActivityResult, for a newly added activity.
     */
    private fun handleAddActivityResult(result: LaunchSelectActivityTypeActivity.ActivityResult) {
        if (result.success) {
            Utils.showSuccessSnackbar(
                context,
                binding.container,
                result.snackbarMessage,
                (activity as? HomeActivity)?.binding?.bottomNavigation
            )
        }
    }

    /**
     * Requests the map again, which calls back into onMapReady.
     */
    fun update() {
        binding.map.getMapAsync(this)
    }

    /**
     * The order is: a saved camera position; otherwise the block bounds with 50 px padding;
     * otherwise a jump to the user, followed, if anything has a location, by a fit to the marker
     * bounds once the markers are loaded.
     */
    private fun positionMapCamera() {
        // If we have a saved camera position, start here - this handles orientation changes & entering from other tabs in bottom navigation
        if (mapCameraPosition != null) {
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(mapCameraPosition!!)
            applyCameraUpdate(cameraUpdate)
            return
        }

        // Region position is given by the blocks
        if (vm.getBlocksWithBoundaries(realm).isNotEmpty()) {
            val blockBounds = latLngBuilder.build()
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(blockBounds, 50)
            applyCameraUpdate(cameraUpdate)
            return
        }

        positionToUserLocation()

        if (!vm.hasLocations(realm)) return

        cameraPositioningJob = lifecycleScope.launch {
            // Polls every 50 ms until the loading job has added every marker to latLngBuilder.
            // build() needs at least one included point, and the animation waits for the
            // map-loaded callback.
            while (!markersAreLoaded) delay(50)
            val sampleBounds = latLngBuilder.build()
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(sampleBounds, 50)
            map.setOnMapLoadedCallback { map.animateCamera(cameraUpdate) }
        }
    }

    private fun applyCameraUpdate(cameraUpdate: CameraUpdate) {
        // Moving the camera can throw an IllegalStateException before the map has been laid out;
        // in that case the update is applied once the map has loaded
        try {
            map.moveCamera(cameraUpdate)
        } catch (e: IllegalStateException) {
            Timber.w(e, "Got an error zooming the map - probably because the view hasn't been laid out")
            map.setOnMapLoadedCallback { map.animateCamera(cameraUpdate) }
        }
    }

    /**
     * The success listener is tied to the activity, so it is dropped when the activity stops.
     * Unlike animateToUserLocation it skips the isInitialized check, because positionMapCamera
     * calls it only after map is assigned, and it moves the camera without animating.
     */
    private fun positionToUserLocation() {
        val permission = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (permission == PackageManager.PERMISSION_GRANTED) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(
                requireContext()
            )
            val result = fusedLocationClient.lastLocation
            result.addOnSuccessListener(requireActivity()) { lastKnownLocation: Location? ->
                if (lastKnownLocation != null) {
                    val userLocation = LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 17f))
                }
            }
        }
    }

    /**
     * Clears the saved camera position and moves the map back to its default view.
     */
    fun onTabReselected() {
        // Both the fragment's copy and homeVm's copy are cleared, or a later recreation would
        // restore the old view from homeVm.
        mapCameraPosition = null
        homeVm.mapCameraPosition = null
        if (this::map.isInitialized) positionMapCamera()
    }
}
