/*
 * Supplies creation extras for a lazily resolved owner: an explicit producer wins, then the
 * owner's default extras if it offers them, else the empty set.
 */
package com.raltetia.sectormentor.ui.map

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.Lazy
import androidx.lifecycle.ViewModelStoreOwner

public class HomeMapFragmentLazyOwnerExtrasProducer(
    public val extrasProducer: (() -> CreationExtras)?,
    public val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The lazy owner is only read when no explicit producer was given.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
            ((owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?:
            CreationExtras.Empty)
}
