/*
 * Callbacks the samples adapter uses to report clicks, long clicks and multiple-selection changes.
 */
package com.raltetia.sectormentor.ui.samples_list

import com.raltetia.sectormentor.model.realm.Thing

interface SamplesListAdapterListener {
    fun onSampleClicked(sample: Thing, newSampleCreated: Boolean)
    fun onSampleLongClicked()
    fun onSampleSelected()
}
