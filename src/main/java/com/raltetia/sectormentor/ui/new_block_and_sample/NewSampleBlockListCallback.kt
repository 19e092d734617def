/*
 * Lets the host open sample naming for a Thing, or block naming.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import com.raltetia.sectormentor.model.realm.Thing

interface NewSampleBlockListCallback {
    fun showNewSampleNameFragment(thing: Thing)
    fun showNewBlockNameFragment()
}
