/*
 * Lets the user edit one thing's description in a text field. onCreate takes the thing id from the
 * launch extra, or from saved state after recreation, and stores it in the view model, which reads
 * and writes the thing through the activity's realm. save writes the text only if it differs from
 * the stored description, logs an analytics event in that case, and then finishes.
 */
package com.raltetia.sectormentor.ui.thing_description

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.databinding.ActivityThingDescriptionBinding
import com.raltetia.sectormentor.ui.BaseActivity
import timber.log.Timber

class ThingDescriptionActivity : BaseActivity() {
    private lateinit var binding: ActivityThingDescriptionBinding
    private val vm: ThingDescriptionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityThingDescriptionBinding.inflate(layoutInflater)

        // On recreation only the id is restored here; the field is filled from the stored
        // description only on first launch.
        if (savedInstanceState != null) {
            Timber.i("Restoring ThingDescriptionActivity from savedInstanceState.")
            vm.thingId = savedInstanceState.getInt("thingID")
        } else {
            vm.thingId = intent.extras?.getInt("thingID")
            binding.descriptionInput.setText(vm.getThing(this.realm).description)
        }
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = vm.getThing(this.realm).name
        binding.saveButton.setOnClickListener { save() }

        binding.descriptionInput.requestFocus()
        // Puts the cursor after the last character; empty or null text gives position 0.
        binding.descriptionInput.setSelection(binding.descriptionInput.text?.length ?: 0)
    }

    override fun onResume() {
        super.onResume()
        Timber.i("ThingDescriptionActivity displayed")
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Stores the id under the same key that onCreate reads back.
        outState.putInt("thingID", vm.thingId!!)
        super.onSaveInstanceState(outState)
    }

    fun save() {
        val descriptionInput = binding.descriptionInput.text.toString()
        if (descriptionInput != vm.getThing(this.realm).description) {
            vm.saveDescription(this.realm, descriptionInput)

            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-update-thing-description")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Update thing description")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        }
        // RESULT_OK is set even when nothing changed, so the caller gets true either way.
        setResult(AppCompatActivity.RESULT_OK)
        finish()
    }
}
