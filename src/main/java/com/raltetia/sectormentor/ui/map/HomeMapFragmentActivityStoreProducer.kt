/*
 * Yields the host activity's view-model store, so view models obtained through it are scoped to
 * the activity, not the fragment.
 */
package com.raltetia.sectormentor.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

public class HomeMapFragmentActivityStoreProducer(public val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
