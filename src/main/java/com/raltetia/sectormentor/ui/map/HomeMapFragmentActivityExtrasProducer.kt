/*
 * Supplies view-model creation extras, preferring the caller's producer and otherwise the host
 * activity's defaults, which needs an attached fragment.
 */
package com.raltetia.sectormentor.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

public class HomeMapFragmentActivityExtrasProducer(
    public val extrasProducer: (() -> CreationExtras)?,
    public val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
            fragment.requireActivity().defaultViewModelCreationExtras
}
