/*
 * Shows a live Realm collection of Things as a list in which each row displays the Thing's name.
 * Tapping a row's button passes that Thing to adapterOnClick. Automatic updates are enabled, so
 * rows refresh when the Realm results change.
 */
package com.raltetia.sectormentor.ui.new_block_and_sample

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class NewSampleBlockListAdapter(data: OrderedRealmCollection<Thing>, val adapterOnClick: (Thing) -> Unit) :
    RealmRecyclerViewAdapter<Thing, NewSampleBlockListAdapter.BlockViewHolder>(data, true){

    init{
        // Stable IDs come from getItemId, which returns the Thing ID, so IDs must be unique in the
        // collection. Negative local IDs such as -3 still map to distinct longs.
        this.setHasStableIds(true)
    }

    inner class BlockViewHolder(view: View): RecyclerView.ViewHolder(view) {
        lateinit var title: TextView
        lateinit var thingButton: RelativeLayout
        var data: Thing? = null

        init {
            title = view.findViewById(R.id.title)
            thingButton = view.findViewById(R.id.thing_button)

            thingButton.setOnClickListener {
                // data is set only in onBindViewHolder, so a tap on an unbound holder does
                // nothing.
                data?.let { thing -> adapterOnClick(thing) }
            }
        }
    }

    override fun getItemId(index: Int): Long {
        // Assumes the index is within a valid collection, because a null item would throw here.
        return getItem(index)!!.id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_new_sample, parent, false)

        return BlockViewHolder(view)
    }

    override fun onBindViewHolder(holder: BlockViewHolder, position: Int) {
        val item = getItem(position)!!
        holder.data = item
        holder.title.text = item.name
    }
}
