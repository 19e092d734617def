/*
 * Reports a newly saved sample to its listener by integer id.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

interface NewSampleCallback {
    fun onNewSampleSaved(newSampleId: Int)
}
