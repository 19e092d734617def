package com.raltetia.sectormentor.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentActivitiesBinding
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.home.HomeViewModel
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class ActivitiesFragment
    :
    Fragment(),
    SearchView.OnQueryTextListener
{

    // Search
    private lateinit var searchItem: MenuItem
    // At most one pending search exists at a time. lifecycleScope cancels it when the fragment is
    // destroyed.
    private var searchJob: Job? = null
    // Used as the filter for the first load, before any text is typed.
    private var currentSearchQuery: String = ""  // track current query

    // The view binding
    private lateinit var binding: FragmentActivitiesBinding

    // ActivityResultLauncher
    private lateinit var activityDetailActivityLauncher: ActivityResultLauncher<ActivityDetailActivityInputs>

    // ViewModels
    private val homeVm: HomeViewModel by activityViewModels()
    // homeVm is shared with the host activity; vm belongs to this fragment only.
    private val vm: ActivitiesViewModel by viewModels()

    // Realm instance
    private val realm = Realm.getDefaultInstance()

    // Settings
    private lateinit var dataStore: DataStoreManager

    // RecyclerView
    private lateinit var adapter: ActivitiesAdapter

    // Order matters here: the view model is initialized with the active farm before the adapter
    // reads its activities.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        // Inflate the view
        binding = FragmentActivitiesBinding.inflate(layoutInflater)

        // Get settings
        dataStore = DataStoreManager(requireContext())

        // Initialize the view model
        vm.initialize(dataStore.activeFarmId)

        // Setup the search toolbar
        setupToolbar()

        // Create the adapter
        onCreateAdapter()

        // Register the ActivityResultLauncher for the activity detail screen
        activityDetailActivityLauncher = registerForActivityResult(LaunchActivityDetailActivity()) { result ->
            handleEditActivityResult(result)
        }

        return binding.root
    }


    // Rebinds every row on each resume.
    override fun onResume() {
        super.onResume()

        Timber.i("ActivitiesFragment onResume")

        // Update the RecyclerView
        adapter.notifyDataSetChanged()
    }

    // The Realm is opened with the fragment, so it is closed with it.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }


    private fun onCreateAdapter() {

        // Allocate the adapter
        adapter = ActivitiesAdapter(realm)

        // Set the listener for clicks on the Activity and add the context
        adapter.listener = this
        adapter.context = requireContext()

        // Assign the LayoutManager and the adapter for the RecyclerView
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // Set the RecyclerView data and observe it
        vm.setActivities(currentSearchQuery)
        // The !! throws if activities still holds null, so setActivities has to run first. Later
        // changes reach the adapter only through the observer below.
        adapter.data = vm.activities.value!!
        vm.activities.observe(viewLifecycleOwner) {
            adapter.updateData(it)
            // The placeholder follows the adapter's data after every update, so it shows whenever
            // a search matches nothing.
            binding.showPlaceholder = adapter.data.isEmpty()
        }
    }


    fun editActivityClicked(activity: Activity) {

        // Launch a new activity to display the activity
        activityDetailActivityLauncher.launch(
            ActivityDetailActivityInputs(
                thingIdList = intArrayOf(activity.thingId),
                activityTypeId = activity.activityTypeId,
                activityId = activity.id
            )
        )
    }


    // The adapter is refreshed whatever the result; the snackbar appears only on success.
    private fun handleEditActivityResult(result: LaunchActivityDetailActivity.ActivityResult) {

        // Update the data in the RecyclerView
        adapter.updateEditedActivity()

        // Notify the user
        if (result.success) Utils.showSuccessSnackbar(context, binding.coordinatorLayout, result.snackbarMessage)
    }


    private fun setupToolbar() {

        // Inflate the menu from XML file
        binding.activitiesToolbar.inflateMenu(R.menu.search_menu)

        // Find the search item
        searchItem = binding.activitiesToolbar.menu.findItem(R.id.action_filter_search)
        // Throws if the menu item's action view is not a SearchView.
        val searchView = searchItem.actionView as SearchView

        // Set up the searchable configuration
        searchView.setSearchableInfo(homeVm.systemsService?.getSearchableInfo(homeVm.componentName))
        searchView.setOnQueryTextListener(this) // set the listener
    }


    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false lets the SearchView run its default submit handling.
        return false // Called when the user submits the query (e.g., hits enter)
    }


    override fun onQueryTextChange(query: String): Boolean {
        // Store the current search query
        currentSearchQuery = query

        // Cancel any previous search job to avoid queue buildup
        searchJob?.cancel()

        // Start a new delayed job
        searchJob = lifecycleScope.launch {
            // Debounce: each keystroke cancels the pending job, so the list is only refiltered
            // once typing pauses for 200 ms. The query is read when the delay ends, not when the
            // job was launched.
            delay(200) // wait to allow typing to finish

            // Update the activities list
            vm.setActivities(currentSearchQuery)

            // Scroll the recyclerview back to the top
            binding.recyclerView.scrollToPosition(0);
        }

        return false
    }


    fun onTabReselected() {

        // Scroll the recyclerview back to the top
        binding.recyclerView.scrollToPosition(0);
    }
}
