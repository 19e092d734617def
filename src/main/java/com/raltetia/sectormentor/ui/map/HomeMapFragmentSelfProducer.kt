/*
 * Always returns the fragment it was built with.
 */
package com.raltetia.sectormentor.ui.map

import androidx.fragment.app.Fragment

public class HomeMapFragmentSelfProducer(public val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
