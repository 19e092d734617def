/*
 * Displays a list of Realm Activity records in a RecyclerView and keeps track of one selected row.
 * Each ViewHolder looks up the activity's type, thing, formatted date, localised value with its
 * unit, and photo, attachment and location flags through the shared realm. It stores these in its
 * own properties and hands itself to the data-binding layout. Clicking a row records its id as
 * selected, refreshes the previously selected row and notifies the listener fragment;
 * updateEditedActivity later refreshes that row. The data and listener properties must be assigned
 * before any row is bound or clicked.
 */
package com.raltetia.sectormentor.ui.activities

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitiesItemActivityBinding
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.utils.CustomNumberFormat
import com.raltetia.sectormentor.utils.Utils

import io.realm.Realm
import io.realm.RealmResults

class ActivitiesAdapter(private val realm: Realm) :
    RecyclerView.Adapter<ActivitiesAdapter.ViewHolder>() {

    lateinit var data: RealmResults<Activity>
    lateinit var listener: ActivitiesFragment

    /**
     * An id rather than a position is stored, so the selection follows the record when data is
     * replaced; null means nothing is selected.
     */
    private var selectedActivityId: Int? = null
    var customNumberFormat = CustomNumberFormat()
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ActivitiesItemActivityBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    fun updateData(activities: RealmResults<Activity>) {
        data = activities
        notifyDataSetChanged()
    }

    fun updateEditedActivity() {
        // Finds the row by the remembered id, so a selected id of 7 found at index 3 refreshes row
        // 3; when there is no match, indexOfFirst returns -1.
        notifyItemChanged(data.indexOfFirst { it.id == selectedActivityId })
    }

    inner class ViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var thingName: String
        lateinit var activityTypeName: String
        lateinit var value: String
        lateinit var date: String
        var photoIsVisible: Boolean = false
        var attachmentIsVisible: Boolean = false
        var locationIsVisible: Boolean = false
        var locationSetColour: Int? = null

        fun bind(activity: Activity) {
            activityTypeName = activity.getActivityType(realm).name
            thingName = activity.getThing(realm).getFullName(realm)
            date = Utils.formatShortDate(activity.date)
            var localisedValue = customNumberFormat.tryLocalise(activity.value)

            val unit = activity.getActivityType(realm).unit
            if (unit != null) {
                // The unit is appended with no separator, so a localised value of 12 with the unit
                // kg gives 12kg.
                localisedValue += unit
            }
            value = localisedValue

            photoIsVisible = activity.hasPhotos(realm)
            attachmentIsVisible = activity.hasAttachments(realm)
            locationIsVisible = !activity.location.isEmpty()
            locationSetColour = if (activity.isDismissed) {
                ContextCompat.getColor(itemView.context, R.color.black_50)
            } else {
                ContextCompat.getColor(itemView.context, R.color.colorAccent)
            }
            // The background is reset first because a recycled holder may still carry the
            // selection colour from another row.
            itemView.setBackgroundColor(Color.WHITE)

            if (selectedActivityId != null && selectedActivityId == activity.id) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.selected_item))
            }

            // Binding variable id under which the layout receives this view holder
            binding.setVariable(BR.holder, this)
            binding.executePendingBindings()
        }

        fun onItemClicked() {
            if (selectedActivityId != null) {
                val previouslySelected = this@ActivitiesAdapter.data.indexOfFirst { it.id == selectedActivityId }
                // This rebind runs after selectedActivityId is changed below, so the old row is
                // drawn white again.
                notifyItemChanged(previouslySelected)
            }

            selectedActivityId = data[absoluteAdapterPosition].id
            listener.editActivityClicked(data[absoluteAdapterPosition])
        }
    }
}
