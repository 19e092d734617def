/*
 * Supplies CreationExtras for a ViewModel. It uses the producer's result when both the producer
 * and its result are non-null, and otherwise the activity's default extras.
 */
package com.raltetia.sectormentor.ui.activity_detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasLambda(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
