/*
 * Screen that lists activity types in three groups (recent, thing and sample categories), filtered
 * by the text typed into the toolbar SearchView. onCreate fills the view model's farm id and
 * general category name before setupAdapter, which builds the adapter, sets its section titles and
 * makes the first refreshData call. refreshData queries all three groups again with
 * currentSearchQuery; it runs on every resume and every query change. Tapping a type opens the
 * thing selection screen. A successful result from that screen is passed back as RESULT_OK with
 * its snackbar message and this screen finishes, while back or up returns RESULT_CANCELED.
 */
package com.raltetia.sectormentor.ui.select_activity_type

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
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitySelectActivityBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activity_list.AddActivityListViewModel
import com.raltetia.sectormentor.ui.select_thing.LaunchSelectThingActivity
import com.raltetia.sectormentor.ui.select_thing.SelectThingActivityInputs
import com.raltetia.sectormentor.ui.thing_single.add_activity_list.AddActivityListAdapter
import com.raltetia.sectormentor.ui.thing_single.add_activity_list.AddActivityListClickListener
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber
import java.util.Locale

class SelectActivityTypeActivity : BaseActivity(), AddActivityListClickListener, SearchView.OnQueryTextListener {

    private lateinit var binding: ActivitySelectActivityBinding
    private val vm: AddActivityListViewModel by viewModels()
    private lateinit var adapter: AddActivityListAdapter
    private lateinit var selectThingActivityLauncher: ActivityResultLauncher<SelectThingActivityInputs>
    private var currentSearchQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set before setupAdapter, whose refreshData call is the first query made through vm.
        vm.farmId = dataStore.activeFarmId

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        vm.generalCategoryName = getString(R.string.general_category_name)

        setupAdapter()

        // registerForActivityResult has to be called during creation, before the activity reaches
        // STARTED, so the launcher is set up here and not when the user taps an item.
        selectThingActivityLauncher =
            registerForActivityResult(LaunchSelectThingActivity()) { result: LaunchSelectThingActivity.ActivityResult ->
                handleAddActivityResult(result)
            }

        // This callback is enabled from the start, so system back always goes through
        // onActivityBackPressed and sets RESULT_CANCELED before the screen finishes.
        onBackPressedDispatcher.addCallback(this, object :  OnBackPressedCallback( true ) {
            override fun handleOnBackPressed() {
                onActivityBackPressed()
            }
        } )
    }
    override fun onResume() {
        super.onResume()
        // Querying again on each resume makes the lists reflect data changed while another screen
        // was in front.
        refreshData()
        Timber.i("SelectActivityTypeActivity displayed")
    }


    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        if (this.supportActionBar != null) {
            binding.toolbar.setTitleTextAppearance(this,
                com.google.android.material.R.style.TextAppearance_Material3_TitleMedium
            )

            binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorOnPrimary))
        }

        val menuItem = menu.findItem(R.id.action_filter_search)
        if (menuItem != null) {
            // actionView can be null; the cast assumes the search menu item's action view is a
            // SearchView.
            val searchView = menuItem.actionView
            if (searchView != null) {
                (searchView as SearchView).setOnQueryTextListener(this)
                searchView.queryHint = getString(R.string.select_activity_title)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            onActivityBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning false lets the SearchView carry out its default submit behaviour.
     */
    override fun onQueryTextSubmit(query: String) : Boolean {
        // query is already captured in onQueryTextChange
        return false
    }

    override fun onQueryTextChange(newText: String) : Boolean {
        // Each keystroke runs a new query. Clearing the field stores "" and turns the adapter's
        // search flag off.
        currentSearchQuery = newText
        refreshData()

        return false
    }

    private fun setupAdapter() {
        adapter = AddActivityListAdapter(
            context = this,
            vm = vm,
            realm = realm,
            dataStore = dataStore,
            thingType = null,
            clickListener = this
        )

        binding.addActivityList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.addActivityList.adapter = adapter

        // The singular names are lowercased and inserted into the subtitle template; for example,
        // a singular name "Tree" becomes "tree".
        val activeFarm = Utils.getActiveFarm(realm, dataStore.activeFarmId)

        adapter.blockTitle = (
            String.format(
                Locale.getDefault(),
                getString(R.string.select_activity_subtitle),
                activeFarm.thingNameSingular.lowercase()
            )
        )
        adapter.sampleTitle = (
            String.format(
                Locale.getDefault(),
                getString(R.string.select_activity_subtitle),
                activeFarm.sampleNameSingular.lowercase()
            )
        )
        adapter.recentTitle = (
            getString(R.string.recent_subtitle)
        )

        refreshData()
    }

    private fun refreshData() {
        // All three queries use the same text, and the last argument tells the adapter whether a
        // search is active.
        val recentActivityTypes = vm.getRecentActivityTypes(realm, searchQuery = currentSearchQuery)
        val thingActivityTypes = vm.getActivityTypeCategories(realm, Constants.THING_TYPE, currentSearchQuery)
        val sampleActivityTypes = vm.getActivityTypeCategories(realm, Constants.SAMPLE_TYPE, currentSearchQuery)

        adapter.setData(
            recentActivityTypes,
            thingActivityTypes,
            sampleActivityTypes,
            currentSearchQuery.isNotEmpty()
        )
    }

    private fun handleAddActivityResult(result: LaunchSelectThingActivity.ActivityResult) {
        // A failed or cancelled selection does nothing, so this screen stays open and the user can
        // pick another type.
        if (result.success) {
            // The intent this activity was started with is reused as the result intent, with the
            // message added under the key that LaunchSelectActivityTypeActivity reads.
            intent.putExtra(Constants.ARG_SNACKBAR_MESSAGE, result.snackbarMessage)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityTypeClicked(activityTypeId: Int) {
        Timber.i("Activity type selected: $activityTypeId")
        selectThingActivityLauncher.launch(
            SelectThingActivityInputs(
                activityTypeId
            )
        )
    }

    /**
     * The toolbar up button also calls this, so both exits report a cancel.
     */
    private fun onActivityBackPressed() {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

}
