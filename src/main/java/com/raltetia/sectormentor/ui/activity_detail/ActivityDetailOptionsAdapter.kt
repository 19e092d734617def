/*
 * Shows a list of ActivityTypeOption rows in which at most one is highlighted as selected. Both
 * lateinit fields, data and listener, must be set before the list is laid out or clicked. Each
 * row's binding gets the ViewHolder itself, so the layout reads title and isSelected and calls
 * onItemClicked. A tap, when isClickable is true, moves the highlight through setSelected and then
 * passes the tapped value to the listener's onActivityOptionClicked.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ItemActivityDetailOptionBinding
import com.raltetia.sectormentor.model.realm.ActivityTypeOption

class ActivityDetailOptionsAdapter : RecyclerView.Adapter<ActivityDetailOptionsAdapter.ViewHolder>() {

     /**
      * Must be assigned before the adapter is attached, because getItemCount and onBindViewHolder
      * read it directly.
      */
     lateinit var data: List<ActivityTypeOption>
    var isClickable: Boolean = true
    /**
     * Compared with each option's value in bind to decide which row gets the highlight colour.
     */
    private var selectedValue: String = ""
     lateinit var listener: ActivityDetailActivity

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemBinding = ItemActivityDetailOptionBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(private val binding: ViewDataBinding): RecyclerView.ViewHolder(binding.root) {
        lateinit var title: String
        var isSelected: Boolean = false

        fun bind(activityTypeOption: ActivityTypeOption) {
            title = activityTypeOption.displayName

            // Both the colour and the flag are reset first because a recycled holder may still
            // carry the previous row's highlight.
            itemView.setBackgroundColor(Color.WHITE)
            isSelected = false

            if (selectedValue == activityTypeOption.value) {
                isSelected = true
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.selected_item))
            }

            // executePendingBindings applies the new title and selection at once rather than on
            // the next frame.
            binding.setVariable(BR.holder, this)
            binding.executePendingBindings()
        }

        fun onItemClicked() {
            if (isClickable) {
                // The !! throws if the tapped option has a null value.
                val newSelectedValue = data[absoluteAdapterPosition].value!!

                setSelected(newSelectedValue)

                listener.onActivityOptionClicked(newSelectedValue)
            }
        }
    }

    fun setSelected(optionValue: String) {
        // Both indexes are looked up before selectedValue changes, so the old row can still be
        // found; indexOfFirst returns -1 where nothing matches.
        val currentSelectedIndex = data.indexOfFirst { it.value == selectedValue }
        val newSelectedIndex = data.indexOfFirst { it.value == optionValue }

        selectedValue = optionValue

        // Rebinding both rows moves the highlight: the old row returns to white and the new one
        // gets the selected colour.
        notifyItemChanged(currentSelectedIndex)
        notifyItemChanged(newSelectedIndex)
    }
}
