/*
 * Sets a normal-weight sans-serif typeface on every radio button of this class. All three
 * constructors delegate to the superclass, and the init block runs after each of them, so views
 * built from code and from XML get the same font.
 */
package com.raltetia.sectormentor.widgets.radiobutton

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * A radio button whose label uses the app's normal weight font, like TextViewRegular.
 */
class AppCompatRadioButtonRegular : AppCompatRadioButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Since this runs after the superclass constructor, it replaces any typeface set there
        // from XML attributes or the style.
        typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    }
}
