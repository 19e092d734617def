/*
 * Shows farms as clickable rows and highlights the row whose id matches the active farm id in
 * DataStoreManager. Each ViewHolder keeps the farm last bound to it and passes that farm to the
 * click callback the activity supplies.
 */
package com.raltetia.sectormentor.ui.select_farm

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.utils.DataStoreManager

class SelectFarmAdapter(private val onClick: (Farm) -> Unit) :
    ListAdapter<Farm, SelectFarmAdapter.ViewHolder>(FarmDiffCallback) {
    /**
     * This must be assigned before the first bind, because onBindViewHolder reads the active farm
     * id from it on every bind.
     */
    lateinit var dataStore: DataStoreManager

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.farm_item, viewGroup, false)

        return ViewHolder(view, onClick)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val farm = getItem(position)
        viewHolder.textView.text = farm.name
        viewHolder.currentFarm = farm

        val farmId = farm.id
        val activeFarmId = dataStore.getNullableActiveFarmId()

        if (activeFarmId != null && farmId == activeFarmId) {
            viewHolder.itemView.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.itemView.context,
                    R.color.selected_item,
                ),
            )
        } else {
            // A recycled row may still carry the highlight colour, so each non-active row is reset
            // to white explicitly.
            viewHolder.itemView.setBackgroundColor(Color.WHITE)
        }
    }

    class ViewHolder(view: View, val onClick: (Farm) -> Unit) :
        RecyclerView.ViewHolder(view) {
        val textView: TextView= itemView.findViewById(R.id.title)
        val button: RelativeLayout = itemView.findViewById(R.id.button)

        init {
            button.setOnClickListener {
                // Clicks that arrive before the first bind, when no farm is assigned yet, are
                // ignored.
                currentFarm?.let {
                    onClick(currentFarm!!)
                }
            }
        }

        var currentFarm: Farm? = null
    }
}
