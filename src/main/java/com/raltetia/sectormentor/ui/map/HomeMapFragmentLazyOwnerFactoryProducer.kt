/*
 * Picks a view-model factory from the lazily resolved owner when it provides a default one,
 * falling back to the fragment's own default factory.
 */
package com.raltetia.sectormentor.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

public class HomeMapFragmentLazyOwnerFactoryProducer(
    public val fragment: Fragment,
    public val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * The fragment is the fallback because an owner that does not implement
     * HasDefaultViewModelProviderFactory offers no factory.
     */
    override fun invoke(): ViewModelProvider.Factory = ((owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?:
            fragment.defaultViewModelProviderFactory)
}
