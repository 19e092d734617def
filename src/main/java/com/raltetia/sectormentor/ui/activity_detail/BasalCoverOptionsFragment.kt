package com.raltetia.sectormentor.ui.activity_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentBasalCoverOptionsBinding
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.Locale
import timber.log.Timber

// contains a recyclerview
class BasalCoverOptionsFragment : Fragment() {

    private lateinit var binding: FragmentBasalCoverOptionsBinding
    private val vm: ActivityDetailViewModel by activityViewModels()
    /**
     * Opened when the fragment is constructed and closed in onDestroy; every query in this
     * fragment goes through this one instance.
     */
    private val realm = Realm.getDefaultInstance()
    private lateinit var optionsAdapter: BasalCoverOptionsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = FragmentBasalCoverOptionsBinding.inflate(layoutInflater)

        // get a list of all the activity options from the realm db
        val optionsList: List<ActivityTypeOption> = vm.getActivityOptions(realm)
        optionsAdapter = BasalCoverOptionsAdapter(this, vm, optionsList)

        binding.basalCoverOptions.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        val divider = MaterialDividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        // No divider is drawn after the final row.
        divider.isLastItemDecorated = false
        binding.basalCoverOptions.addItemDecoration(divider)

        binding.basalCoverOptions.adapter = optionsAdapter
        binding.basalCoverOptions.itemAnimator = null

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize basalCoverPreviouslySaved
        vm.setBasalCoverPreviouslySaved(realm)

        // set up the initial state
        if (savedInstanceState != null) {
            // If the fragment is being re-created from a previous saved state, recreate the list accordingly
            Timber.i("Restoring BasalCoverOptionsFragment from savedInstanceState.")
            // The map and the total are restored together so the count keeps matching the
            // selection the user had made.
            vm.basalCoverToAdd = savedInstanceState.getSerializable(Constants.ARG_SELECTED_BASAL_COVER) as HashMap<String, Int>
            vm.basalCoverToAddCount.value = savedInstanceState.getInt(Constants.ARG_BASAL_COVER_COUNT)
        } else {
            // clone basalCoverPreviouslySaved because we don't want to modify it
            vm.basalCoverToAdd = vm.basalCoverPreviouslySaved.toMutableMap() as HashMap<String, Int>
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("BasalCoverOptionsFragment displayed")
    }

    // The Realm is opened with the fragment, which may outlive its view.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(Constants.ARG_SELECTED_BASAL_COVER, vm.basalCoverToAdd)
        // The count must be non-null here; a null value throws when state is saved.
        outState.putInt(Constants.ARG_BASAL_COVER_COUNT, vm.basalCoverToAddCount.value!!)
    }


    // increments the option's count and the total count in the vm
    fun incrementBasalCoverOption(option: String) {
        // The option must already be a key in basalCoverToAdd, since getValue throws otherwise. A
        // null total stays null.
        vm.basalCoverToAdd[option] = vm.basalCoverToAdd.getValue(option) + 1
        vm.basalCoverToAddCount.value = (vm.basalCoverToAddCount.value?.plus(1))
    }

    // decrements the option's count and the total count in the vm, but never below the already saved count
    fun decrementBasalCoverOption(option: String) {
        // Counts already saved cannot be taken away here. With 2 saved and 3 selected, one
        // decrement is allowed and the next shows the warning. Both maps must contain the option.
        if (vm.basalCoverToAdd[option]!! > vm.basalCoverPreviouslySaved[option]!!) {
            vm.basalCoverToAdd[option] = vm.basalCoverToAdd.getValue(option) - 1
            vm.basalCoverToAddCount.value = (vm.basalCoverToAddCount.value?.minus(1))
        } else {
            Utils.createErrorDialog(
                requireContext(),
                "",
                String.format(
                    Locale.getDefault(),
                    getString(R.string.basal_cover_activities_already_saved_warning),
                    vm.basalCoverPreviouslySaved[option]
                )
            ).show()
        }
    }

}
