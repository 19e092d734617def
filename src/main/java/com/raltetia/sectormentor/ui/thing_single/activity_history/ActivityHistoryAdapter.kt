/*
 * Shows a thing's activity history in a RecyclerView and remembers which row was last tapped. data
 * and listener are lateinit and must be assigned before the list is shown or clicked. updateData
 * swaps the whole list. Each ViewHolder copies display values from its ActivityWithName into
 * public fields and then hands itself to the data-binding layout.
 */
package com.raltetia.sectormentor.ui.thing_single.activity_history

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ItemActivityBinding
import com.raltetia.sectormentor.model.lists.ActivityWithName
import com.raltetia.sectormentor.utils.CustomNumberFormat
import com.raltetia.sectormentor.utils.Utils

class ActivityHistoryAdapter : RecyclerView.Adapter<ActivityHistoryAdapter.ViewHolder>() {

    /**
     * Id of the last clicked activity. It stays null until a row is clicked, and bind compares it
     * to decide which row to highlight.
     */
    private var selectedActivityId: Int? = null
    lateinit var listener: ActivityHistoryFragment
    lateinit var data: List<ActivityWithName>
    var customNumberFormat: CustomNumberFormat = CustomNumberFormat()
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ViewDataBinding = ItemActivityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Replaces the list reference rather than copying it, and calls notifyDataSetChanged so every
     * visible row is rebound.
     */
    fun updateData(activities: List<ActivityWithName>) {
        this.data = activities
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        lateinit var activityTypeName: String
        lateinit var date: String
        lateinit var value: String
        var photoIsVisible = false
        var locationSetColour: Int? = null
        var attachmentIsVisible = false
        var locationIsVisible: Boolean = false

        fun bind(activityWithName: ActivityWithName) {
            activityTypeName = activityWithName.name
            date = Utils.formatShortDate(activityWithName.activity.date)
            // The unit is appended directly after the formatted value, and nothing is appended
            // when the unit is null. For example, if tryLocalise gives 2.5 and the unit is "kg",
            // the row shows "2.5kg".
            value = customNumberFormat.tryLocalise(activityWithName.activity.value!!) + (activityWithName.unit ?: "")
            photoIsVisible = activityWithName.hasPhotos()
            attachmentIsVisible = activityWithName.hasAttachments()
            locationIsVisible = activityWithName.activity.location!!.isNotEmpty()
            // Dismissed activities get the black_50 colour; all others get the accent colour.
            locationSetColour = if (activityWithName.activity.isDismissed!!)
                ContextCompat.getColor(itemView.context, R.color.black_50)
            else ContextCompat.getColor(itemView.context, R.color.colorAccent)
            //SET SELECTED ITEM BACKGROUND HERE
            itemView.setBackgroundColor(Color.WHITE)
            // The background is reset to white first because holders are recycled and may still
            // carry a highlight from another row. Only the row whose activity id equals
            // selectedActivityId is then repainted.
            selectedActivityId?.let {
                if (it == activityWithName.activity.id) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.selected_item))
                }
            }

            // binding variable id 1 holds this view holder
            binding.setVariable(BR.holder, this)
            // Applies the binding now rather than on the next frame, so the row shows the new
            // values at once.
            binding.executePendingBindings()
        }

        /**
         * Records the clicked row's activity id and passes the item to the fragment.
         * absoluteAdapterPosition is read at click time so that it indexes the current data list.
         */
        fun onItemClicked() {
            selectedActivityId = data[absoluteAdapterPosition].activity.id
            listener.onItemClicked(data[absoluteAdapterPosition])
        }
    }
}
