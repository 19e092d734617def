/*
 * Rewrites NFC-A tags so their NDEF content is one text record holding the tag's own hardware id
 * as lowercase hex. Reader mode is switched on in onResume and off in onPause, and each tag
 * reaches onTagDiscovered. That method builds the message with createTextMessage and reads the
 * current text with getTagText. It then formats or rewrites the tag only when that text differs
 * from the id. Progress-view changes and the final snackbar or error dialog are posted to the UI
 * thread.
 */
package com.raltetia.sectormentor.ui.tag_compatibility_writer

import android.graphics.Typeface
import android.nfc.FormatException
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityTagCompatibilityWriterBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.AnimationUtil
import com.raltetia.sectormentor.utils.Utils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Locale
import timber.log.Timber

class TagCompatibilityWriterActivity : BaseActivity(), NfcAdapter.ReaderCallback {

    private lateinit var binding: ActivityTagCompatibilityWriterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disableNFC = false

        binding = ActivityTagCompatibilityWriterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Timber.i("Starting tag compatibility writer")

        setupToolbar()
        setupProgress()
    }

    private fun setupProgress() {
        val font = Typeface.createFromAsset(assets, "Roboto-Black.ttf")
        binding.scanProgress.setTextTypeface(font)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        if (nfcAdapter != null) {
            // When NFC is switched off the view turns red and stops spinning, but reader mode is
            // still requested below.
            if (!nfcAdapter!!.isEnabled) {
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
                binding.scanProgress.setFillCircleColor(ContextCompat.getColor(this, R.color.colorAccent))
                binding.scanProgress.spin()
            }

            // Reader mode sends discovered tags straight to onTagDiscovered, and this flag limits
            // it to NFC-A tags. No extras bundle is passed.
            nfcAdapter!!.enableReaderMode(
                this,
                this,
                NfcAdapter.FLAG_READER_NFC_A,
                null
            )
        }

        super.onResume()
        Timber.i("TagCompatibilityWriteActivity displayed")
    }

    override fun onPause() {
        super.onPause()
        binding.scanProgress.stopSpinning()
        // This undoes the enableReaderMode call from onResume, so tags are not delivered while the
        // screen is paused.
        nfcAdapter?.disableReaderMode(this)
    }

    override fun onTagDiscovered(tag: Tag) {
        // Each id byte becomes two hex digits and the result is lowercased. For example, id bytes
        // 04 A1 give "04a1", and this string is what gets written to the tag.
        val tagUUID = byte2HexString(tag.id).lowercase(Locale.getDefault())
        Timber.i("Scanned tag with UUID: %s", tagUUID)

        // The reader callback runs off the main thread, so view changes are posted with
        // runOnUiThread.
        runOnUiThread {
            binding.scanProgress.stopSpinning()
            binding.scanProgress.setText(getString(R.string.converting_to_universal_tag))
        }

        val universalTagMessage = createTextMessage(tagUUID)
        // Every branch sets these two values, and the UI block at the end reads them to pick
        // between the success and the error path.
        var successfullyConverted = false

        var errorMessage: String? = null
        try {
            // Ndef.get returns null for a tag that is not yet NDEF formatted, which sends the tag
            // to the NdefFormatable path below.
            val ndef = Ndef.get(tag)
            if (ndef == null) {
                Timber.i("Tag not formatted for NDEF. Attempting to format tag...")
                val ndefFormatable = NdefFormatable.get(tag)
                if (ndefFormatable == null) {
                    Timber.w("Tag does not support NDEF.")
                    successfullyConverted = false
                    errorMessage = getString(R.string.universal_tag_error_cannot_be_converted)
                } else {
                    try {
                        ndefFormatable.connect()
                        try {
                            // Formatting also writes the message in the same step, so no separate
                            // write follows.
                            ndefFormatable.format(universalTagMessage)
                            successfullyConverted = true
                            Timber.i("Tag converted to universal tag with UUID: %s", tagUUID)
                        } catch (e: TagLostException) {
                            Timber.i("The tag left the field while it was being written")
                            successfullyConverted = false
                            errorMessage = getString(R.string.universal_tag_error_tag_left_field)
                        } catch (e: FormatException) {
                            successfullyConverted = false
                            Timber.e(e, "Tag refused to format for NDEF.")
                            errorMessage = getString(R.string.universal_tag_error_try_again)
                        } catch (e: IOException) {
                            successfullyConverted = false
                            Timber.e(e, "Tag refused to format for NDEF.")
                            errorMessage = getString(R.string.universal_tag_error_try_again)
                        }
                    } catch (e: IOException) {
                        successfullyConverted = false
                        Timber.e(e, "Tag refused to connect")
                        errorMessage = getString(R.string.universal_tag_error_try_again)
                    } finally {
                        // Close runs after success and after every caught failure, including a
                        // failed connect.
                        ndefFormatable.close()
                    }
                }
            } else {
                Timber.i("Tag already formatted for NDEF. Reading contents...")
                // The cached message is the content read when the tag was discovered, so this
                // comparison needs no connect.
                val tagText = getTagText(ndef.cachedNdefMessage)
                // The tag is rewritten only when its first text record is missing or differs from
                // the id. For example, text "04a1" on a tag with id 04 A1 is left as it is.
                if (tagText == null || tagText != tagUUID) {
                    Timber.i("Tag contents {%s} do not match tag UUID", tagText)
                    // This connect is outside the inner try, so a failure here is caught by the
                    // outer catch, and close below does not run.
                    ndef.connect()
                    try {
                        if (!ndef.isWritable) {
                            Timber.w("Tag is not writable")
                            successfullyConverted = false
                            errorMessage = getString(R.string.universal_tag_error_cannot_be_converted)
                        } else if (ndef.maxSize < universalTagMessage!!.toByteArray().size) {
                            Timber.w("Message is too large to be written to tag")
                            successfullyConverted = false
                            errorMessage = getString(R.string.universal_tag_error_cannot_be_converted)
                        } else {
                            ndef.writeNdefMessage(universalTagMessage)
                            successfullyConverted = true
                            Timber.i("Tag converted to universal tag with UUID: %s", tagUUID)
                        }
                    } catch (e: TagLostException) {
                        Timber.i("The tag left the field while it was being written")
                        successfullyConverted = false
                        errorMessage = getString(R.string.universal_tag_error_tag_left_field)
                    } catch (e: FormatException) {
                        Timber.e(e, "Tag write failed.")
                        successfullyConverted = false
                        errorMessage = getString(R.string.universal_tag_error_try_again)
                    } catch (e: IOException) {
                        Timber.e(e, "Tag write failed.")
                        successfullyConverted = false
                        errorMessage = getString(R.string.universal_tag_error_try_again)
                    } finally {
                        ndef.close()
                    }
                } else {
                    Timber.i("Tag already universal. Nothing to do.")
                    successfullyConverted = true
                    errorMessage = null
                }
            }
        } catch (e: IOException) {
            Timber.e(e, "Exception when writing tag for universal compatibility")
            errorMessage = getString(R.string.universal_tag_error_try_again)
        }

        runOnUiThread {
            // The progress view goes back to its waiting state whatever the outcome, ready for the
            // next tag.
            binding.scanProgress.spin()
            binding.scanProgress.setText(getString(R.string.nfc_enable))

            if (successfullyConverted) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-convert-universal-tag")
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Converted universal tag")
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

                Utils.showSuccessSnackbar(
                    this,
                    binding.coordinatorLayout,
                    getString(R.string.universal_tag_converted_success)
                )
            } else {
                val errorDialog = Utils.createErrorDialog(
                    this,
                    getString(R.string.universal_tag_convert_failed_alert_title),
                    errorMessage
                )
                errorDialog.show()
            }
        }
    }

    /**
     * Reads only the first record of the message. A non-text first record, or a null message,
     * gives null.
     */
    private fun getTagText(ndefMessage: NdefMessage?): String? {
        if (ndefMessage != null) {
            val ndefRecord = ndefMessage.records[0]
            if (ndefRecord.tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(
                    ndefRecord.type,
                    NdefRecord.RTD_TEXT
                )
            ) {
                try {
                    // The first payload byte holds the encoding flag and the language code length
                    val payload = ndefMessage.records[0].payload
                    val textEncoding: String
                    // Bit 7 of the status byte picks the encoding, as in the NDEF text record
                    // format: clear means UTF-8.
                    textEncoding = if (payload[0].toInt() and 128 == 0) "UTF-8" else "UTF-16"
                    // The low six bits give the language code length. For a status byte of 2
                    // ("en"), the text starts at offset 3 and runs for payload.size - 3 bytes.
                    val languageCodeLength = payload[0].toInt() and 0x3F
                    return String(
                        payload,
                        languageCodeLength + 1,
                        payload.size - languageCodeLength - 1,
                        Charset.forName(textEncoding)
                    )
                } catch (e: UnsupportedEncodingException) {
                    Timber.e(e, "Unsupported Encoding")
                }
            }
        }

        return null
    }

    /**
     * A null array gives an empty string, and otherwise each byte adds two uppercase hex digits.
     */
    private fun byte2HexString(bytes: ByteArray?): String {
        var hex = ""
        if (bytes == null) {
            return hex
        } else {
            val size = bytes.size
            for (index in 0 until size) {
                val b = bytes[index]
                // Masking with 255 turns a negative byte into 0 to 255 before formatting, so byte
                // 0xA1 (-95) prints as "A1" and not as a sign-extended value.
                val hexString = String.format("%02X", 255 and b.toInt())
                hex = hex + hexString
            }

            return hex
        }
    }

    /**
     * Builds one well-known text record whose payload is a status byte, then the language code,
     * then the text. For "04a1" the payload is 2, 'e', 'n', '0', '4', 'a', '1'.
     */
    private fun createTextMessage(payload: String): NdefMessage? {
        try {
            val lang = "en"
            // Kotlin's toByteArray() with no argument encodes as UTF-8, which matches the status
            // byte below having bit 7 clear.
            val textBytes = payload.toByteArray()
            val langBytes = lang.toByteArray(StandardCharsets.UTF_8)
            val langLength = langBytes.size
            val textLength = textBytes.size
            val payloadStream = ByteArrayOutputStream(1 + langLength + textLength)
            // The low bits hold the language code length, 2 for "en", and bit 7 stays clear to
            // mark UTF-8.
            val status = (langLength and 31).toByte()
            payloadStream.write(status.toInt())
            payloadStream.write(langBytes, 0, langLength)
            payloadStream.write(textBytes, 0, textLength)
            val record =
                NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, ByteArray(0), payloadStream.toByteArray())
            return NdefMessage(arrayOf(record))
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
