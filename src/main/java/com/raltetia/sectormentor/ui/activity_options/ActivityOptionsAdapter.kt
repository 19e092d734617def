/*
 * Lists activity type options, highlights the one whose value matches the selected value, and
 * hands a tapped row's value to the owning activity. The activity sets listener and data before
 * the list is shown, then calls setSelected.
 */
package com.raltetia.sectormentor.ui.activity_options

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ItemActivityOptionBinding
import com.raltetia.sectormentor.model.realm.ActivityTypeOption

class ActivityOptionsAdapter: RecyclerView.Adapter<ActivityOptionsAdapter.ViewHolder>() {

    lateinit var listener: ActivityOptionsActivity
    lateinit var data: List<ActivityTypeOption>
    private var selectedValue = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemActivityOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    /**
     * Stores the value that bind uses for highlighting. Returns the index of the first option with
     * that value, or -1 if none matches.
     */
    fun setSelected(optionValue: String) : Int {
        // get the position of the selected item
        selectedValue = optionValue
        val pos = data.indexOfFirst { activityTypeOption ->
            activityTypeOption.value == selectedValue
        }

        // update UI
        notifyItemChanged(pos)
        return pos
    }

    inner class ViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var title: String
        var isSelected: Boolean = false

        fun bind(activityTypeOption: ActivityTypeOption) {
            title = activityTypeOption.displayName!!

            // set the color to default
            itemView.setBackgroundColor(Color.WHITE)
            isSelected = false

            // set color to indicate selected item
            if (selectedValue == activityTypeOption.value) {
                isSelected = true
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.selected_item))
            }

            // Exposes this holder to the item layout through its holder variable. The binding is
            // applied at once, so a recycled row does not show stale content.
            binding.setVariable(BR.holder, this)
            binding.executePendingBindings()
        }

        fun onItemClicked() {
            // Uses the holder's current adapter position to find the tapped option.
            val optionValue = data[absoluteAdapterPosition].value!!
            listener.onActivityOptionClicked(optionValue)
        }
    }

}
