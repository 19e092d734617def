/*
 * Shows one Realm record in a tabbed ViewPager2 screen and launches child screens to add or edit
 * activities, edit properties or the description, set a location and write a QR tag. onCreate must
 * set vm.thingId, from saved state or intent extras, before anything calls vm.getThing(realm), and
 * onSaveInstanceState writes the id back. Every child screen has an ActivityResultLauncher
 * registered in onCreate. Its result comes back to a handler that shows a success snackbar,
 * relaunches the activity editor for "add another", or opens a bottom sheet when a scanned tag
 * already belongs to other records. isNewSample drives a prompt to set the location, which stays
 * pending until the user answers it.
 */
package com.raltetia.sectormentor.ui.thing_single

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityThingSingleBinding
import com.raltetia.sectormentor.model.lists.ActivityWithName
import com.raltetia.sectormentor.model.lists.PropertyTypeWithValue
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.map_set_location.LaunchMapSetLocationActivity
import com.raltetia.sectormentor.ui.property_detail.LaunchPropertyDetailActivity
import com.raltetia.sectormentor.ui.property_detail.PropertyDetailActivityInputs
import com.raltetia.sectormentor.ui.scan.LaunchScanActivity
import com.raltetia.sectormentor.ui.thing_description.LaunchThingDescriptionActivity
import com.raltetia.sectormentor.ui.thing_description.ThingDescriptionActivityInputs
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import com.raltetia.sectormentor.widgets.texview.TextViewBold
import java.util.Locale
import kotlin.properties.Delegates
import timber.log.Timber

/**
 * realm, dataStore and mFirebaseAnalytics are used here without being declared in this class, so
 * they come from BaseActivity.
 */
class SingleThingActivity : BaseActivity() {

    private lateinit var binding:ActivityThingSingleBinding
    private lateinit var adapter: SingleThingViewPagerAdapter
    /**
     * viewModels() scopes the view model to this activity, so it outlives configuration changes,
     * but thingId is still set again on every onCreate.
     */
    val vm: SingleThingViewModel by viewModels()

    // Bottom sheet for tag writing dialog.
    private var mBottomSheetDialog: BottomSheetDialog? = null

    // Value is not prepopulated - we get it at creation time.
    private var isNewSample by Delegates.notNull<Boolean>()

    /**
     * Kept so that handleAddOrEditActivityResult can relaunch the editor with the same inputs when
     * the user asks to add another. Only addActivityClicked sets it; editActivityClicked launches
     * with new inputs without storing them.
     */
    private var currentActivityLaunchInputs: ActivityDetailActivityInputs? = null

    override fun onCreate(savedInstanceState:Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityThingSingleBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // If activity is recreated after being stopped, get the saved info from last save.
        if (savedInstanceState != null) {
            Timber.i("Restoring SingleThingActivity from savedInstanceState.")
            // The keys "thingID" and "isNewSample" must match those written in
            // onSaveInstanceState.
            vm.thingId = savedInstanceState.getInt("thingID")
            isNewSample = savedInstanceState.getBoolean("isNewSample")
        }
        // Get the `extras` info  that was sent to this activity.
        else {
            val extras = intent.extras
            // extras!! throws if the activity was started without extras, and Bundle.getInt
            // returns 0 when the key is absent.
            vm.thingId = extras!!.getInt("thingID")
            isNewSample = extras.getBoolean("isNewSample")
        }

        // This needs vm.thingId from the branch above, so it cannot move before that branch.
        val thing = vm.getThing(realm)

        adapter = SingleThingViewPagerAdapter(this)
        // The adapter receives the loaded thing when its item count is set, and the tab titles
        // built in setTabLayout must cover every page it reports.
        adapter.setItemCount(thing)
        binding.viewpager.adapter = adapter

        binding.viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page positions follow the tab order in setTabLayout: 0 is add activity, 1 is the
                // activity list, 2 is details and 3 is the map. The add button appears only on the
                // list page.
                if (position ==1) {
                    binding.addActivityButton.show()
                } else {
                    binding.addActivityButton.hide()
                }

                // disable scroll of view pager if on map tab
                binding.viewpager.isUserInputEnabled = position != 3

                // Keeps the tab strip highlighting the same page that the pager selected.
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position))
            }
        })

        // This must run after the adapter is assigned, because TabLayoutMediator.attach throws
        // when the ViewPager2 has no adapter.
        setTabLayout()

        // Add app bar to UI
        val toolbar: Toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = thing.name

        // Show the parent's name as subtitle
        if (thing.parentId != null) {
            // The subtitle is set only when parentId is non-null, so getParent is never called for
            // a record without a parent.
            supportActionBar?.subtitle = thing.getParent(realm).name
        }

        binding.addActivityButton.setOnClickListener { this.addActivity() }
        // The button starts hidden because the pager opens on page 0, where the list is not shown.
        binding.addActivityButton.hide()

        // Set up ActivityResultLaunchers
        mapSetLocationActivityLauncher = registerForActivityResult(LaunchMapSetLocationActivity()) { success: Boolean -> handleUpdateLocationResult(success) }
        // Every launcher must be registered here in onCreate, before the activity is started, or
        // registerForActivityResult throws. Registering again on each recreation lets results from
        // a launch made before recreation still reach these handlers.
        propertyDetailActivityLauncher = registerForActivityResult(LaunchPropertyDetailActivity()) { result: LaunchPropertyDetailActivity.ActivityResult -> handleEditThingPropertyResult(result) }
        thingDescriptionActivityLauncher = registerForActivityResult(LaunchThingDescriptionActivity()) { success: Boolean -> handleEditThingDescriptionResult(success) }
        activityDetailActivityLauncher = registerForActivityResult(LaunchActivityDetailActivity()) { result: LaunchActivityDetailActivity.ActivityResult -> handleAddOrEditActivityResult(result) }
        scanActivityLauncher = registerForActivityResult(LaunchScanActivity()) { tagUuid: String -> handleWriteTagResult(tagUuid) }

        // isNewSample is also restored from saved state, so this prompt shows again on recreation
        // until it has been answered.
        if (isNewSample) {
            // The location prompt is shown only once the launchers above exist, since answering
            // yes launches the map picker.
            showSetNewSampleLocationDialogue()
        }
    }

    private fun setTabLayout() {
        // The mediator looks up a title by page position, so the order must match the adapter's
        // pages and the list must have an entry for every page.
        val items: ArrayList<String> = arrayListOf(
                getString(R.string.thing_tab_add_activity_title),
                getString(R.string.thing_tab_activities_title),
                getString(R.string.thing_tab_details_title)
        )

        // Only a record whose type is exactly "SAMPLE" gets a fourth, map tab. Other records get
        // three tabs.
        if (vm.getThing(realm).type == "SAMPLE") {
            items.add(getString(R.string.thing_tab_map_title))
        }

        TabLayoutMediator(binding.tabLayout, binding.viewpager) { tab, position -> tab.text = items[position] }
                .attach()

    }

    override fun onResume() {
        super.onResume()
        Timber.i("SingleThingActivity displayed for thing " + vm.thingId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The id is read from the loaded record, not from vm.thingId, and saved under the keys
        // that onCreate restores.
        outState.putInt("thingID", vm.getThing(realm).id)
        outState.putBoolean("isNewSample", isNewSample)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Inflate view with action items.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.thing_single_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The location item is hidden for type "THING". Otherwise its title depends on both
        // coordinates: a sample with a latitude but a null longitude shows the add location title,
        // and only one with both shows update.
        val locationMenuItem = menu.findItem(R.id.action_update_location)
        val thing = vm.getThing(realm)

        if (thing.type == "THING") {
            locationMenuItem.isVisible = false

        } else if (thing.longitude != null && thing.latitude != null) {
            locationMenuItem.title = getString(R.string.action_update_location)

        } else {
            locationMenuItem.title = getString(R.string.action_add_location)
        }

        return true
    }

    // What to do when action item is clicked.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val action = item.itemId

        if (action == R.id.action_update_location) {
            Timber.i("Update location clicked for %s(%s)", vm.getThing(realm).name, vm.thingId)
            updateLocationClicked()
            return true
        } else if (action == R.id.action_write_tag) {
            Timber.i("Write tag clicked for %s(%s)", vm.getThing(realm).name, vm.thingId)
            writeTagClicked()
            return true
        }
        // Items not handled here, such as the home/up arrow, are passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    // ******************************
    // * UI event handler functions *
    // ******************************
    fun addActivityClicked(thingIdList: IntArray, activityTypeId: Int) {
        // thingIdList may hold several ids, so one activity can be added for many records. The
        // inputs are stored so that "add another" can reuse them.
        currentActivityLaunchInputs = ActivityDetailActivityInputs(thingIdList, activityTypeId)
        activityDetailActivityLauncher.launch(currentActivityLaunchInputs)
    }

    fun editActivityClicked(activityWithName: ActivityWithName) {
        // Editing passes this activity's single thing id and its own id as the third argument,
        // which tells the editor to open an existing activity.
        activityDetailActivityLauncher.launch(ActivityDetailActivityInputs(intArrayOf(activityWithName.activity.thingId), activityWithName.activity.activityTypeId, activityWithName.activity.id))
    }

    fun editPropertyClicked(propertyTypeWithValue: PropertyTypeWithValue) {
        // Passes the property type id together with the stored propertyId of this record's value.
        propertyDetailActivityLauncher.launch(PropertyDetailActivityInputs(vm.thingId, propertyTypeWithValue.propertyType.id, propertyTypeWithValue.propertyId))
    }

    fun editDescriptionClicked() {
        thingDescriptionActivityLauncher.launch(ThingDescriptionActivityInputs(vm.thingId))
    }

    // *************************************
    // * ActivityResult handler functions  *
    // *************************************
    private fun handleAddOrEditActivityResult(result: LaunchActivityDetailActivity.ActivityResult) {
        // addAnother is checked before success, so a request for another entry reopens the editor
        // without a snackbar here. The message is passed on in the inputs so that the next editor
        // screen receives it.
        if (result.addAnother) {
            currentActivityLaunchInputs?.snackbarMessage = result.snackbarMessage
            activityDetailActivityLauncher.launch(currentActivityLaunchInputs)
        } else if (result.success) {
            Utils.showSuccessSnackbar(this, binding.coordinatorLayout, result.snackbarMessage)
        }
    }

    private fun handleEditThingPropertyResult(result: LaunchPropertyDetailActivity.ActivityResult) {
        if (result.success) {
            Utils.showSuccessSnackbar(this, binding.coordinatorLayout, result.snackbarMessage)
        }
    }

    private fun handleEditThingDescriptionResult(success: Boolean) {
        if (success) {
            Utils.showSuccessSnackbar(this, binding.coordinatorLayout, getString(R.string.description_updated))
        }
    }

    // ********************************
    // * Set location helper methods  *
    // ********************************
    private fun updateLocationClicked() {
        // Track location set clicked event
        val bundle = Bundle()
        // Logs a SELECT_ITEM analytics event before the map picker opens. It also runs when the
        // picker is reached from the new-sample prompt.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-set-location")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Set location")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        // The map picker receives only the record id, and its Boolean result goes to
        // handleUpdateLocationResult.
        mapSetLocationActivityLauncher.launch(vm.thingId)
    }

    private fun handleUpdateLocationResult(success: Boolean) {
        if (success) {
            Utils.showSuccessSnackbar(this, binding.coordinatorLayout, getString(R.string.location_saved))
        }
    }

    // **********************************
    // * Assign QR tag helper functions *
    // **********************************
    private fun writeTagClicked() {
        Timber.i("Write tag clicked")
        // Request code for assigning a tag
        scanActivityLauncher.launch(Constants.SCAN_MODE_WRITE_TAG)
    }

    private fun handleWriteTagResult(tagUuid: String) {
        // An empty uuid is ignored, so no tag is written and no message is shown.
        if (tagUuid.isNotEmpty()) {
            // There are three outcomes. If no record holds the tag, it is written to this one. If
            // exactly one record holds it and that record is this one, the user is told it is
            // already assigned. Otherwise, for example when the tag is on record 7 while this
            // screen shows record 5, a dialog offers to move it.
            val existingThings = vm.getExistingThingsWithTagUuid(realm, tagUuid)
            if (existingThings.isEmpty()) {
                vm.writeTag(realm, tagUuid, vm.getThing(realm))
                // The snackbar helper tracks the write tag event.
                showSnackbarTagAssigned()
            } else if (existingThings.size == 1 && existingThings[0]?.id == vm.thingId) {
                showSnackbarTagAlreadyAssigned()
            } else {
                showDialogTagMultiAssign(existingThings, tagUuid)
            }
        }
    }

    private fun addActivity() {
        Timber.i("History add button clicked, show add tab.")

        // Track add activity clicked event
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-add-activity")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add activity btn")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        // Jumps to the add activity page. onPageSelected then hides the button again.
        binding.viewpager.setCurrentItem(0)
    }

    private fun showSnackbarTagAssigned() {
        // Track write tag clicked event
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-write-tag")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Write tag")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

        // Close the write tag dialog if open.
        if (mBottomSheetDialog != null && mBottomSheetDialog!!.isShowing) {
            mBottomSheetDialog!!.dismiss()
        }
        // Formats the tag_assigned_to string with the record's name, using the default locale.
        val message = String.format(Locale.getDefault(), getString(R.string.tag_assigned_to), vm.getThing(realm).name)
        Utils.showSuccessSnackbar(this, binding.coordinatorLayout, message)
    }

    private fun showSnackbarTagAlreadyAssigned() {
        Utils.showSuccessSnackbar(this, binding.coordinatorLayout, getString(R.string.tag_already_assigned))
    }

    private fun showDialogTagMultiAssign(existingThings: List<Thing>, tagUuid: String) {
        // Each call builds a new sheet and replaces the stored reference. The close and confirm
        // listeners use the field, so they act on the sheet that is currently stored.
        mBottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_write_tag, null)
        val container = view.findViewById<LinearLayout>(R.id.container)
        // Each record that holds the tag becomes one bold, black, 20sp line in the container,
        // prefixed with a middle dot.
        for (thing in existingThings) {
            val textView = TextViewBold(this)
            textView.text = String.format(Locale.getDefault(), "\u00B7 %s", thing.name)
            textView.setTextColor(ContextCompat.getColor(this, R.color.black))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            container.addView(textView)
        }
        val dialogCloseButton = view.findViewById<AppCompatButton>(R.id.close)
        val dialogConfirmReplaceButton = view.findViewById<AppCompatButton>(R.id.confirm_replace)
        dialogCloseButton.setOnClickListener { mBottomSheetDialog!!.dismiss() }
        dialogConfirmReplaceButton.setOnClickListener {
            // Moves the tag from the listed records to this one. showSnackbarTagAssigned then logs
            // the event, closes this sheet and confirms the move.
            vm.reassignTag(realm, existingThings, vm.getThing(realm), tagUuid)
            showSnackbarTagAssigned()
        }
        mBottomSheetDialog!!.setContentView(view)
        mBottomSheetDialog!!.show()
    }

    private fun showSetNewSampleLocationDialogue() {
        // The message inserts the active farm's singular sample name in lower case, using the
        // default locale.
        val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        val message = String.format(Locale.getDefault(), getString(R.string.dialog_new_sample_set_location), farm.sampleNameSingular.lowercase(Locale.getDefault()))
        val dialog = Utils.createNeutralDialog(
                this,
                "",
                message,
                getString(R.string.yes),
                getString(R.string.not_now),
                { dialog: DialogInterface, which: Int ->
                    isNewSample = false
                    updateLocationClicked()
                    dialog.dismiss()
                },
                { dialog: DialogInterface, which: Int -> isNewSample = false; dialog.dismiss() }
        )
        dialog.show()
    }

    // ****************************************
    // * Define class level ActivityLaunchers *
    // ****************************************
    private lateinit var mapSetLocationActivityLauncher: ActivityResultLauncher<Int>
    /**
     * These launchers are lateinit and assigned only in onCreate, so reaching any of them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var propertyDetailActivityLauncher: ActivityResultLauncher<PropertyDetailActivityInputs>
    private lateinit var thingDescriptionActivityLauncher: ActivityResultLauncher<ThingDescriptionActivityInputs>
    private lateinit var activityDetailActivityLauncher: ActivityResultLauncher<ActivityDetailActivityInputs>
    private lateinit var scanActivityLauncher: ActivityResultLauncher<Int>
}
