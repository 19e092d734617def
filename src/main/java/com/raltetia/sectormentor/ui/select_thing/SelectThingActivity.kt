/*
 * Lists either blocks or samples for one activity type, lets the user pick one or several, and
 * sends the chosen ids to the activity-detail screen through a result launcher. onCreate reads the
 * activity type id from saved state if present, otherwise from the intent, and uses that type's
 * thingType to build exactly one adapter. Most later branches compare thingType with
 * Constants.THING_TYPE to choose between blocksAdapter and samplesAdapter. The search text lives
 * in currentSearchQuery and is applied again on each resume and each query change. A successful
 * detail result returns RESULT_OK with a snackbar message, while back and home return
 * RESULT_CANCELED.
 */
package com.raltetia.sectormentor.ui.select_thing

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitySelectThingBinding
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.blocks_list.BlocksListAdapter
import com.raltetia.sectormentor.ui.blocks_list.BlocksListAdapterListener
import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapter
import com.raltetia.sectormentor.ui.samples_list.SamplesListAdapterListener
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber
import java.util.Locale

class SelectThingActivity : BaseActivity(), SearchView.OnQueryTextListener, BlocksListAdapterListener,
    SamplesListAdapterListener {
    private val vm: ThingsListViewModel by viewModels()
    /**
     * Set in onCreate from the ActivityType row. A value equal to Constants.THING_TYPE means
     * blocks, and any other value means samples.
     */
    private var thingType = ""
    private lateinit var binding: ActivitySelectThingBinding
    private lateinit var fabMultiple: FloatingActionButton
    /**
     * After setupAdapter only one of these two adapters is non-null, so the safe calls on the
     * other one do nothing.
     */
    private var blocksAdapter: BlocksListAdapter? = null
    private var samplesAdapter: SamplesListAdapter? = null
    /**
     * Empty until the user types, and kept across resumes so refreshData applies the same filter
     * again.
     */
    private var currentSearchQuery = ""
    /**
     * Assigned in onCreateOptionsMenu. handleCloseSelection and handleSelectMultiple read these
     * items, so those handlers depend on the menu having been created.
     */
    private lateinit var closeMenuItem: MenuItem
    private lateinit var searchMenuItem: MenuItem
    private lateinit var selectionMultipleMenuItem: MenuItem
    private lateinit var activityDetailActivityLauncher: ActivityResultLauncher<ActivityDetailActivityInputs>
    /**
     * The last inputs sent to the detail screen. They are reused to relaunch on "add another" and
     * are saved and restored with the instance state.
     */
    private var currentActivityLaunchInputs: ActivityDetailActivityInputs? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectThingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set before any query below, because the view model uses this farm id when it loads
        // lists.
        vm.farmId = dataStore.activeFarmId
        setSupportActionBar(binding.toolbar)

        // Set toolbar navigation icon
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Falls back to -1 when the key is missing. In that case getActivityType finds no row and
        // its non-null assertion throws.
        val activityTypeId =
            if (savedInstanceState != null) {
                Timber.i("Restoring SelectThingActivity from savedInstanceState.")
                savedInstanceState.getInt(ACTIVITY_TYPE_ID_KEY, -1)
            } else {
                intent.getIntExtra(ACTIVITY_TYPE_ID_KEY, -1)
            }
        vm.activityTypeId = activityTypeId
        // The nullable cast gives null on a fresh start or when the key is absent.
        currentActivityLaunchInputs = savedInstanceState?.getSerializable("currentActivityLaunchInputs") as ActivityDetailActivityInputs?
        val activityType = getActivityType(vm.activityTypeId)
        thingType = activityType.thingType

        setupAdapter()

        // Registered during onCreate, since AndroidX requires result launchers to be registered
        // before the activity is started.
        activityDetailActivityLauncher = registerForActivityResult(LaunchActivityDetailActivity()) {
            handleAddActivityResult(it)
        }

        // Handle system back presses.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onActivityBackPressed()
                }
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including after the detail screen closes, and keeps the current
        // search filter.
        refreshData()
        Timber.i("SelectThingActivity displayed for type: $thingType")
    }

    /**
     * Stored so that a recreated instance uses the same activity type and can still relaunch the
     * detail screen for "add another"; on restore, the saved values are read instead of the intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ACTIVITY_TYPE_ID_KEY, vm.activityTypeId)
        outState.putSerializable("currentActivityLaunchInputs", currentActivityLaunchInputs)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        // Any pause while multiple selection is active clears the selection and leaves multiple
        // mode, so the list comes back in single-pick mode.
        if (thingType == Constants.THING_TYPE) {
            if (blocksAdapter != null && blocksAdapter!!.isBlockSelectionMultiple) {
                handleCloseSelection()
            }
        } else {
            if (samplesAdapter != null && samplesAdapter!!.isSampleSelectionMultiple) {
                handleCloseSelection()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        // Fills the title format with the farm's singular name, lowercased with Locale.ROOT so the
        // case mapping does not depend on the device language. For example, "Block" becomes
        // "block".
        val title = String.format(
            Locale.getDefault(),
            getString(R.string.select_thing_title),
            (
                if (thingType == Constants.THING_TYPE) {
                    farm.thingNameSingular
                } else {
                    farm.sampleNameSingular
                }
                ).lowercase(
                Locale.ROOT,
            ),
        )
        supportActionBar?.let {
            it.title = title
            binding.toolbar.setTitleTextAppearance(
                this,
                com.google.android.material.R.style.TextAppearance_Material3_TitleMedium,
            )
            binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorOnPrimary))
        }

        menuInflater.inflate(R.menu.selection_menu, menu)

        closeMenuItem = menu.findItem(R.id.action_close_selection)
        searchMenuItem = menu.findItem(R.id.action_filter_search)
        selectionMultipleMenuItem = menu.findItem(R.id.action_selection_multiple)

        val newThingActivityMenuItem: MenuItem? = menu.findItem(R.id.action_new_block_or_sample_selection_menu)
        // A safe call, because this menu resource may not contain the item. The item is always
        // hidden on this screen.
        newThingActivityMenuItem?.isVisible = false
        closeMenuItem.isVisible = false
        selectionMultipleMenuItem.isVisible = true

        // The cast is nullable because the search item may have no action view, and in that case
        // no listeners are attached.
        val searchView = searchMenuItem.actionView as SearchView?
        searchView?.let {
            it.setOnQueryTextListener(this)
            it.queryHint = title
            // In multiple mode the close item is hidden while search is expanded and shown again
            // on collapse. handleSelectMultiple applies the same rule when search is already open.
            val expandListener = object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    if (thingType == Constants.THING_TYPE) {
                        if (blocksAdapter != null) {
                            val isBlockSelectionMultiple = blocksAdapter!!.isBlockSelectionMultiple
                            if (isBlockSelectionMultiple) {
                                closeMenuItem.isVisible = false
                            }
                        }
                    } else {
                        if (samplesAdapter != null) {
                            val isSampleSelectionMultiple =
                                samplesAdapter!!.isSampleSelectionMultiple
                            if (isSampleSelectionMultiple) {
                                closeMenuItem.isVisible = false
                            }
                        }
                    }
                    // Returning true lets the expand or collapse go ahead.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    if (thingType == Constants.THING_TYPE) {
                        if (blocksAdapter != null) {
                            val isBlockSelectionMultiple = blocksAdapter!!.isBlockSelectionMultiple
                            if (isBlockSelectionMultiple) {
                                closeMenuItem.isVisible = true
                            }
                        }
                    } else {
                        if (samplesAdapter != null) {
                            val isSampleSelectionMultiple =
                                samplesAdapter!!.isSampleSelectionMultiple
                            if (isSampleSelectionMultiple) {
                                closeMenuItem.isVisible = true
                            }
                        }
                    }
                    return true
                }
            }
            searchMenuItem.setOnActionExpandListener(expandListener)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_close_selection -> {
                return handleCloseSelection()
            }
            R.id.action_selection_multiple -> {
                return handleSelectMultiple()
            }
            android.R.id.home -> {
                onActivityBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submission to the SearchView's default handling. Filtering
        // already happens on each text change.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Each change queries realm again through refreshData, so the list follows every
        // keystroke.
        currentSearchQuery = newText
        refreshData()
        return false
    }

    private fun refreshData() {
        if (thingType == Constants.THING_TYPE) {
            blocksAdapter?.setData(vm.getBlocks(realm, currentSearchQuery))
        } else {
            samplesAdapter?.setData(vm.getSamplesMap(realm, currentSearchQuery))
        }
    }

    private fun setupAdapter() {
        // A vertical, non-reversed list. The adapter is attached in the branch below.
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        if (thingType == Constants.THING_TYPE) {
            blocksAdapter = BlocksListAdapter(vm, realm).apply {
                listener = this@SelectThingActivity
            }
            binding.recyclerView.adapter = blocksAdapter
            blocksAdapter?.setData(vm.getBlocks(realm, currentSearchQuery))
        } else {
            samplesAdapter = SamplesListAdapter(vm, realm).apply {
                listener = this@SelectThingActivity
            }
            binding.recyclerView.adapter = samplesAdapter
            samplesAdapter?.setData(vm.getSamplesMap(realm, currentSearchQuery))
        }
        // Called after the adapter is built, because the button's click handler reads the
        // adapter's selectedList.
        setupFab()
    }

    private fun setupFab() {
        fabMultiple = binding.fabAddActivityMultiple
        fabMultiple.setOnClickListener {
            val selectedThings = if (thingType == Constants.THING_TYPE) {
                blocksAdapter?.selectedList
            } else {
                samplesAdapter?.selectedList
            }
            // Ids are copied in selection-list order. For example, selected things with ids 4 and
            // 9 give [4, 9].
            val thingIds = selectedThings!!.map { it.id }.toIntArray()
            onThingsSelected(thingIds)
        }
        // Starts hidden. onBlockSelected and onSampleSelected show it only when more than one item
        // is selected.
        fabMultiple.hide()
    }

    private fun getActivityType(id: Int): ActivityType {
        // The non-null assertion throws when no ActivityType has this id, for example the fallback
        // -1.
        return realm.where(ActivityType::class.java).equalTo("id", id).findFirst()!!
    }

    /**
     * Wraps a single id in a one-element array, so single and multiple picks share one launch
     * path.
     */
    private fun onThingSelected(thingId: Int) = onThingsSelected(intArrayOf(thingId))

    private fun onThingsSelected(thingIds: IntArray) {
        Timber.i(
            "Things selected: " + thingIds.contentToString() + ", activity type: " +
                vm.activityTypeId,
        )
        val inputs = ActivityDetailActivityInputs(thingIds, vm.activityTypeId)
        // Stored before launching so that "add another" and state restore can reuse the same
        // inputs.
        currentActivityLaunchInputs = inputs
        activityDetailActivityLauncher.launch(inputs)
    }

    // Result of adding an activity
    private fun handleAddActivityResult(result: LaunchActivityDetailActivity.ActivityResult) {
        // addAnother is checked before success. It relaunches the detail screen with the same
        // thing ids and type, and passes the returned snackbar message on to it. If neither flag
        // is set, this screen stays open.
        if (result.addAnother) {
            currentActivityLaunchInputs?.snackbarMessage = result.snackbarMessage
            activityDetailActivityLauncher.launch(currentActivityLaunchInputs)
        } else if (result.success) {
            // Reuses the launching intent as the result data, with the message added for the
            // caller to show.
            intent.putExtra(Constants.ARG_SNACKBAR_MESSAGE, result.snackbarMessage)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBlockClicked(block: Thing) {
        onThingSelected(block.id)
    }

    /**
     * newSampleCreated is ignored, so a click on a new sample behaves like any other sample click.
     */
    override fun onSampleClicked(sample: Thing, newSampleCreated: Boolean) {
        onThingSelected(sample.id)
    }

    override fun onBlockSelected() {
        // The threshold is more than one. With 0 or 1 selected, or no adapter, the button is
        // hidden; with 2 selected it is shown.
        if ((blocksAdapter?.selectedList?.size ?: 0) > 1) {
            fabMultiple.show()
        } else {
            fabMultiple.hide()
        }
    }

    override fun onSampleSelected() {
        if ((samplesAdapter?.selectedList?.size ?: 0) > 1) {
            fabMultiple.show()
        } else {
            fabMultiple.hide()
        }
    }

    /**
     * A long click enters multiple mode, which also clears any earlier selection.
     */
    override fun onBlockLongClicked() {
        handleSelectMultiple()
    }

    override fun onSampleLongClicked() {
        handleSelectMultiple()
    }

    /**
     * Undoes handleSelectMultiple. It clears the selection and rebinds every row with
     * notifyItemRangeChanged so each row redraws, then returns true to mark the menu event as
     * handled.
     */
    private fun handleCloseSelection(): Boolean {
        searchMenuItem.isVisible = true
        selectionMultipleMenuItem.isVisible = true
        closeMenuItem.isVisible = false
        if (thingType == Constants.THING_TYPE) {
            blocksAdapter?.selectedList = ArrayList()
            blocksAdapter?.setSelectionMultiple(false)
            blocksAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        } else {
            samplesAdapter?.selectedList = ArrayList()
            samplesAdapter?.setSelectionMultiple(false)
            samplesAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        }
        fabMultiple.hide()
        return true
    }

    private fun handleSelectMultiple(): Boolean {
        selectionMultipleMenuItem.isVisible = false
        closeMenuItem.isVisible = true
        // Matches the expand listener, which keeps the close item hidden while search is expanded.
        if (searchMenuItem.isActionViewExpanded) closeMenuItem.isVisible = false

        if (thingType == Constants.THING_TYPE) {
            // A fresh list on each entry, so multiple mode always starts with nothing selected.
            blocksAdapter?.selectedList = ArrayList()
            blocksAdapter?.setSelectionMultiple(true)
            blocksAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        } else {
            samplesAdapter?.selectedList = ArrayList()
            samplesAdapter?.setSelectionMultiple(true)
            samplesAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
        }
        return true
    }

    private fun onActivityBackPressed() {
        // Returns the launching intent unchanged. This path is shared by the toolbar home button
        // and system back.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    companion object {
        /**
         * The same key is used for the intent extra and the saved instance state.
         */
        private const val ACTIVITY_TYPE_ID_KEY = "activityTypeId"
    }
}
