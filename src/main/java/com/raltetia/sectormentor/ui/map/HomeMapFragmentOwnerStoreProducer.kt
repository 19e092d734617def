/*
 * Wraps an owner producer and calls it afresh on every invoke, caching nothing.
 */
package com.raltetia.sectormentor.ui.map

import androidx.lifecycle.ViewModelStoreOwner

public class HomeMapFragmentOwnerStoreProducer(
    public val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
