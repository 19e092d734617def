/*
 * Lets a list adapter of farms match rows by id and redraw a row only when its name changed; a
 * change in other Farm fields causes no update.
 */
package com.raltetia.sectormentor.ui.select_farm

import androidx.recyclerview.widget.DiffUtil
import com.raltetia.sectormentor.model.realm.Farm

/**
 * Farms are the same item when their ids match, and show the same content when their names
 * match (the name is all a row shows).
 */
object FarmDiffCallback : DiffUtil.ItemCallback<Farm>() {
    override fun areItemsTheSame(oldItem: Farm, newItem: Farm): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Farm, newItem: Farm): Boolean {
        return oldItem.name == newItem.name
    }
}
