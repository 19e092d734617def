/*
 * Shows blocks as header rows, each followed by its samples, and tracks which samples the user
 * picks. setData flattens a block-to-samples map into one list, and getItemViewType picks a header
 * or sample layout for each row. Each ViewHolder hands itself to its layout through data binding.
 * Selection works in one of two modes: single mode highlights one selectedThing, and multiple mode
 * keeps ticked samples in selectedList. Clicks update that state, ask for the affected rows to be
 * rebound and report to the listener.
 */
package com.raltetia.sectormentor.ui.samples_list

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
import com.raltetia.sectormentor.databinding.ItemHeaderBinding
import com.raltetia.sectormentor.databinding.ItemSampleBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel

import io.realm.Realm

class SamplesListAdapter(private val vm: ThingsListViewModel, private val realm: Realm) : RecyclerView.Adapter<SamplesListAdapter.ViewHolder>() {
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_NORMAL = 2

        /**
         * Data binding adapter for the app:tint attribute on an ImageView; it applies the bound
         * colour as a colour filter.
         */
        @BindingAdapter("app:tint")
        @JvmStatic
        fun setImageTint(view: ImageView, color: Int) {
            view.setColorFilter(color)
        }
    }

    lateinit var listener: SamplesListAdapterListener
    var isSampleSelectionMultiple = false
    lateinit var data: List<Thing>
    /**
     * Used only in single selection mode, and cleared when multiple mode is switched on.
     */
    private var selectedThing: Thing? = null
    var selectedList: MutableList<Thing> = ArrayList()

    /**
     * Blocks without samples are dropped, so {A: [s1, s2], B: [], C: [s3]} becomes [A, s1, s2, C,
     * s3].
     */
    fun setData(thingsMap: LinkedHashMap<Thing, List<Thing>>) {
        data = ArrayList()
        for ((block, samplesList) in thingsMap) {
            if (samplesList.isNotEmpty()) {
                (data as ArrayList<Thing>).add(block)
                (data as ArrayList<Thing>).addAll(samplesList)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        lateinit var binding: ViewDataBinding
        when (viewType) {
            TYPE_HEADER -> {
                binding = ItemHeaderBinding.inflate(layoutInflater, parent, false)
            }
            TYPE_NORMAL -> {
                binding = ItemSampleBinding.inflate(layoutInflater, parent, false)
            }
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val thing = data[position]
        // Only rows of type SAMPLE get a background here. Views are recycled, so every branch sets
        // one explicitly to clear an earlier highlight.
        if (thing.type == "SAMPLE") {
            if (isSampleSelectionMultiple) {
                // Membership is matched by id, not by object equality.
                holder.selectionIsChecked = selectedList.any { it.id == thing.id }
                // No row is highlighted in multiple mode, as in the blocks list.
                holder.itemView.setBackgroundColor(Color.WHITE)
            } else {
                if (selectedThing != null) {
                    if (selectedThing?.id == thing.id) {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.selected_item))
                    } else {
                        holder.itemView.setBackgroundColor(Color.WHITE)
                    }
                } else {
                    holder.itemView.setBackgroundColor(Color.WHITE)
                }
            }
        }
        holder.bind(thing)
    }

    override fun getItemViewType(position: Int): Int {
        // Rows of type THING use the header layout, and every other type uses the sample layout.
        return if (data[position].type == "THING") {
            TYPE_HEADER
        } else {
            TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setSelectionMultiple(isMultiple: Boolean) {
        isSampleSelectionMultiple = isMultiple
        // The old highlighted row is redrawn so that it loses its highlight. selectedList is not
        // cleared when multiple mode is switched off.
        if (isMultiple && selectedThing != null) {
            notifyItemChanged(data.indexOf(selectedThing!!))
            selectedThing = null
        }

    }

    /**
     * Does nothing in multiple mode. It finds rows with indexOf, which compares by equality, while
     * the click path finds the previous row by id.
     */
    fun setSelected(thing: Thing?) {
        if (!isSampleSelectionMultiple) {
            val previouslySelectedThing = selectedThing
            selectedThing = thing
            if (previouslySelectedThing != null) {
                notifyItemChanged(data.indexOf(previouslySelectedThing))
            }
            notifyItemChanged(data.indexOf(thing))
        }
    }

    /**
     * The bound layout reads these fields through the holder variable, so bind fills them in
     * before calling setVariable.
     */
    inner class ViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var thing: Thing
        var selectionIsVisible: Boolean = false
        var selectionIsChecked: Boolean = false
        var locationSetColour: Int? = null
        var showRecentlyAddedCheck: Boolean = false
        var showRecentlyAddedCount: Boolean = false
        lateinit var recentlyAddedCount: String

        fun bind(thing: Thing) {
            this.thing = thing
            selectionIsVisible = isSampleSelectionMultiple
            // Uses the accent colour only when both latitude and longitude are present, otherwise
            // black_50.
            locationSetColour = if (thing.latitude != null && thing.longitude != null) {
                ContextCompat.getColor(itemView.context, R.color.colorAccent)
            } else {
                ContextCompat.getColor(itemView.context, R.color.black_50)
            }
            val count = vm.getNumberOfActivitiesRecordedTodayByThing(realm, thing)
            // A count of 0 shows nothing, 1 shows only the check, and 3 shows the check together
            // with "3".
            showRecentlyAddedCheck = count > 0
            showRecentlyAddedCount = count > 1
            recentlyAddedCount = count.toString()
            // Generated data binding variable id for this holder
            binding.setVariable(BR.holder, this)
            binding.executePendingBindings()
        }

        fun onThingClicked() {
            if (isSampleSelectionMultiple) {
                // selectionIsChecked holds the state from the last bind, so each click toggles it.
                if (selectionIsChecked) {
                    selectedList.removeAll { it.id == thing.id }
                } else {
                    selectedList.add(thing)
                }
                notifyItemChanged(bindingAdapterPosition)
                listener.onSampleSelected()
            } else {
                val prevSelected = selectedThing
                selectedThing = thing
                if (prevSelected != null) {
                    // The previous sample is looked up by id in the current data, and skipped if
                    // it is no longer listed.
                    val index = data.indexOfFirst { it.id == prevSelected.id }
                    if (index != -1) {
                        notifyItemChanged(index)
                    }
                }
                notifyItemChanged(bindingAdapterPosition)
                listener.onSampleClicked(thing, false)
            }
        }

        fun onThingLongClicked(): Boolean {
            // The listener hears of the long click first, and then the row is clicked. If the
            // listener has switched on multiple mode by then, the sample is added to selectedList.
            // The event is consumed in both modes.
            if (!isSampleSelectionMultiple) {
                listener.onSampleLongClicked()
                onThingClicked()
            }
            return true
        }

    }


}
