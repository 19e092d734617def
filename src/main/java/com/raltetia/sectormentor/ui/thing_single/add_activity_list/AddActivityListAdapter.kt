/*
 * Flattens recent activity types plus two category maps, blocks then samples, into one list of
 * rows of five view kinds for a RecyclerView. setData stores the data and loads the saved
 * expanded-category set chosen by thingType, then buildItemList produces the ListItem rows that
 * getItemViewType, onCreateViewHolder and onBindViewHolder read by position. Header taps flip a
 * category, save the set and rebuild the rows. Item taps mark one selected row, either a recent id
 * or a group/child pair, and pass the activity type id to the click listener.
 */
package com.raltetia.sectormentor.ui.thing_single.add_activity_list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.CategoryListHeaderBinding
import com.raltetia.sectormentor.databinding.CategoryListItemBinding
import com.raltetia.sectormentor.databinding.SectionTitleBinding
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.ui.activity_list.AddActivityListViewModel
import com.raltetia.sectormentor.ui.select_activity_type.SelectActivityTypeActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm

class AddActivityListAdapter(
    private val context: Context,
    private val vm: AddActivityListViewModel,
    private val realm: Realm,
    private val dataStore: DataStoreManager,
    private val thingType: String?,
    private val clickListener: AddActivityListClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true every category is drawn expanded, whatever expandedCategories holds; it is set
     * from setData's hasActiveSearch.
     */
    private var expandAllForSearch = false
    private var items = listOf<ListItem>()
    private var recentActivityTypes = listOf<ActivityType>()
    private var blockActivityTypes = linkedMapOf<String, List<ActivityType>>()
    private var sampleActivityTypes = linkedMapOf<String, List<ActivityType>>()
    /**
     * One set serves both the block and sample sections, so categories with the same name in both
     * open and close together.
     */
    private var expandedCategories = mutableSetOf<String>()
    
    // Track selected items
    private var selectedRecentActivityId: Int = -1
    /**
     * Group indexes run on from the blocks into the samples, so a pair names one row across both
     * sections; (-1, -1) means no category row is selected.
     */
    private var selectedCategoryPosition = Pair(-1, -1) // Pair<groupPosition, childPosition>
    
    /**
     * These titles are read only when buildItemList runs, so they must be set before setData or a
     * toggle to show up.
     */
    var recentTitle = ""
    var blockTitle = ""
    var sampleTitle = ""

    companion object {
        private const val TYPE_RECENT_TITLE = 0
        private const val TYPE_RECENT_ITEM = 1
        private const val TYPE_THING_TITLE = 2
        private const val TYPE_CATEGORY_HEADER = 3
        private const val TYPE_CATEGORY_ITEM = 4
    }

    /**
     * One flat row; each type fills only the fields it uses, and the rest keep their null or -1
     * defaults.
     */
    data class ListItem(
        val type: Int,
        val activityType: ActivityType? = null,
        val categoryName: String? = null,
        val title: String? = null,
        val groupPosition: Int = -1,
        val childPosition: Int = -1,
        val isExpanded: Boolean = false
    )

    @SuppressLint("NotifyDataSetChanged")
    fun setData(recentActivities: List<ActivityType>? = emptyList(),
                blockActivities: LinkedHashMap<String, List<ActivityType>>? = linkedMapOf(),
                sampleActivities: LinkedHashMap<String, List<ActivityType>>? = linkedMapOf(),
                hasActiveSearch: Boolean = false) {

        /**
         * A null argument becomes an empty collection, and buildItemList then skips that section
         * entirely.
         */
        recentActivityTypes = recentActivities ?: emptyList()
        blockActivityTypes = blockActivities ?: linkedMapOf()
        sampleActivityTypes = sampleActivities ?: linkedMapOf()

        expandAllForSearch = hasActiveSearch

        /**
         * Only "THING" and "SAMPLE" load a saved set; any other thingType starts with everything
         * collapsed, and its toggles are kept only in memory.
         */
        expandedCategories = when (thingType) {
            "THING" -> dataStore.expandedBlocks.toMutableSet()
            "SAMPLE" -> dataStore.expandedSamples.toMutableSet()
            else -> mutableSetOf()
        }

        buildItemList()
        notifyDataSetChanged()
    }

    private fun buildItemList() {
        val newItems = mutableListOf<ListItem>()
        // The counter is shared by both sections: with 3 block categories, the first sample
        // category gets group 3.
        var groupPosition = 0

        // Recent activities
        if (recentActivityTypes.isNotEmpty()) {
            newItems.add(ListItem(TYPE_RECENT_TITLE, title = recentTitle))
            recentActivityTypes.forEachIndexed { index, activityType ->
                newItems.add(
                    ListItem(TYPE_RECENT_ITEM, activityType = activityType, childPosition = index))
            }
        }

        // Blocks
        if (blockActivityTypes.isNotEmpty()) {
            newItems.add(ListItem(TYPE_THING_TITLE, title = blockTitle))
            groupPosition = addCategorizedActivities(newItems, blockActivityTypes, groupPosition)
        }

        // Samples
        if (sampleActivityTypes.isNotEmpty()) {
            newItems.add(ListItem(TYPE_THING_TITLE, title = sampleTitle))
            // The returned position is dropped because no section follows the samples.
            addCategorizedActivities(newItems, sampleActivityTypes, groupPosition)
        }

        items = newItems
    }

    private fun addCategorizedActivities(
        newItems: MutableList<ListItem>,
        activities: LinkedHashMap<String, List<ActivityType>>,
        startGroupPosition: Int
    ): Int {
        var groupPosition = startGroupPosition

        val defaultCategoryName = context.getString(R.string.general_category_name)
        // A single category carrying the default general name counts as uncategorised: it gets no
        // header row and its items are always shown.
        val noCategoriesDefined = (activities.size == 1)
                && (activities.keys.first() == defaultCategoryName)

        activities.forEach { (categoryName, categoryActivities) ->
            val isExpanded = noCategoriesDefined
                    || expandAllForSearch
                    || expandedCategories.contains(categoryName)

            // With no header row, such a list cannot be collapsed.
            if (!noCategoriesDefined) {
                newItems.add(
                    ListItem(TYPE_CATEGORY_HEADER, categoryName = categoryName, groupPosition = groupPosition, isExpanded = isExpanded)
                )
            }

            if (isExpanded) {
                categoryActivities.forEachIndexed { childPos, activityType ->
                    newItems.add(
                        ListItem(TYPE_CATEGORY_ITEM, activityType = activityType, groupPosition = groupPosition, childPosition = childPos)
                    )
                }
            }

            // This advances for collapsed categories too, so a category keeps the same index
            // whichever others are open.
            groupPosition++
        }
        return groupPosition
    }

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_RECENT_TITLE, TYPE_THING_TITLE -> {
                val binding = SectionTitleBinding.inflate(
                    LayoutInflater.from(context), parent, false)
                TitleViewHolder(binding)
            }

            TYPE_RECENT_ITEM, TYPE_CATEGORY_ITEM -> {
                val binding = CategoryListItemBinding.inflate(
                    LayoutInflater.from(context), parent, false)
                ItemViewHolder(binding)
            }

            TYPE_CATEGORY_HEADER -> {
                val binding = CategoryListHeaderBinding.inflate(
                    LayoutInflater.from(context), parent, false)
                HeaderViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // A holder matching none of these branches is left unbound.
        when (holder) {
            is TitleViewHolder -> holder.bind(item)
            is ItemViewHolder -> holder.bind(item)
            is HeaderViewHolder -> holder.bind(item)
        }
    }

    inner class TitleViewHolder(private val binding: SectionTitleBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ListItem) {
            binding.title.text = item.title
        }
    }

    inner class ItemViewHolder(private val binding: CategoryListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ListItem) {
            // Only recent and category item rows carry an activityType, and only they reach this
            // holder.
            val activityType = item.activityType!!

            binding.item.text = activityType.name

            // The thing-type label appears only on recent rows, and only when the host context is
            // SelectActivityTypeActivity.
            if (item.type == TYPE_RECENT_ITEM && context is SelectActivityTypeActivity)
            {
                binding.thingTypeLabel.text = if (activityType.thingType == "THING")
                    Utils.getActiveFarm(realm, vm.farmId).thingNameSingular
                        else Utils.getActiveFarm(realm, vm.farmId).sampleNameSingular

                binding.thingTypeLabel.visibility = View.VISIBLE

                // Set margin for layouts in Recent
                val layoutParams = binding.item.layoutParams as ViewGroup.MarginLayoutParams
                // Both branches set the margin because holders are recycled between recent rows
                // and category rows.
                layoutParams.bottomMargin = 0
                binding.item.layoutParams = layoutParams
            }

            else {
                binding.thingTypeLabel.visibility = View.GONE

                // Set margin for layouts in the thing ones
                val layoutParams = binding.item.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.margin_normal)

                binding.item.layoutParams = layoutParams
            }

            // This count is queried again on every bind, so scrolling and each full refresh repeat
            // the query.
            val recentlyAddedCount = vm.getNumberOfActivitiesRecordedTodayByType(realm, activityType)

            if (recentlyAddedCount > 0) {
                binding.recentlyAddedCheckmark.visibility = View.VISIBLE
            }
            else binding.recentlyAddedCheckmark.visibility = View.GONE

            // The number shows only from two upward; a single record today shows just the
            // checkmark.
            if (recentlyAddedCount > 1) {
                binding.recentlyAddedCounter.text = "$recentlyAddedCount"
                binding.recentlyAddedCounter.visibility = View.VISIBLE
            }
            else binding.recentlyAddedCounter.visibility = View.GONE

            // Recent rows match by activity type id, while category rows match by their group and
            // child position.
            val isSelected = when (item.type) {
                TYPE_RECENT_ITEM -> selectedRecentActivityId == activityType.id
                TYPE_CATEGORY_ITEM ->
                    selectedCategoryPosition.first == item.groupPosition &&
                            selectedCategoryPosition.second == item.childPosition
                else -> false
            }

            if (isSelected) {
                binding.root.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item))
            } else {
                binding.root.setBackgroundColor(Color.WHITE)
            }

            // The listener is replaced on every bind, so it always captures the item currently
            // shown in this holder.
            binding.root.setOnClickListener {
                when (item.type) {
                    TYPE_RECENT_ITEM -> {
                        selectRecentActivityById(activityType.id)
                        clickListener.onActivityTypeClicked(activityType.id)
                    }

                    TYPE_CATEGORY_ITEM -> {
                        selectExpandableListItem(item.groupPosition, item.childPosition)
                        clickListener.onActivityTypeClicked(activityType.id)
                    }
                }
            }
        }
    }

    inner class HeaderViewHolder(private val binding: CategoryListHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ListItem) {
            binding.header.text = item.categoryName

            if (item.isExpanded) binding.header.setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
            else binding.header.setTextColor(
                ContextCompat.getColor(context, R.color.black))

            binding.expandableIndicator.isSelected = item.isExpanded

            binding.root.setOnClickListener {
                // Header rows are always built with a categoryName, so the assertion holds for
                // them.
                toggleCategory(item.categoryName!!)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun toggleCategory(categoryName: String) {
        // While a search is active the change is still stored, but rows stay expanded until
        // expandAllForSearch is cleared by setData.
        if (expandedCategories.contains(categoryName)) {
            expandedCategories.remove(categoryName)
        } else {
            expandedCategories.add(categoryName)
        }

        // Only the set for the current thingType is saved; other types lose their state when
        // setData reloads it.
        when (thingType) {
            "THING" -> dataStore.expandedBlocks = expandedCategories
            "SAMPLE" -> dataStore.expandedSamples = expandedCategories
        }

        // Expanding or collapsing changes which rows exist and their positions, so the whole list
        // is rebuilt and refreshed.
        buildItemList()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectRecentActivityById(activityTypeId: Int) {
        selectedRecentActivityId = activityTypeId
        // Clearing the category selection keeps at most one highlighted row across both kinds.
        selectedCategoryPosition = Pair(-1, -1)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectExpandableListItem(groupPosition: Int, childPosition: Int) {
        selectedCategoryPosition = Pair(groupPosition, childPosition)
        // Clearing the recent id keeps at most one highlighted row across both kinds.
        selectedRecentActivityId = -1
        notifyDataSetChanged()
    }
}
