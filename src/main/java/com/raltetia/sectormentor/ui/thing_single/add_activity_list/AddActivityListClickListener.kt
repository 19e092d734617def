/*
 * Receives the id of the activity type the user tapped.
 */
package com.raltetia.sectormentor.ui.thing_single.add_activity_list

interface AddActivityListClickListener {

    fun onActivityTypeClicked(activityTypeId: Int)
}
