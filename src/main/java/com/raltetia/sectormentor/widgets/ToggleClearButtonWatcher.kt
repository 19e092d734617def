/*
 * Changes a clear button's visibility from the field's text after each edit. Only afterTextChanged
 * does anything; the other two callbacks are empty. Until the first edit, the button keeps
 * whatever visibility the layout gave it.
 */
package com.raltetia.sectormentor.widgets

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * Shows clearButton while the watched field has text and hides it when the field is empty. The
 * button keeps its space while hidden, so the field does not change width as the user types.
 */
class ToggleClearButtonWatcher(private val clearButton: View) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as empty.
        clearButton.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
