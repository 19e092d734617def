/*
 * Shows the active farm's samples grouped under their parent things, filters them by the search
 * text, and lets the user pick several samples or create new blocks and samples. onCreateView
 * builds the binding, data store and adapter and loads the list, and onViewCreated then takes
 * services from HomeViewModel before setupToolbar, which needs them. Each reload goes through
 * onThingsLoaded, which feeds the adapter. The toolbar handlers switch between normal and
 * multiple-selection mode by toggling menu items and resetting the adapter's selection. The block
 * and sample dialogs report back through the callback overrides, which chain into the next dialog
 * or open the saved sample.
 */
package com.raltetia.sectormentor.ui.samples_list

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentSamplesListBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_list.AddActivityListActivity
import com.raltetia.sectormentor.ui.home.HomeViewModel
import com.raltetia.sectormentor.ui.new_block_and_sample.NewBlockCallback
import com.raltetia.sectormentor.ui.new_block_and_sample.NewBlockFragment
import com.raltetia.sectormentor.ui.new_block_and_sample.NewSampleBlockListCallback
import com.raltetia.sectormentor.ui.new_block_and_sample.NewSampleBlockListFragment
import com.raltetia.sectormentor.ui.new_block_and_sample.NewSampleCallback
import com.raltetia.sectormentor.ui.new_block_and_sample.NewSampleFragment
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.Locale
import timber.log.Timber

class SamplesListFragment : Fragment(), SearchView.OnQueryTextListener, NewBlockCallback,
                            NewSampleBlockListCallback, NewSampleCallback, SamplesListAdapterListener {

    /**
     * The Realm is obtained when the fragment is constructed and is shared with the adapter and
     * every query here. The id lookups in the save callbacks need it to still be open, and
     * onDestroy closes it.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    private lateinit var binding: FragmentSamplesListBinding
    private val homeVm: HomeViewModel by activityViewModels()
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private val vm: ThingsListViewModel by viewModels()
    private lateinit var adapter: SamplesListAdapter
    /**
     * These four menu items stay null until setupToolbar runs. The handlers dereference them with
     * !!, so they must not be called before onViewCreated.
     */
    private var searchItem: MenuItem? = null
    private var selectionMultipleItem: MenuItem? = null
    private var closeItem: MenuItem? = null
    private var newBlockOrSampleItem: MenuItem? = null
    /**
     * This is null until the first text change and then never returns to null. After the user
     * types "ab" and clears it, it holds "", so an empty result still shows the no_things wording.
     */
    private var currentSearchQuery: String? = null
    private lateinit var systemService: SearchManager
    private lateinit var componentName: ComponentName
    private lateinit var supportFragmentManager: FragmentManager
    private lateinit var dataStore: DataStoreManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSamplesListBinding.inflate(inflater, container, false)
        val view = binding.root

        // dataStore must be set before the load on the line below the adapter setup, because the
        // empty-list branch of onThingsLoaded reads dataStore.activeFarmId.
        dataStore = DataStoreManager(requireContext())
        vm.farmId = dataStore.activeFarmId

        // The button only appears once onSampleSelected sees a non-empty selection.
        binding.addActivityForMultipleSamplesBtn.hide()
        binding.addActivityForMultipleSamplesBtn.setOnClickListener {
            onAddActivityForMultipleSamplesBtnClicked()
        }

        // The adapter gets the same Realm and view model. Setting the listener routes clicks and
        // long clicks back to onSampleClicked, onSampleLongClicked and onSampleSelected.
        adapter = SamplesListAdapter(vm, realm)
        adapter.listener = this
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        onThingsLoaded(vm.getSamplesMap(realm, currentSearchQuery))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each !! throws if HomeViewModel has not been filled in yet. These assignments must come
        // before setupToolbar, which uses systemService and componentName.
        mFirebaseAnalytics = homeVm.mFirebaseAnalytics!!
        systemService = homeVm.systemsService!!
        componentName = homeVm.componentName!!
        supportFragmentManager = homeVm.supportFragmentManager!!
        setupToolbar()
    }

    private fun setupToolbar() {
        binding.samplesListToolbar.inflateMenu(R.menu.selection_menu)
        binding.samplesListToolbar.title = homeVm.farm.sampleNamePlural
        val menu = binding.samplesListToolbar.menu
        closeItem = menu.findItem(R.id.action_close_selection)
        searchItem = menu.findItem(R.id.action_filter_search)
        newBlockOrSampleItem = menu.findItem(R.id.action_new_block_or_sample_selection_menu)
        selectionMultipleItem = menu.findItem(R.id.action_selection_multiple)
        val searchView = searchItem?.actionView as SearchView
        // With this listener registered, every keystroke reaches onQueryTextChange.
        searchView.setSearchableInfo(systemService.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(this)
        // While the search bar is expanded, the new item is hidden. The close item is only touched
        // when multiple selection is active.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                if (adapter.isSampleSelectionMultiple) {
                    changeItemVisibility(false, closeItem!!)
                }
                changeItemVisibility(false, newBlockOrSampleItem!!)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                if (adapter.isSampleSelectionMultiple) {
                    changeItemVisibility(true, closeItem!!)
                }
                // Multiple selection keeps the new item hidden.
                changeItemVisibility(!adapter.isSampleSelectionMultiple, newBlockOrSampleItem!!)
                return true
            }
        })
        // Each handler returns true to consume the click. Unknown ids return false and are left
        // unhandled.
        binding.samplesListToolbar.setOnMenuItemClickListener { item: MenuItem ->
            val id = item.itemId
            when (id) {
                R.id.action_close_selection -> {
                    handleCloseSelection()
                }

                R.id.action_selection_multiple -> {
                    handleSelectMultiple()
                }

                R.id.action_new_block_or_sample_selection_menu -> {
                    showNewSampleView()
                }

                else -> false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("SamplesListFragment onResume")
        // The list is reloaded with the current query on every resume, so changes made in the
        // activities started from here show up.
        onThingsLoaded(vm.getSamplesMap(realm, currentSearchQuery))
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen ends multiple selection, so the user comes back to the normal list
        // with no samples picked.
        if (adapter.isSampleSelectionMultiple) {
            handleCloseSelection()
        }
    }

    // The Realm is opened with the fragment, which may outlive its view.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves the submit to SearchView's default handling. Filtering already
        // happens on each text change.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Every change re-queries the full map, so each keystroke triggers one Realm query.
        currentSearchQuery = newText
        onThingsLoaded(vm.getSamplesMap(realm, currentSearchQuery))
        return false
    }

    /**
     * Shows the given things in the list, or a placeholder when there are none
     * @param thingsMap LinkedHashMap of parent things and their children
     */
    private fun onThingsLoaded(thingsMap: LinkedHashMap<Thing, List<Thing>>) {

        // If there are no samples, show the placeholder, otherwise, hide it
        if (thingsMap.isEmpty()) {
            // The farm is looked up only here, to name its samples in the placeholder text.
            val activeFarm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
            if (currentSearchQuery != null) {
                binding.placeholderText.text = String.format(
                    Locale.getDefault(),
                    getString(R.string.no_things),
                    activeFarm.sampleNamePlural.lowercase(Locale.getDefault())
                )
            } else {
                binding.placeholderText.text = String.format(
                    Locale.getDefault(),
                    getString(R.string.no_things_set),
                    activeFarm.sampleNamePlural.lowercase(Locale.getDefault())
                )
            }
            binding.placeholder.visibility = View.VISIBLE
        } else {
            binding.placeholder.visibility = View.GONE
        }
        // setData runs in both branches, so an empty map also clears the rows already shown.
        adapter.setData(thingsMap)
    }

    override fun onSampleSelected() {
        // The count is updated before the button is shown or hidden, so it shows zero while
        // hidden.
        binding.addActivityForMultipleSamplesBtn.count = adapter.selectedList.size
        if (adapter.selectedList.isEmpty()) {
            binding.addActivityForMultipleSamplesBtn.hide()
        } else {
            binding.addActivityForMultipleSamplesBtn.show()
        }
    }

    private fun handleCloseSelection(): Boolean {
        changeItemVisibility(true, searchItem!!, selectionMultipleItem!!)
        changeItemVisibility(false, closeItem!!)
        changeItemVisibility(true, newBlockOrSampleItem!!)
        // The selection is replaced by a new list rather than cleared in place.
        adapter.selectedList = ArrayList()
        adapter.setSelectionMultiple(false)
        // Every row is refreshed so that selection marks drawn in multiple mode disappear.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        binding.addActivityForMultipleSamplesBtn.hide()
        return true
    }

    private fun handleSelectMultiple(): Boolean {
        changeItemVisibility(false, selectionMultipleItem!!)
        changeItemVisibility(true, closeItem!!)
        changeItemVisibility(false, newBlockOrSampleItem!!)
        // If search is expanded, the close item stays hidden for now. The collapse listener shows
        // it again because the adapter is then in multiple mode.
        if (searchItem!!.isActionViewExpanded) {
            // While the search bar is expanded, keep the close item hidden
            changeItemVisibility(false, closeItem!!)
        }
        // Entering the mode always starts from an empty selection, even on a long click.
        adapter.selectedList = ArrayList()
        adapter.setSelectionMultiple(true)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        return true
    }

    private fun showNewSampleView(): Boolean {
        Timber.i("New sample clicked")
        val newSampleBlockListFragment = NewSampleBlockListFragment()
        // The dialog is shown on childFragmentManager, so it is tied to this fragment's lifecycle.
        newSampleBlockListFragment.show(childFragmentManager, newSampleBlockListFragment.tag)
        return true
    }

    override fun showNewSampleNameFragment(thing: Thing) {
        val newSampleFragment: NewSampleFragment = NewSampleFragment()
        val args = Bundle()
        // The parent block's id travels under the "blockId" key.
        args.putInt("blockId", thing.id)
        newSampleFragment.arguments = args
        newSampleFragment.show(childFragmentManager, newSampleFragment.tag)
    }

    override fun showNewBlockNameFragment() {
        val newBlockFragment = NewBlockFragment()
        newBlockFragment.show(childFragmentManager, newBlockFragment.tag)
    }

    override fun onNewSampleSaved(newSampleId: Int) {
        // findFirst()!! requires the saved id to already exist in this fragment's Realm, or it
        // throws.
        val newSample = realm.where(Thing::class.java).equalTo("id", newSampleId).findFirst()!!
        Timber.i("onNewSampleSaved with %s", newSample.name)
        // Load all samples again in order to show the new one
        onThingsLoaded(vm.getSamplesMap(realm, null))
        // Open the newly created sample
        onSampleClicked(newSample, true)
    }

    override fun onSampleClicked(sample: Thing, newSampleCreated: Boolean) {
        val bundle = Bundle()
        // Single and multiple selection log the same event, told apart by the ITEM_ID value.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-single")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        val intent = Intent(context, SingleThingActivity::class.java)
        intent.putExtra("thingID", sample.id)
        // "isNewSample" is only added for a freshly saved sample. For normal clicks it is absent,
        // not false.
        if (newSampleCreated) {
            intent.putExtra("isNewSample", true)
        }
        startActivity(intent)
        // The sample is marked as selected after the activity is started.
        adapter.setSelected(sample)
    }

    override fun onSampleLongClicked() {
        // A long click enters multiple selection through the same path as the menu item, so any
        // previous selection is dropped.
        handleSelectMultiple()
    }

    private fun onAddActivityForMultipleSamplesBtnClicked() {
        // The ids are sent in the order they were selected, as an IntArray under "thingIDList".
        val sampleIDList = adapter.selectedList.map { sample -> sample.id }.toIntArray()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-multiple")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        val intent = Intent(context, AddActivityListActivity::class.java)
        intent.putExtra("thingIDList", sampleIDList)
        startActivity(intent)
    }

    private fun changeItemVisibility(visible: Boolean, vararg items: MenuItem) {
        for (item in items) {
            item.isVisible = visible
        }
    }

    override fun onNewBlockSaved(newBlockId: Int) {
        // Like onNewSampleSaved, this throws if the id is not found. The found block then becomes
        // the parent passed to the sample name dialog.
        val newSector: Thing = realm.where(Thing::class.java).equalTo("id", newBlockId).findFirst()!!
        Timber.i("onNewSectorSaved with %s", newSector.name)
        // Ask for the name of a new sample in the newly created block
        showNewSampleNameFragment(newSector)
    }

    /**
     * Scrolls the list back to the top
     */
    fun onTabReselected() {
        // This jumps straight to the first row without a smooth scroll.
        binding.recyclerView.scrollToPosition(0)
    }
}
