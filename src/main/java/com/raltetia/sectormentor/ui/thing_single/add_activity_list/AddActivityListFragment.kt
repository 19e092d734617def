/*
 * Shows the activity types for the thing held by the hosting SingleThingActivity as a vertical
 * list with a recent section, and reports a tapped type back to that activity. onViewCreated
 * copies the thing id, the general category label and the active farm id into this fragment's own
 * view model, then builds the adapter that queries through it. One Realm instance lives as long as
 * the fragment, is shared by the adapter and every query here, and is closed in onDestroy.
 * onResume reloads the lists on each return to the screen.
 */
package com.raltetia.sectormentor.ui.thing_single.add_activity_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentAddActivityListBinding
import com.raltetia.sectormentor.ui.activity_list.AddActivityListViewModel
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingViewModel
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.Locale
import timber.log.Timber
import kotlin.jvm.JvmStatic

/**
 * Creates a list of activity types that a user can select to add to the given blocks
 */
class AddActivityListFragment : Fragment(), AddActivityListClickListener {

    private val vm: AddActivityListViewModel by viewModels()
    private val singleThingVm: SingleThingViewModel by activityViewModels()

    private lateinit var binding: FragmentAddActivityListBinding
    private lateinit var listener: SingleThingActivity
    private lateinit var adapter: AddActivityListAdapter
    /**
     * Opened when the fragment object is built, before any view exists, so it lasts across view
     * re-creation.
     */
    private val realm = Realm.getDefaultInstance()
    private lateinit var dataStore: DataStoreManager

    companion object {
        @JvmStatic
        fun newInstance() = AddActivityListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAddActivityListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dataStore = DataStoreManager(requireContext())
        // The cast throws if the fragment is hosted by any other activity.
        listener = (activity as SingleThingActivity)

        // These must be set before setupAdapter, since its queries go through vm.
        vm.thingId = singleThingVm.thingId
        vm.generalCategoryName = getString(R.string.general_category_name)
        vm.farmId = dataStore.getActiveFarmId()

        setupAdapter()
    }

    override fun onResume() {
        super.onResume()
        updateAdapter()
        Timber.i("AddActivityListFragment displayed")
    }

    // The Realm is opened with the fragment, which may outlive its view.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    private fun setupAdapter() {
        adapter = AddActivityListAdapter(requireContext(),vm,realm,dataStore,vm.getThingType(realm),this)
        binding.addActivityList.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        binding.addActivityList.adapter = adapter

        // what type of object will this observation be recorded on
        val thingType = vm.getThingType(realm)
        val activeFarm = Utils.getActiveFarm(realm, dataStore.getActiveFarmId())

        // Only "THING" fills blockTitle; every other type fills sampleTitle. Either way the farm's
        // singular name is lowercased into the subtitle and throws if null.
        if (thingType == "THING"){
            adapter.blockTitle = String.format(Locale.getDefault(),getString(R.string.select_activity_subtitle), activeFarm.thingNameSingular!!.lowercase())
        }else{
            adapter.sampleTitle = String.format(Locale.getDefault(),getString(R.string.select_activity_subtitle), activeFarm.sampleNameSingular!!.lowercase())
        }
        adapter.recentTitle = getString(R.string.recent_subtitle)

        updateAdapter()
    }

    override fun onActivityTypeClicked(activityTypeId: Int) {
        // The single thing id is wrapped in a one-element array; thingId must be non-null here.
        listener.addActivityClicked(intArrayOf(vm.thingId!!),activityTypeId)
    }

    private fun updateAdapter(){
        val recentActivityTypes = vm.getRecentActivityTypes(realm,vm.getThingType(realm))
        val activityTypes  = vm.getActivityTypeCategories(realm)

        // setData is positional: a "THING" passes categories second, while other types pass null
        // there and categories third.
        if(vm.getThingType(realm) == "THING") {
            adapter.setData(
                recentActivityTypes,
                activityTypes
            )
        } else{
            adapter.setData(
                recentActivityTypes,
                null,
                activityTypes
            )
        }
    }
}
