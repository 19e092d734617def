/*
 * Shared base for the app's activities. It gives each activity a DataStoreManager, its own Realm
 * instance, Firebase Analytics and the device NFC adapter, and ties them to the lifecycle. It also
 * dismisses the soft keyboard when the user taps outside a focused text field. The Realm is opened
 * in onCreate, reopened in onResume if it was closed, and closed in onDestroy. While disableNFC is
 * true, reader mode is enabled in onResume and disabled in onPause.
 */
package com.raltetia.sectormentor.ui

import android.graphics.Rect
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.utils.DataStoreManager

import io.realm.Realm

open class BaseActivity : AppCompatActivity() {
    lateinit var dataStore: DataStoreManager
    protected lateinit var realm: Realm
    /**
     * While true, reader mode is switched on between onResume and onPause; a subclass that sets it
     * to false skips both calls.
     */
    protected var disableNFC = true

    protected var nfcAdapter: NfcAdapter? = null
    protected lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataStore = DataStoreManager(this)
        realm = Realm.getDefaultInstance()
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onResume() {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        if (nfcAdapter != null && disableNFC) {
            nfcAdapter?.enableReaderMode(
                this, null,
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null
            )
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (nfcAdapter != null && disableNFC) {
            nfcAdapter?.disableReaderMode(this)
        }
    }

    override fun onDestroy() {
        if (!realm.isClosed) {
            realm.close()
        }
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && isKeyboardVisible()) {
            currentFocus?.let { focusedView ->
                if (focusedView is EditText) {
                    val outRect = Rect()
                    focusedView.getGlobalVisibleRect(outRect)
                    // A tap inside the focused field leaves both the focus and the keyboard as
                    // they are, and in every case the event is still passed on to the normal
                    // dispatch.
                    if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        focusedView.clearFocus()
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isKeyboardVisible(): Boolean {
        val rootInsets = ViewCompat.getRootWindowInsets(window.decorView)
        return rootInsets?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every menu item is reported as handled, so the default menu handling is never reached
        // unless a subclass overrides this method.
        return true
    }
}
