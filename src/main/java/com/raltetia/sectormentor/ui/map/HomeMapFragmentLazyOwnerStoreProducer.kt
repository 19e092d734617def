/*
 * Returns the view-model store of a lazily resolved owner; the owner is resolved on first invoke
 * and Lazy keeps it afterwards.
 */
package com.raltetia.sectormentor.ui.map

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

public class HomeMapFragmentLazyOwnerStoreProducer(
    public val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
