/*
 * Shows the details tab of a single thing: its description and a list of its properties, with an
 * empty-state placeholder. The thing comes from the activity-scoped SingleThingViewModel, and the
 * rows come from this fragment's ThingDetailsViewModel. Both query one Realm instance that lives
 * from construction until onDestroy. The list is rebuilt from Realm in onViewCreated and again in
 * onResume, and taps on the description or a property go to the hosting SingleThingActivity.
 */
package com.raltetia.sectormentor.ui.thing_single.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltetia.sectormentor.databinding.FragmentThingDetailsBinding
import com.raltetia.sectormentor.model.lists.PropertyTypeWithValue
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingViewModel
import io.realm.Realm
import timber.log.Timber

class ThingDetailsFragment : Fragment() {
    private lateinit var binding: FragmentThingDetailsBinding

    private val singleThingVm: SingleThingViewModel by activityViewModels()
    private val vm: ThingDetailsViewModel by viewModels()
    /**
     * Objects read through this instance, including the thing and the adapter's rows, can't be
     * used after onDestroy closes it.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    private lateinit var listener: SingleThingActivity
    private lateinit var adapter: ThingDetailsAdapter

    companion object {
        @JvmStatic
        fun newInstance(): ThingDetailsFragment {
            return ThingDetailsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentThingDetailsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This cast throws if the fragment is hosted by any other activity.
        listener = activity as SingleThingActivity

        binding.description.setOnClickListener {
            listener.editDescriptionClicked()
        }

        this.onPropertiesLoaded(vm.getPropertiesData(realm, singleThingVm.getThing(realm)))
    }

    override fun onResume() {
        super.onResume()

        // On first display this runs right after onViewCreated, so the list is built twice. Later
        // resumes rebuild it from whatever Realm holds then.
        this.onPropertiesLoaded(vm.getPropertiesData(realm, singleThingVm.getThing(realm)))

        Timber.i("ThingDetailsFragment displayed");
    }

    // The Realm is opened with the fragment, which may outlive its view.
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    private fun onPropertiesLoaded(data: List<PropertyTypeWithValue>) {
        // Example: a thing with no matching property rows gives an empty list, which shows the
        // placeholder over an empty RecyclerView.
        if (data.isEmpty()) {
            binding.placeholder.visibility = View.VISIBLE
        } else {
            binding.placeholder.visibility = View.GONE
        }

        // A fresh adapter and layout manager are made on every call, so each reload rebinds the
        // whole list rather than updating rows.
        adapter = ThingDetailsAdapter();
        adapter.data = data
        adapter.listener = listener

        val linearLayoutManager = LinearLayoutManager(context,
            LinearLayoutManager.VERTICAL,
            false)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.invalidate()
        // The description is read again from Realm here, so it is refreshed on every reload along
        // with the properties.
        binding.descriptionValue.text = singleThingVm.getThing(realm).description
    }
}
