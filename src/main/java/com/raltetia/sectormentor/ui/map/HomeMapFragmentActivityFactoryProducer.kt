/*
 * Hands out the host activity's default view-model factory; requireActivity throws if the fragment
 * is not attached.
 */
package com.raltetia.sectormentor.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

public class HomeMapFragmentActivityFactoryProducer(public val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
}
