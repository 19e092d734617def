/*
 * Supplies the tab pages for the single-thing screen. setItemCount must be called with the Thing
 * before the pager asks for getItemCount, which otherwise throws on the null count. SAMPLE things
 * get four pages and anything else gets three, so the map page at position 3 exists only for
 * samples. Position 0, and any position not matched, gives the add-activity list.
 */
package com.raltetia.sectormentor.ui.thing_single

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_single.activity_history.ActivityHistoryFragment
import com.raltetia.sectormentor.ui.thing_single.add_activity_list.AddActivityListFragment
import com.raltetia.sectormentor.ui.thing_single.details.ThingDetailsFragment
import com.raltetia.sectormentor.ui.thing_single.map.SingleSampleMapFragment

class SingleThingViewPagerAdapter(fragmentActivity: SingleThingActivity) : FragmentStateAdapter(fragmentActivity) {

    private var itemCount: Int? = null

    fun setItemCount(thing: Thing) {
        itemCount = if (thing.type == "SAMPLE") {
            4
        } else {
            3
        }
    }

    override fun getItemCount(): Int = itemCount!!

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            1 -> ActivityHistoryFragment.newInstance()
            2 -> ThingDetailsFragment.newInstance()
            3 -> SingleSampleMapFragment.newInstance()
            else -> AddActivityListFragment.newInstance()
        }
    }
}
