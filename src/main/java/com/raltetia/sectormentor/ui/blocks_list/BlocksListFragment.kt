/*
 * Shows the active farm's blocks as Thing records in a searchable list, with a multiple-selection
 * mode and a dialog for creating a new block. Every reload goes through vm.getBlocks(realm,
 * currentSearchQuery) into onThingsLoaded, which sets the empty-state placeholder and hands the
 * list to the adapter. The adapter reports taps back through BlocksListAdapterListener, and the
 * new-block dialog reports back through NewBlockCallback. Order matters: onCreateView builds the
 * binding and adapter, then onViewCreated fills the lateinit services from HomeViewModel before
 * setupToolbar, so the menu items exist only after that.
 */
package com.raltetia.sectormentor.ui.blocks_list

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentBlocksListBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_list.AddActivityListActivity
import com.raltetia.sectormentor.ui.home.HomeViewModel
import com.raltetia.sectormentor.ui.new_block_and_sample.NewBlockCallback
import com.raltetia.sectormentor.ui.new_block_and_sample.NewBlockFragment
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import timber.log.Timber
import java.util.ArrayList
import java.util.Locale

/**
 * The fragment is its own search-text listener, new-block callback and adapter listener, so all
 * three routes end in the methods below.
 */
class BlocksListFragment : Fragment(), androidx.appcompat.widget.SearchView.OnQueryTextListener,
    NewBlockCallback, BlocksListAdapterListener {
    /**
     * Activity-scoped and shared with the host; it supplies the farm, the analytics instance, the
     * search service, the component name and the fragment manager.
     */
    private val homeVm: HomeViewModel by activityViewModels()
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var systemService: SearchManager
    private lateinit var componentName: ComponentName
    private lateinit var supportFragmentManager: FragmentManager
    private val vm: ThingsListViewModel by viewModels()
    /**
     * Opened when the fragment object is constructed, before any view exists, and closed only in
     * onDestroy, so one instance serves every view the fragment recreates.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    private lateinit var binding: FragmentBlocksListBinding
    private lateinit var dataStore: DataStoreManager
    private lateinit var adapter: BlocksListAdapter
    /**
     * These four stay null until setupToolbar runs; later handlers dereference them with !!, so
     * they must not run before onViewCreated.
     */
    private var searchItem: MenuItem? = null
    private var selectionMultipleItem: MenuItem? = null
    private var closeItem: MenuItem? = null
    private var newBlockOrSampleItem: MenuItem? = null
    /**
     * Null until the first text change; null versus non-null picks which empty-list message is
     * shown.
     */
    private var currentSearchQuery: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBlocksListBinding.inflate(layoutInflater)
        val root: View = binding.root

        dataStore = DataStoreManager(requireContext())
        // The farm id must be set before the first getBlocks call below.
        vm.farmId = dataStore.activeFarmId

        binding.addActivityForMultipleBlocksBtn.setOnClickListener {
            onAddActivityForMultipleBlocksBtnClicked()
        }
        adapter = BlocksListAdapter(vm, realm)
        adapter.listener = this
        binding.recyclerView.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        binding.recyclerView.adapter = adapter
        // The query field outlives the view, so a recreated view reloads with the last typed text.
        onThingsLoaded(vm.getBlocks(realm, currentSearchQuery))

        return root
    }

    private fun setupToolbar() {
        binding.blocksListToolbar.inflateMenu(R.menu.selection_menu)
        binding.blocksListToolbar.title = homeVm.farm.thingNamePlural
        val menu = binding.blocksListToolbar.menu
        closeItem = menu.findItem(R.id.action_close_selection)
        searchItem = menu.findItem(R.id.action_filter_search)
        newBlockOrSampleItem = menu.findItem(R.id.action_new_block_or_sample_selection_menu)
        selectionMultipleItem = menu.findItem(R.id.action_selection_multiple)
        // The search item's action view is the SearchView; the fragment listens to its text
        // changes.
        val searchView = searchItem?.actionView as androidx.appcompat.widget.SearchView

        searchView.setSearchableInfo(systemService.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(this)

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // While search is expanded it takes the toolbar, so close and new-block are
                // hidden; close is only shown in multiple mode to begin with.
                if (adapter.isBlockSelectionMultiple) {
                    changeItemVisibility(false, closeItem!!)
                }
                changeItemVisibility(false, newBlockOrSampleItem!!)
                return true // Return true to expand action view
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                if (adapter.isBlockSelectionMultiple) {
                    changeItemVisibility(true, closeItem!!)
                }
                // Multiple selection keeps the new item hidden.
                changeItemVisibility(!adapter.isBlockSelectionMultiple, newBlockOrSampleItem!!)
                return true // Return true to collapse action view
            }
        })

        // The when yields each handler's true, so only the listed ids count as handled; any other
        // id returns false.
        binding.blocksListToolbar.setOnMenuItemClickListener { item ->
            // Handle item selection
            when (item.itemId) {
                R.id.action_close_selection -> {
                    handleCloseSelection()
                }
                R.id.action_selection_multiple -> {
                    handleSelectMultiple()
                }
                R.id.action_new_block_or_sample_selection_menu -> {
                    showNewBlockView()
                }
                else -> false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each !! requires the host to have filled these HomeViewModel fields before this view is
        // created.
        mFirebaseAnalytics = homeVm.mFirebaseAnalytics!!
        systemService = homeVm.systemsService!!
        componentName = homeVm.componentName!!
        supportFragmentManager = homeVm.supportFragmentManager!!
        // Must follow the assignments above, because setupToolbar reads systemService and
        // componentName.
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        Timber.i("BlocksListFragment onResume")
        // Reloads with the current query every time the fragment resumes, so the list picks up
        // changes made while it was away.
        onThingsLoaded(vm.getBlocks(realm, currentSearchQuery))
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen drops any multiple selection and restores the normal toolbar.
        if (adapter.isBlockSelectionMultiple) {
            handleCloseSelection()
        }
    }

    // The Realm is opened with the fragment, so it is closed with it.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves the submit to SearchView's default handling; filtering already
        // happens on each text change.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Each keystroke reloads; clearing the box stores an empty string, not null, so the search
        // message stays in use.
        currentSearchQuery = newText
        onThingsLoaded(vm.getBlocks(realm, currentSearchQuery))
        return false
    }

    private fun onThingsLoaded(things: List<Thing>) {
        // Example: with no blocks and nothing typed, no_things_set is shown; after typing "x" and
        // then clearing it, the query is "" rather than null, so no_things is shown instead.
        if (things.isEmpty()) {
            val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
            if (currentSearchQuery != null) {
                binding.placeholderText.text =
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.no_things),
                        farm.thingNamePlural.lowercase(Locale.getDefault())
                    )
            } else {
                binding.placeholderText.text =
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.no_things_set),
                        farm.thingNamePlural.lowercase(Locale.getDefault())
                    )
            }
            binding.placeholder.visibility = View.VISIBLE
        } else {
            binding.placeholder.visibility = View.GONE
        }

        // Set even when empty, so rows from an earlier result are cleared.
        adapter.setData(things)
        binding.recyclerView.invalidate()
    }

    override fun onBlockSelected() {
        // The button's badge mirrors the selection size, and the button is hidden when nothing is
        // selected.
        binding.addActivityForMultipleBlocksBtn.count = adapter.selectedList.size
        if (adapter.selectedList.isEmpty()) {
            binding.addActivityForMultipleBlocksBtn.hide()
        } else {
            binding.addActivityForMultipleBlocksBtn.show()
        }
    }

    override fun onBlockClicked(block: Thing) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-single")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Select single thing")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

        val intent = Intent(context, SingleThingActivity::class.java)
        intent.putExtra("thingID", block.id)
        startActivity(intent)
        // Runs after startActivity, so the tapped block is marked while the detail screen opens.
        adapter.setSelected(block)
    }

    override fun onBlockLongClicked() {
        handleSelectMultiple()
    }

    private fun handleCloseSelection(): Boolean {
        // Puts the toolbar back in its normal state: search, select-multiple and new-block are
        // shown, and close is hidden.
        changeItemVisibility(true, searchItem!!, selectionMultipleItem!!)
        changeItemVisibility(false, closeItem!!)
        changeItemVisibility(true, newBlockOrSampleItem!!)

        //reset
        adapter.selectedList = ArrayList()
        adapter.setSelectionMultiple(false)
        // Every row is rebound, so each one redraws in the new mode.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)

        //hide add activity btn for multiple selection
        binding.addActivityForMultipleBlocksBtn.hide()
        return true
    }

    private fun handleSelectMultiple(): Boolean {
        changeItemVisibility(false, selectionMultipleItem!!)
        changeItemVisibility(true, closeItem!!)
        changeItemVisibility(false, newBlockOrSampleItem!!)
        // Matches the expand listener: close stays hidden while the search view is open.
        if (searchItem!!.isActionViewExpanded) {
            changeItemVisibility(false, closeItem!!)
        }
        // Each multiple-selection session starts from an empty list.
        adapter.selectedList = ArrayList()

        adapter.setSelectionMultiple(true)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        return true
    }

    private fun showNewBlockView(): Boolean {
        Timber.i("New block clicked")
        val newBlockFragment = NewBlockFragment()
        // The dialog is shown on this fragment's child fragment manager.
        newBlockFragment.show(childFragmentManager, newBlockFragment.tag)
        return true
    }

    override fun onNewBlockSaved(newBlockId: Int) {
        // The !! requires the saved id to be readable through this fragment's Realm.
        val block = realm.where(Thing::class.java).equalTo("id", newBlockId).findFirst()!!
        Timber.i("onNewBlockSaved with %s", block.name)
        // Reloads without a filter so the new block can appear, but currentSearchQuery keeps its
        // value, then opens the block as if it had been tapped.
        onThingsLoaded(vm.getBlocks(realm, null))
        onBlockClicked(block)
    }

    private fun onAddActivityForMultipleBlocksBtnClicked() {
        // The ids go into an IntArray, in the order of the selected list, for the "thingIDList"
        // extra.
        val selectedIds = adapter.selectedList.map { it.id }.toIntArray()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-multiple")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Select multiple things")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

        val intent = Intent(context, AddActivityListActivity::class.java)
        intent.putExtra("thingIDList", selectedIds)
        startActivity(intent)
    }

    /**
     * Applies the same visibility to any number of menu items.
     */
    private fun changeItemVisibility(visible: Boolean, vararg items: MenuItem) {
        for (item in items) {
            item.isVisible = visible
        }
    }

    /**
     * Called from outside this class when its tab is reselected; it jumps the list back to the
     * first row.
     */
    fun onTabReselected() {
        binding.recyclerView.scrollToPosition(0)
    }
}
