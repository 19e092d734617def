/*
 * Shows a list of Thing rows in a RecyclerView and tracks selection in two modes: one highlighted
 * Thing, or a checklist of Things while isBlockSelectionMultiple is on. setData supplies the rows.
 * Each ViewHolder's bind reads the adapter's mode, selectedThing and selectedList to draw the
 * highlight, the checkbox, the boundary tint and today's activity count. Clicks change that shared
 * selection state, ask for the affected rows to be rebound through notifyItemChanged, and then
 * call the listener, which must be assigned before any row is tapped.
 */
package com.raltetia.sectormentor.ui.blocks_list

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ItemBlockBinding
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_list.ThingsListViewModel
import io.realm.Realm

class BlocksListAdapter constructor(
        private val vm: ThingsListViewModel,
        private val realm: Realm
) : RecyclerView.Adapter<BlocksListAdapter.ViewHolder>() {

    /**
     * The highlighted Thing in single mode; it is cleared when the adapter switches to multiple
     * mode.
     */
    private var selectedThing: Thing? = null
    /**
     * Checked Things in multiple mode. Switching back to single mode does not empty it.
     */
    var selectedList: MutableList<Thing> = arrayListOf()
    var isBlockSelectionMultiple: Boolean = false
    /**
     * Must be set through setData before the RecyclerView asks for a count or a binding, or the
     * lateinit access throws.
     */
    private lateinit var data: List<Thing?>
    lateinit var listener: BlocksListAdapterListener

    fun setData(things: List<Thing?>) {
        this.data = things
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemBlockBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null entries are allowed in the list type, but binding one throws here.
        holder.bind(this.data[position]!!)
    }

    override fun getItemCount(): Int = this.data.size

    /**
     * Entering multiple mode rebinds the old highlighted row and clears it. The rebind runs later,
     * so it already sees the cleared state and draws a plain white row.
     */
    fun setSelectionMultiple(isBlockSelectionMultiple: Boolean) {
        this.isBlockSelectionMultiple = isBlockSelectionMultiple
        val previouslySelectedThing = this.selectedThing
        if (isBlockSelectionMultiple && previouslySelectedThing != null) {
            this.notifyItemChanged(data.indexOf(previouslySelectedThing))
            this.selectedThing = null
        }
    }

    /**
     * Ignored in multiple mode. The old and new rows are found by equals through indexOf, and both
     * are redrawn.
     */
    fun setSelected(thing: Thing) {
        if (!this.isBlockSelectionMultiple) {
            val previouslySelectedThing = this.selectedThing
            this.selectedThing = thing
            if (previouslySelectedThing != null) {
                this.notifyItemChanged(this.data.indexOf(previouslySelectedThing))
            }
            this.notifyItemChanged(this.data.indexOf(thing))
        }
    }

    inner class ViewHolder(val binding: ItemBlockBinding) : RecyclerView.ViewHolder(binding.root) {
        private lateinit var thing: Thing

        fun bind(thing: Thing) {
            this.thing = thing
            binding.thingButton.setOnClickListener { onThingClicked() }
            binding.thingButton.setOnLongClickListener { onThingLongClicked() }
            binding.title.text = thing.name
            // Things with at least one boundary get an accent tint; the rest get a grey tint.
            val locationSetColor: Int = if (thing.boundaries.count() > 0) {
                ContextCompat.getColor(itemView.context, R.color.colorAccent)
            } else {
                ContextCompat.getColor(itemView.context, R.color.black_50)
            }
            ImageViewCompat.setImageTintList(binding.locationSetBlock, ColorStateList.valueOf(locationSetColor))

            if (isBlockSelectionMultiple) {
                binding.selection.visibility = View.VISIBLE
                binding.selection.isChecked = selectedList.contains(thing)
                itemView.setBackgroundColor(Color.WHITE)
            } else {
                binding.selection.visibility = View.GONE
                if (selectedThing != null) {
                    if (selectedThing == thing) {
                        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.selected_item))
                    } else {
                        itemView.setBackgroundColor(Color.WHITE)
                    }
                } else {
                    itemView.setBackgroundColor(Color.WHITE)
                }
            }

            // One activity today shows only the checkmark. Three show the checkmark plus the
            // number 3.
            val counter = vm.getNumberOfActivitiesRecordedTodayByThing(realm, thing)

            if (counter > 0) {
                binding.recentlyAddedCheckmark.visibility = View.VISIBLE
            } else {
                binding.recentlyAddedCheckmark.visibility = View.GONE
            }

            if (counter > 1) {
                binding.recentlyAddedCounter.text = counter.toString()
                binding.recentlyAddedCounter.visibility = View.VISIBLE
            } else {
                binding.recentlyAddedCounter.visibility = View.GONE
            }
        }

        private fun onThingClicked() {
            if (isBlockSelectionMultiple) {
                // The checkbox state drawn at bind time decides the toggle. Removal matches by id,
                // so every entry with this id is dropped.
                if (binding.selection.isChecked) {
                    selectedList.removeAll { el -> el.id == thing.id }
                } else {
                    selectedList.add(thing)
                }
                notifyItemChanged(this.bindingAdapterPosition)
                listener.onBlockSelected()
            } else {
                val previouslySelectedThing = selectedThing
                selectedThing = this.thing
                if (previouslySelectedThing != null) {
                    // The previous row is found by id rather than equals. It is skipped if it is
                    // no longer in the data.
                    val previouslySelectedThingPosition = data.indexOfFirst { el -> el?.id == previouslySelectedThing.id }
                    if (previouslySelectedThingPosition != -1) {
                        notifyItemChanged(previouslySelectedThingPosition)
                    }
                }
                notifyItemChanged(this.bindingAdapterPosition)
                listener.onBlockClicked(thing)
            }
        }

        /**
         * In single mode the listener hears about the long press first, then the row is selected
         * as if clicked. Returning true consumes the event in both modes.
         */
        private fun onThingLongClicked(): Boolean {
            if (!isBlockSelectionMultiple) {
                listener.onBlockLongClicked()
                onThingClicked()
            }
            return true
        }
    }
}
