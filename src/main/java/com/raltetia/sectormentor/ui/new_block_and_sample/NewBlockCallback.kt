/*
 * Notifies a parent fragment of the ID of a newly saved block.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

interface NewBlockCallback {
    fun onNewBlockSaved(newBlockId: Int)
}
