/*
 * Lets the user pick an activity type to record against one thing or a list of things, then opens
 * the detail screen through an activity result launcher. The target IDs come from the intent
 * extras on first creation, or from the saved state bundle after recreation. They are stored in
 * the view model with the active farm ID before the adapter is built. The adapter's categories are
 * loaded in onCreate and reloaded on each onResume, in the block or sample slot depending on the
 * thing type. The last launch inputs are kept so that a result asking to add another can relaunch
 * with the same IDs and type.
 */
package com.raltetia.sectormentor.ui.activity_list

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityAddActivityListBinding
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.thing_single.add_activity_list.AddActivityListAdapter
import com.raltetia.sectormentor.ui.thing_single.add_activity_list.AddActivityListClickListener
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber
import java.util.Locale

class AddActivityListActivity : BaseActivity(), AddActivityListClickListener {

    private lateinit var binding: ActivityAddActivityListBinding
    private lateinit var activityDetailActivityLauncher: ActivityResultLauncher<ActivityDetailActivityInputs>
    private val vm: AddActivityListViewModel by viewModels()
    private lateinit var adapter: AddActivityListAdapter
    /**
     * Holds the inputs of the most recent detail launch; it is saved and restored with the
     * instance state so that handleAddActivityResult can still relaunch after the activity is
     * recreated.
     */
    private var currentActivityLaunchInputs: ActivityDetailActivityInputs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddActivityListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        vm.farmId = dataStore.activeFarmId
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Get 'thing' IDs
        if (savedInstanceState != null) {
            Timber.i("Restoring DescriptionDetailActivity from savedInstanceState.")
            currentActivityLaunchInputs = savedInstanceState.getSerializable("currentActivityLaunchInputs") as ActivityDetailActivityInputs?
            if (savedInstanceState.containsKey(Constants.ARG_THING_ID)) {
                vm.thingId = savedInstanceState.getInt(Constants.ARG_THING_ID)
            } else {
                vm.thingIdsList = (
                    savedInstanceState.getIntArray(
                        Constants.ARG_THING_ID_LIST
                    )
                )
            }
        } else {
            // On first creation the extras must exist; starting this screen without extras throws
            // here.
            val bundle = intent.extras!!
            if (bundle.containsKey(Constants.ARG_THING_ID)) {
                vm.thingId = bundle.getInt(Constants.ARG_THING_ID)
            } else {
                vm.thingIdsList = bundle.getIntArray(Constants.ARG_THING_ID_LIST)
            }
        }

        vm.generalCategoryName = getString(R.string.general_category_name)

        // this replaces 'startActivityForResult()'
        activityDetailActivityLauncher = registerForActivityResult(LaunchActivityDetailActivity()) { result: LaunchActivityDetailActivity.ActivityResult ->
            handleAddActivityResult(result)
        }

        setupAdapter()
    }

    override fun onResume() {
        super.onResume()
        updateAdapter()
        Timber.i("AddActivityListActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Mirrors the restore branch in onCreate: when thingId is null the list is saved instead,
        // even if it is itself null.
        if (vm.thingId != null) {
            outState.putInt(Constants.ARG_THING_ID, vm.thingId!!)
        } else {
            outState.putIntArray(Constants.ARG_THING_ID_LIST, vm.thingIdsList)
        }
        outState.putSerializable("currentActivityLaunchInputs", currentActivityLaunchInputs)
        super.onSaveInstanceState(outState)
    }

    private fun setupAdapter() {
        val thingType = vm.getThingType(realm)
        adapter = AddActivityListAdapter(this, vm, realm, dataStore, thingType, this)
        binding.addActivityList.layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        binding.addActivityList.adapter = adapter
        val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        // The same subtitle format goes to blockTitle for THING_TYPE and to sampleTitle otherwise,
        // filled with the farm's singular thing or sample name in lower case.
        if (thingType == Constants.THING_TYPE) {
            adapter.blockTitle = String.format(
                Locale.getDefault(), getString(R.string.select_activity_subtitle), farm.thingNameSingular.lowercase()
            )
        } else {
            adapter.sampleTitle = String.format(
                Locale.getDefault(),
                getString(R.string.select_activity_subtitle),
                farm.sampleNameSingular.lowercase()
            )
        }
        adapter.recentTitle = getString(R.string.recent_subtitle)

        updateAdapter()
    }

    private fun updateAdapter() {
        // Runs from setupAdapter and again from every onResume, so the category map is fetched
        // from the view model each time the list becomes visible.
        val activityTypeCategoriesMap = vm.getActivityTypeCategories(realm)

        // update the adapter
        if (vm.getThingType(realm) == Constants.THING_TYPE) {
            // The category map goes in the second argument for THING_TYPE and in the third
            // argument otherwise; the other slots are null.
            adapter.setData(null,
                activityTypeCategoriesMap, null, false
            )
        } else {
            adapter.setData(
                null, null, activityTypeCategoriesMap, false
            )
        }
    }

    override fun onActivityTypeClicked(activityTypeId: Int) {
        // A single thingId is wrapped in a one-element array so that the detail inputs always
        // carry an IntArray; for example, thingId 7 becomes [7].
        val thingIds: IntArray = if (vm.thingId != null) {
            intArrayOf(vm.thingId!!)
        } else {
            vm.thingIdsList!!
        }
        val activityType = realm.where(ActivityType::class.java)
            .equalTo("id", activityTypeId)
            .findFirst()

        // Only types whose defaultType is BASAL_COVER or CUSTOM_BASAL_COVER are blocked with a
        // warning dialog. If no ActivityType matches, defaultType reads as null and the detail
        // screen is launched.
        if (activityType?.defaultType != "BASAL_COVER"
            && activityType?.defaultType != "CUSTOM_BASAL_COVER") {
            // Launch an intent based on which activity is selected and the 'active' Thing ID
            currentActivityLaunchInputs = ActivityDetailActivityInputs(thingIds, activityTypeId)
            activityDetailActivityLauncher.launch(currentActivityLaunchInputs)
        } else {
            val warningMessage = String.format(Locale.getDefault(),
                getString(R.string.multiple_sample_basal_cover_warning),
                Utils.getActiveFarm(realm, dataStore.activeFarmId).sampleNamePlural.lowercase(
                    Locale.getDefault())
            )
            Utils.createErrorDialog(this, "", warningMessage).show()
        }
    }

    /**
     * Handles determining whether to go back to the Activity List, or to stay in the Activity Detail to add another
     * activity.
     * @param result contains all the information about the activity itself and what should be done after it's completed.
     * Displays a snackbar message upon returning to the Activity List or the following Activity Detail if appropriate.
     */
    private fun handleAddActivityResult(result: LaunchActivityDetailActivity.ActivityResult) {
        if (result.addAnother) {
            // launch another activity detail screen
            currentActivityLaunchInputs?.snackbarMessage = result.snackbarMessage
            activityDetailActivityLauncher.launch(currentActivityLaunchInputs)
        } else {
            // When addAnother is false and success is false, nothing is shown.
            if (result.success) {
                Utils.showSuccessSnackbar(this, binding.coordinatorLayout, result.snackbarMessage)
            }
        }
    }
}
