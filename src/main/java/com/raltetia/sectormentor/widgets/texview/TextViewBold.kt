/*
 * Gives every instance the bold sans-serif typeface, whichever of the three constructors builds
 * it.
 */
package com.raltetia.sectormentor.widgets.texview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view in the app's bold weight font; everything else (size, colour,
 * style attributes) comes from the layout or the theme as usual.
 */
class TextViewBold : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The init block runs after each constructor's super call, so this replaces any typeface
        // the super constructor took from attributes.
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }
}
