/*
 * Runs the NFC scan screen: while it is resumed the activity is the reader callback, and each
 * discovered tag ID is turned into a lowercase hex string by ScanViewModel. In write mode that
 * string goes back to the caller as the activity result; in read mode it is used to look up a
 * Thing, which opens SingleThingActivity or shows an error dialog. The scan mode comes from the
 * launch intent or from saved state. The view model's farm id is set in onCreate before any lookup
 * can run. Reader mode is enabled in onResume and disabled in onPause.
 */
package com.raltetia.sectormentor.ui.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle

import androidx.activity.viewModels
import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityScanBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.AnimationUtil
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils

import timber.log.Timber

class ScanActivity : BaseActivity(), NfcAdapter.ReaderCallback {

    private val vm: ScanViewModel by viewModels()
    private lateinit var binding: ActivityScanBinding
    private var scanMode = 0

    /**
     * Caches whether Espresso is on the classpath; null means the check has not run yet.
     */
    companion object {
        private var isRunningTest: Boolean? = null

        @Synchronized
        fun isRunningTest(): Boolean? {
            return isRunningTest
        }

        fun setRunningTest(b: Boolean?) {
            isRunningTest = b
        }

        /**
         * The first call probes for the Espresso class by reflection and stores the result, so
         * later calls return the cached value without probing again.
         */
        fun getIsRunningTest(): Boolean? {
            if (isRunningTest() == null) {
                var test = false
                try {
                    Class.forName("androidx.test.espresso.Espresso")
                    test = true
                } catch (ignored: ClassNotFoundException) {
                }
                setRunningTest(test)
            }

            return isRunningTest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        disableNFC = false

        setContentView(binding.root)
        // farmId is a notNull delegate, so it must be assigned here before getThing reads it, or
        // that read throws.
        vm.farmId = dataStore.activeFarmId

        // Saved state takes precedence, so a recreated activity keeps the mode it was launched
        // with rather than rereading the intent.
        scanMode = if (savedInstanceState != null) {
            Timber.i("Restoring ScanActivity from savedInstanceState.")
            savedInstanceState.getInt("scanMode")
        } else {
            intent.extras!!.getInt("scanMode")
        }

        Timber.i("Starting scan activity in mode %d", scanMode)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.scanProgress.setTextTypeface(
            Typeface.createFromAsset(assets, "Roboto-Black.ttf")
        )
    }

    override fun onResume() {
        // Three display states: no adapter (not compatible), adapter present but off, and adapter
        // on. Reader mode is still requested when the adapter is off.
        nfcAdapter?.let { nfc ->
            if (!nfc.isEnabled) {
                binding.scanProgress.setText(getString(R.string.nfc_disable))
                binding.scanProgress.setFillCircleColor(
                    ContextCompat.getColor(
                        this,
                        android.R.color.holo_red_light
                    )
                )
                binding.scanProgress.stopSpinning()
                AnimationUtil.shakeLong(this, binding.scanProgress)
            } else {
                binding.scanProgress.setText(getString(R.string.nfc_enable))
                binding.scanProgress.setFillCircleColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )
                binding.scanProgress.spin()
            }
            // Reader mode sends tags to onTagDiscovered while this activity is in the foreground.
            // The flags poll only NFC-A tags and skip the NDEF check, because only the tag ID is
            // used.
            nfc.enableReaderMode(
                this,
                this,
                NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NFC_A,
                null
            )
        } ?: run {
            Timber.w("Phone not NFC compatible")
            binding.scanProgress.setText(getString(R.string.nfc_not_compatible))
            binding.scanProgress.setAutoTextSize(true)
            binding.scanProgress.setFillCircleColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.holo_red_light
                )
            )
            binding.scanProgress.stopSpinning()
            AnimationUtil.shakeLong(this, binding.scanProgress)
        }

        // Stop the progress animation for espresso.
        if (getIsRunningTest() == true) {
            binding.scanProgress.stopSpinning()
        }
        super.onResume()
        Timber.i("ScanActivity displayed")
    }

    override fun onPause() {
        super.onPause()
        binding.scanProgress.stopSpinning()
        // Pairs with enableReaderMode in onResume, so tags are not delivered to this activity
        // while it is paused.
        nfcAdapter?.disableReaderMode(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored so onCreate can restore the mode after recreation.
        outState.putInt("scanMode", scanMode)
        super.onSaveInstanceState(outState)
    }

    /**
     * This callback is not invoked on the main thread, so the handling is posted to the UI thread,
     * where the views, dialogs and the activity's realm are used.
     */
    override fun onTagDiscovered(tag: Tag) {
        Timber.i("Discovered a tag")
        runOnUiThread {
            onTagScanned(vm.getTagId(tag.id))
        }
    }

    private fun onTagScanned(tagUUID: String) {
        val bundle = Bundle()
        // An analytics event is logged for every scan, before the mode is checked.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-scan-tag")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Scan tag")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        Timber.i("Scanned tag with uuid: %s", tagUUID)

        // A mode matching neither constant does nothing, and the scan screen stays open.
        when (scanMode) {
            Constants.SCAN_MODE_WRITE_TAG -> {
                val data = Intent()
                // The key must match the one read in LaunchScanActivity.parseResult.
                data.putExtra("tagUUID", tagUUID)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

            Constants.SCAN_MODE_READ_TAG -> {
                // The Realm query runs synchronously on the UI thread.
                onThingLoaded(vm.getThing(realm, tagUUID))
            }
        }
    }

    private fun onThingLoaded(thing: Thing?) {
        // If a Thing is found, its id is passed to SingleThingActivity. If not, an error dialog is
        // shown and scanning continues on this screen.
        thing?.let {
            startActivity(Intent(this, SingleThingActivity::class.java).apply {
                putExtra("thingID", thing.id)
            })
        } ?: run {
            Utils.createErrorDialog(this, "", getString(R.string.not_found)).show()
        }
    }
}
