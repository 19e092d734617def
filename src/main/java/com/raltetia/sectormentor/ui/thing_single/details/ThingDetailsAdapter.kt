/*
 * Shows a thing's properties as RecyclerView rows, each with the property type's name, its value
 * and an edit button. The fragment sets data and listener before attaching the adapter, and each
 * row's button sends that row's item back to the activity. DATE values are parsed and reformatted
 * through Utils, and the raw value is shown when parsing fails.
 */
package com.raltetia.sectormentor.ui.thing_single.details

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.databinding.ItemPropertyBinding
import com.raltetia.sectormentor.model.lists.PropertyTypeWithValue
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.Utils
import java.text.ParseException
import timber.log.Timber

class ThingDetailsAdapter : RecyclerView.Adapter<ThingDetailsAdapter.ViewHolder>() {
    /**
     * Both are lateinit, so they must be set before the RecyclerView asks for getItemCount or
     * binds a row; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var data: List<PropertyTypeWithValue>
    lateinit var listener: SingleThingActivity

    inner class ViewHolder(val binding: ItemPropertyBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: PropertyTypeWithValue) {
            binding.title.text = data.propertyType.name

            // The listener is replaced on every bind, so a recycled holder always reports the item
            // it currently shows.
            binding.propertyButton.setOnClickListener{
                listener.editPropertyClicked(data)
            }

            // Override how we show data in special cases (like dates)
            if (data.propertyType.valueType == "DATE" && data.value.isNotEmpty()) {
                // Empty date values never reach this parse and are shown as-is; only a
                // ParseException falls back to the raw text.
                try {
                    val converted = Utils.extractDate(data.value)
                    binding.value.text = Utils.formatDate(converted!!)
                } catch(ex:ParseException) {
                    Timber.e(ex, "Can't parse given date from server. Value-> %s", data.value)
                    binding.value.text = data.value
                }
            } else {
                binding.value.text = data.value
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create the rows
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemPropertyBinding.inflate(inflater, parent, false)

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
