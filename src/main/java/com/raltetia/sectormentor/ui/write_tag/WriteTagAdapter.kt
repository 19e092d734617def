/*
 * Flattens a map of header strings to lists of things into one list in which each key is followed
 * by its things. Headers and things use two data-bound row layouts, chosen from the runtime type
 * of each entry. Holders expose a title, an icon colour and a click handler to the layouts through
 * the holder variable. Clicks go back to WriteTagActivity.onThingClicked with the row's position,
 * and one selected position is highlighted.
 */
package com.raltetia.sectormentor.ui.write_tag

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ItemHeaderWriteTagBinding
import com.raltetia.sectormentor.databinding.ItemWriteTagBinding
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm
import java.util.LinkedHashMap

class WriteTagAdapter(private val realm: Realm) :
    RecyclerView.Adapter<WriteTagAdapter.ViewHolder>() {


    /**
     * String entries are headers and Thing entries are rows. Example: {"A": [t1, t2], "B": [t3]}
     * becomes ["A", t1, t2, "B", t3] at positions 0 to 4, in the map's insertion order.
     */
    private lateinit var data: ArrayList<Any>
    private lateinit var listener: WriteTagActivity
    /**
     * -1 means that no row is selected.
     */
    private var selectedItem = -1


    fun setData(thingsMap: LinkedHashMap<String, List<Thing>>) {
        data = ArrayList()
        for ((key, value) in thingsMap) {
            data.add(key)
            data.addAll(value)
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ViewDataBinding
        // Any view type other than TYPE_NORMAL gets the header layout.
        if (viewType == TYPE_NORMAL) {
            binding = ItemWriteTagBinding.inflate(inflater, parent, false)
        } else {
            binding = ItemHeaderWriteTagBinding.inflate(inflater, parent, false)
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        if (item is Thing) {
            // The background is set in both branches because holders are recycled, and a reused
            // holder would otherwise keep the selected colour.
            if (selectedItem == position) {
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.selected_item
                    )
                )
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE)
            }
        }
        holder.bind(item)
    }


    override fun getItemViewType(position: Int): Int {
        // Must agree with the type checks in onBindViewHolder and bind.
        if (data[position] is String) {
            return TYPE_HEADER
        }
        return TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        return data.size
    }


    fun setListener(listener: WriteTagActivity) {
        this.listener = listener
    }


    /**
     * Example: selecting 3 and then 5 rebinds rows 3 and 5. On the first selection there is no
     * earlier row to rebind.
     */
    fun setSelected(position: Int){
        val previousSelection = selectedItem
        selectedItem = position
        if(previousSelection != -1){
            notifyItemChanged(previousSelection)
        }
        notifyItemChanged(position)
    }


    inner class ViewHolder(private val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the header key for headers, and the thing's full name for things.
         */
        lateinit var title: String
        private var thing: Thing? = null
        var contactlessIconColour : Int? = null


        fun bind(obj: Any?) {
            if (obj is String) {
                title = obj
            }
            if (obj is Thing) {
                thing = obj
                title = obj.getFullName(realm)
                // Only a non-empty tag gets the accent colour; a null tag and an empty one both
                // get white_80.
                contactlessIconColour = if (obj.tagUUID != null) {
                    if (obj.tagUUID != "") {
                        ContextCompat.getColor(itemView.context, R.color.colorAccent)
                    } else {
                        ContextCompat.getColor(itemView.context, R.color.white_80)
                    }
                } else {
                    ContextCompat.getColor(itemView.context, R.color.white_80)
                }
            }
            // Data binding variable id of this holder in the item layouts
            binding.setVariable(BR.holder, this)
            // Applies the bindings now rather than on the next frame, so a recycled row does not
            // briefly show the previous item.
            binding.executePendingBindings()
        }

        fun onItemClicked() {
            // Header holders never set thing, so this passes null for them.
            listener.onThingClicked(thing, absoluteAdapterPosition)
        }
    }

    companion object {

        private const val TYPE_HEADER = 1
        private const val TYPE_NORMAL = 2

        @JvmStatic
        @BindingAdapter("app:contactlessIconTint")
        fun ImageView.setImageTint(colour: Int) {
            setColorFilter(colour)
        }
    }

}
