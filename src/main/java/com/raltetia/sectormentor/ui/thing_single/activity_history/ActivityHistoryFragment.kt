/*
 * Shows the activity history of one thing as a list, reading from a Realm instance opened when the
 * fragment is constructed. The thing id comes from the SingleThingViewModel shared with the host
 * activity, and ActivityHistoryViewModel turns that id into ActivityWithName rows. onCreateView
 * loads the rows and builds the adapter, the layout manager and the bottom-padding decoration.
 * onResume queries again and hands the rows to the existing adapter, so onCreateView has to run
 * first. The adapter gets this fragment as its listener, and onItemClicked passes the clicked row
 * on to the host activity.
 */
package com.raltetia.sectormentor.ui.thing_single.activity_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltetia.sectormentor.databinding.FragmentThingActivitiesBinding
import com.raltetia.sectormentor.model.lists.ActivityWithName
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingViewModel
import com.raltetia.sectormentor.utils.Utils
import com.raltetia.sectormentor.widgets.itemdecoration.PaddingBottomItemDecoration
import io.realm.Realm
import timber.log.Timber

class ActivityHistoryFragment : Fragment() {

    /**
     * Scoped to the host activity, so thingId is whatever the host stored there.
     */
    private val singleThingVm: SingleThingViewModel by activityViewModels()
    private val vm: ActivityHistoryViewModel by viewModels()
    private lateinit var binding: FragmentThingActivitiesBinding
    private lateinit var adapter: ActivityHistoryAdapter
    private lateinit var listener: SingleThingActivity
    private val realm = Realm.getDefaultInstance()

    companion object {
        @JvmStatic
        fun newInstance(): ActivityHistoryFragment {
            return ActivityHistoryFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThingActivitiesBinding.inflate(layoutInflater)
        val view: View = binding.root
        // This cast throws if the fragment is placed in any activity other than
        // SingleThingActivity.
        listener = activity as SingleThingActivity
        // This call assigns the lateinit adapter, which onResume relies on later.
        onActivitiesLoaded(vm.getActivities(realm, singleThingVm.thingId))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Querying again on resume makes edits made elsewhere in the host show when the user
        // returns.
        val activities = vm.getActivities(realm, singleThingVm.thingId)
        binding.placeholder.visibility = if (activities.isEmpty()) View.VISIBLE else View.GONE
        adapter.updateData(activities)
        Timber.i("ActivityHistoryFragment displayed")
    }

    // The Realm is opened with the fragment, which may outlive its view.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Each call creates a new adapter and reattaches it, replacing any list state.
     */
    private fun onActivitiesLoaded(activities: List<ActivityWithName>) {
        if (activities.isEmpty()) {
            binding.placeholder.visibility = View.VISIBLE
        } else {
            binding.placeholder.visibility = View.GONE
        }
        adapter = ActivityHistoryAdapter()
        adapter.listener = this
        adapter.context = requireContext()
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.activityHistoryRecyclerView.layoutManager = linearLayoutManager
        binding.activityHistoryRecyclerView.adapter = adapter
        adapter.data = activities
        adapter.notifyDataSetChanged()
        // Only the first decoration is removed before one is added at index 0, so repeated calls
        // keep a single padding decoration.
        if (binding.activityHistoryRecyclerView?.itemDecorationCount!! > 0) {
            val decoration = binding.activityHistoryRecyclerView?.getItemDecorationAt(0)
            binding.activityHistoryRecyclerView?.removeItemDecoration(decoration!!)
        }
        binding.activityHistoryRecyclerView?.addItemDecoration(
            PaddingBottomItemDecoration(
                Utils.pxFromDp(requireActivity(), 54f).toInt(),
                activities.size
            ),
            0
        )
        binding.activityHistoryRecyclerView.invalidateItemDecorations()
    }

    /**
     * Called through the adapter's listener when a row is tapped.
     */
    fun onItemClicked(activityWithName: ActivityWithName) {
        listener.editActivityClicked(activityWithName)
    }
}
