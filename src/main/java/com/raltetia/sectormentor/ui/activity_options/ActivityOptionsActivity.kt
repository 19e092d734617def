/*
 * Shows the options of one activity type as a searchable list and returns the chosen option value
 * to the caller. The type id and current value come from intent extras, or from the saved state
 * after recreation. The view model loads options from Realm, and each search keystroke reloads the
 * list. A tap, Back or Up all end the screen with RESULT_OK and a value.
 */
package com.raltetia.sectormentor.ui.activity_options

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityOptionsActivityBinding
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.Constants
import timber.log.Timber

class ActivityOptionsActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private val vm: ActivityOptionsViewModel by viewModels()
    private lateinit var binding: ActivityOptionsActivityBinding
    private lateinit var adapter: ActivityOptionsAdapter
    private lateinit var searchItem: MenuItem
    /**
     * Value that was current when the screen opened. It is highlighted in the list and returned
     * unchanged on Back or Up, and it is only assigned in onCreate.
     */
    private var selectedOptionValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOptionsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (savedInstanceState != null) {
            Timber.i("Restoring ActivityOptionsActivity from savedInstanceState.")
            vm.activityTypeId = savedInstanceState.getInt(Constants.ARG_ACTIVITY_TYPE_ID)
            selectedOptionValue = savedInstanceState.getString(Constants.ARG_OPTION_VALUE)!!
        } else {
            // A missing extras bundle throws here. A missing id would read as 0, while a missing
            // option value throws.
            vm.activityTypeId = intent.extras?.getInt(Constants.ARG_ACTIVITY_TYPE_ID)!!
            selectedOptionValue = intent.extras?.getString(Constants.ARG_OPTION_VALUE)!!
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        onActivityOptionsLoaded(vm.getActivityOptions(realm))

        // on back pressed handler
        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            // Back does not cancel: it returns RESULT_OK with the starting value, so the caller
            // still receives a value.
            override fun handleOnBackPressed() {
                onActivityOptionClicked(selectedOptionValue)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        Timber.i("ActivityOptionsActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(Constants.ARG_ACTIVITY_TYPE_ID, vm.activityTypeId)
        outState.putString(Constants.ARG_OPTION_VALUE, selectedOptionValue)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu
        menuInflater.inflate(R.menu.search_menu, menu)

        // Get the search item
        searchItem = menu.findItem(R.id.action_filter_search)

        // Set up the SearchView
        val searchView = searchItem.actionView as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(this)

        return true
    }

    // handles the event when the user enters a filter value
    override fun onQueryTextChange(query: String): Boolean {
        // Re-queries Realm on every keystroke. For example, typing "ru" keeps options whose value
        // or label contains "ru" in any case.
        onActivityOptionsLoaded(vm.getActivityOptions(realm, query))
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Builds a fresh adapter for every load, marks the starting value, and scrolls to its row.
     */
    private fun onActivityOptionsLoaded(activityOptions: List<ActivityTypeOption>) {

        adapter = ActivityOptionsAdapter()

        // set adapter properties
        adapter.listener = this
        adapter.data = activityOptions

        // set the previously selected item
        val pos = adapter.setSelected(selectedOptionValue)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.scrollToPosition(pos)

    }

    /**
     * The adapter calls this on a tap, as do Back and Up. It stores the value under the key the
     * launch contract reads, then closes.
     */
    fun onActivityOptionClicked(optionValue: String) {
        val intent = Intent().apply {
            putExtra(Constants.ARG_OPTION_VALUE, optionValue)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The Up arrow behaves like Back, returning the starting value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onActivityOptionClicked(selectedOptionValue)
            }
        }
        return false
    }
}
