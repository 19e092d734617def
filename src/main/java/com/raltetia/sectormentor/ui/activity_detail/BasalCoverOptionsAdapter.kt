/*
 * Lists basal cover options in a RecyclerView, each with a count that the plus and minus buttons
 * change. Counts come from the view model's basalCoverToAdd map, keyed by each option's value.
 * Each holder binds itself as the layout's holder variable, so the layout reads value, title and
 * count and calls the click methods. A click passes the change to the fragment, then
 * notifyItemChanged binds that row again so it shows the new count.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.BR
import com.raltetia.sectormentor.databinding.ItemBasalCoverOptionBinding
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import kotlin.properties.Delegates

class BasalCoverOptionsAdapter(
        private val listener: BasalCoverOptionsFragment,
        private val activityDetailVm: ActivityDetailViewModel,
        private val data: List<ActivityTypeOption>
) :
    RecyclerView.Adapter<BasalCoverOptionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBasalCoverOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var value: String
        lateinit var title: String
        /**
         * The notNull delegate throws if count is read before bind has set it.
         */
        var count: Int by Delegates.notNull<Int>()
        fun bind(activityTypeOption: ActivityTypeOption) {
            value = activityTypeOption.value
            title = activityTypeOption.displayName
            // The !! means every option value must already have an entry in basalCoverToAdd.
            count = activityDetailVm.basalCoverToAdd[value]!!
            binding.setVariable(BR.holder, this)
            // Bindings are applied at once, so a recycled row never briefly shows the values of
            // the option it held before.
            binding.executePendingBindings()
        }

        fun onMinusClicked() {
            listener.decrementBasalCoverOption(value)
            // Binding the row again reads the changed count back from the view model.
            notifyItemChanged(bindingAdapterPosition)
        }

        fun onPlusClicked() {
            listener.incrementBasalCoverOption(value)
            notifyItemChanged(bindingAdapterPosition)
        }
    }
}
