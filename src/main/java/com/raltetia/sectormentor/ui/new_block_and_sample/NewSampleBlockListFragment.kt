/*
 * Shows the active farm's blocks in a bottom sheet and passes the user's choice to the parent
 * fragment. onCreate sets up the data store, copies the active farm id into the view model, and
 * requires the parent to implement NewSampleBlockListCallback. onViewCreated reads the farm's
 * block and sample labels and fills the list from vm.getAllBlocks, using a Realm opened when the
 * fragment is constructed. Tapping a block, or the new-block button, calls the matching callback
 * method and then dismisses the sheet.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentNewSampleBlockListBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.Locale
import timber.log.Timber

class NewSampleBlockListFragment : BottomSheetDialogFragment() {

    private lateinit var sectorsListAdapter: NewSampleBlockListAdapter
    private lateinit var newSampleBlockListCallback: NewSampleBlockListCallback
    private lateinit var dataStore: DataStoreManager
    /**
     * Opened at construction and closed in onDestroyView; the query results given to the adapter
     * are read through this instance.
     */
    private val realm = Realm.getDefaultInstance()
    private val vm: ThingsListViewModel by viewModels()

    private var _binding: FragmentNewSampleBlockListBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataStore = DataStoreManager(requireContext())
        vm.farmId = dataStore.activeFarmId
        // The sheet must be added as a child of a fragment that implements the callback. With no
        // parent the check is false, so creation fails with ClassCastException.
        if (parentFragment is NewSampleBlockListCallback) {
            newSampleBlockListCallback = parentFragment as NewSampleBlockListCallback
        } else {
            throw ClassCastException("$parentFragment must implement NewSampleBlockListCallback")
        }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogInputStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewSampleBlockListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activeFarm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        // Falls back to the generic string resource when the farm has no custom singular name,
        // then lowercases it for use mid-sentence, so "Field" becomes "field".
        val blockName = (activeFarm.thingNameSingular ?: getString(R.string.block)).lowercase(Locale.getDefault())
        val sampleName = (activeFarm.sampleNameSingular ?: getString(R.string.sample)).lowercase(Locale.getDefault())

        // The format receives the block name first and the sample name second.
        binding.title.text = String.format(getString(R.string.new_sample_select_field_title), blockName, sampleName)

        val results = vm.getAllBlocks(realm)
        sectorsListAdapter = NewSampleBlockListAdapter(results, ::onBlockClicked)

        binding.blocksListRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.blocksListRecyclerView.adapter = sectorsListAdapter

        binding.newBlockButton.text = String.format(getString(R.string.new_block_button), blockName)
        binding.newBlockButton.setOnClickListener { newBlockButtonClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    private fun onBlockClicked(block: Thing) {
        // The parent is told about the chosen block before this sheet dismisses itself.
        newSampleBlockListCallback.showNewSampleNameFragment(block)
        dismiss()
    }

    private fun newBlockButtonClicked() {
        Timber.i("New sector button clicked")
        newSampleBlockListCallback.showNewBlockNameFragment()
        dismiss()
    }
}
