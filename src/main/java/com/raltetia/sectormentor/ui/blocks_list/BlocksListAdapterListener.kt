/*
 * Callbacks that BlocksListAdapter sends for clicks, long presses and multi-select toggles.
 */
package com.raltetia.sectormentor.ui.blocks_list

import com.raltetia.sectormentor.model.realm.Thing

interface BlocksListAdapterListener {
    fun onBlockClicked(block: Thing)
    fun onBlockLongClicked()
    fun onBlockSelected()
}
