/*
 * Shows a bottom sheet where the user names a new sample under a sector, and saves it once the
 * name passes validation. The parent fragment must implement NewSampleCallback, which receives the
 * new id. A Realm is opened in onCreateView and closed in onDestroyView. The sector lookup and the
 * save handler both use that Realm, so they only work while the view exists.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentNewBlockOrSampleBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import io.realm.kotlin.where
import timber.log.Timber
import java.util.Locale

class NewSampleFragment : BottomSheetDialogFragment() {
    private val vm by viewModels<NewSampleViewModel>()

    private var sectorId: Int? = null

    private lateinit var realm: Realm
    private var _binding: FragmentNewBlockOrSampleBinding? = null
    private val binding get() = _binding!!
    private lateinit var newSampleCallback: NewSampleCallback
    private lateinit var dataStore: DataStoreManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataStore = DataStoreManager(requireContext())
        // Checked here so that a wrong host fails as soon as the sheet is created, not on save.
        if (parentFragment is NewSampleCallback) {
            newSampleCallback = parentFragment as NewSampleCallback
        } else {
            throw ClassCastException("$parentFragment must implement NewSampleCallback")
        }
        this.setStyle(STYLE_NORMAL, R.style.BottomSheetDialogInputStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Opened once per view; every query in this fragment runs on this instance.
        realm = Realm.getDefaultInstance()
        _binding = FragmentNewBlockOrSampleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so sectorId is null only when there is no
        // arguments bundle at all.
        sectorId = arguments?.getInt("blockId")
        if (sectorId == null) throw RuntimeException("No sector id passed to new sample fragment.")

        // The sector supplies the title and the duplicate-name check on save. An id that matches
        // no Thing ends the screen with an exception.
        val sector = realm.where<Thing>().equalTo("id", sectorId).findFirst()
        if (sector == null) throw RuntimeException(
            String.format(
                "Sector id %d does not belong to any sector",
                sectorId
            )
        )

        binding.title.visibility = View.VISIBLE
        binding.title.text = sector.name

        // Uses the farm's own singular word for a sample when one is set, otherwise the generic
        // string, lowercased for the hint.
        val sampleNameSingular =
            Utils.getActiveFarm(realm, dataStore.activeFarmId).sampleNameSingular.let {
                if (it == null) getString(R.string.sample)
                else it
            }.lowercase(Locale.getDefault())

        binding.nameInput.hint =
            String.format(getString(R.string.new_block_fragment_title), sampleNameSingular)
        binding.nameInput.helperText =
            getString(R.string.new_sample_help_text_sectormentor)

        binding.saveButton.setOnClickListener { saveButtonClicked(sector) }
    }

    private fun saveButtonClicked(sector: Thing) {
        Timber.i("Save button clicked")

        val sampleName = binding.nameEditText.text.toString().trim()
        val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)

        val validationError =
            vm.validateNewSampleName(requireContext(), realm, farm, sampleName, sector)
        // Assigning null clears any earlier error once the name is valid.
        binding.nameInput.error = validationError
        if (validationError == null) {
            // The callback fires only when the save returns an id. Once the name is valid, the
            // sheet is dismissed either way.
            val newSampleId = sectorId?.let { vm.saveNewSample(realm, farm, sampleName, it) }
            newSampleId?.let { newSampleCallback.onNewSampleSaved(it) }
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }
}
