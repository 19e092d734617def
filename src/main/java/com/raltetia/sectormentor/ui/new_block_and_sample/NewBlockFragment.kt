/*
 * A bottom sheet asks for a new block name, checks it through NewBlockViewModel, saves it to Realm
 * and reports the new ID to the parent fragment. onCreate binds the parent as the callback.
 * onCreateView opens a Realm instance that onDestroyView closes. A save click reads the trimmed
 * name, validates it against the active farm, then saves, notifies and dismisses. If validation
 * fails, the error stays on the input field and the sheet stays open.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.FragmentNewBlockOrSampleBinding
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import timber.log.Timber
import java.util.Locale

class NewBlockFragment: BottomSheetDialogFragment() {
    private val vm: NewBlockViewModel by viewModels()
    private var _binding: FragmentNewBlockOrSampleBinding? = null
    private val binding get() = _binding!!
    private lateinit var realm: Realm
    private lateinit var dataStore: DataStoreManager
    private lateinit var newBlockSavedCallback: NewBlockCallback


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataStore = DataStoreManager(requireContext())
        // The parent fragment must implement NewBlockCallback, or creation fails with
        // ClassCastException. A parentFragment exists only when this sheet is added through a
        // fragment's child fragment manager.
        when (parentFragment) {
            is NewBlockCallback -> {
                newBlockSavedCallback = parentFragment as NewBlockCallback

            } else -> {
                throw ClassCastException("$parentFragment must implement NewBlockCallback")
            }
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogInputStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The Realm instance lives as long as the view and is closed in onDestroyView. The save
        // click must therefore run only while the view exists.
        realm = Realm.getDefaultInstance()
        _binding = FragmentNewBlockOrSampleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set title
        val blockName = Utils.getActiveFarm(realm, dataStore.activeFarmId).thingNameSingular?: getString(R.string.block)
        binding.nameInput.hint = String.format(getString(R.string.new_block_fragment_title), blockName.lowercase(Locale.getDefault()))

        binding.saveButton.setOnClickListener { saveButtonClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    private fun saveButtonClicked() {
        Timber.i("Save button clicked")

        val blockName = binding.nameEditText.text.toString().trim()
        val farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)

        // Validate name
        val validationError = vm.validateNewBlockName(requireContext(), realm, farm, blockName)
        // Setting a null error clears a message left by an earlier failed attempt.
        binding.nameInput.error = validationError

        if (validationError == null) {
            // Save to Realm
            val newBlockId = vm.saveNewBlock(realm, farm, blockName)

            // saveNewBlock returns null when no uploaded-false block ID is found. The sheet still
            // dismisses, but the parent is not notified.
            if (newBlockId != null) {
                newBlockSavedCallback.onNewBlockSaved(newBlockId)
            }

            dismiss()
        }
    }
}
