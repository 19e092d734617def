/*
 * Builds the list rows for a thing's activity history from a Realm instance the caller passes in.
 * It reads that thing's non-deleted activities, newest first, and pairs each one with the name and
 * unit of its activity type. It also flags whether the activity has any non-deleted photos or
 * attachments. Every activity costs three more queries.
 */
package com.raltetia.sectormentor.ui.thing_single.activity_history

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.lists.ActivityWithName
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.Attachment
import io.realm.Realm
import io.realm.Sort

class ActivityHistoryViewModel : ViewModel() {

    fun getActivities(realm: Realm, thingId: Int): List<ActivityWithName> {
        // Activities are filtered by thingId and the deleted flag, then sorted by date in
        // descending order.
        val activities = realm.where(Activity::class.java).equalTo("thingId", thingId).equalTo("deleted", false)
            .sort("date", Sort.DESCENDING).findAll()
        val list = mutableListOf<ActivityWithName>()
        for (activity in activities) {
            val activityType = realm.where(ActivityType::class.java).equalTo("id", activity.activityTypeId)
                .equalTo("deleted", false).findFirst()
            // An activity whose type is missing or deleted is left out, so five activities with
            // one orphaned type produce four rows.
            if (activityType != null) {
                // Counts only non-deleted photos, so a count above zero means at least one visible
                // photo.
                val hasPhotos = realm.where(ActivityPhoto::class.java).equalTo("deleted", false)
                    .equalTo("activityId", activity.id).count() > 0
                val hasAttachments = realm.where(Attachment::class.java).equalTo("deleted", false)
                    .equalTo("activityId", activity.id).count() > 0
                list.add(
                    ActivityWithName(
                        activity,
                        activityType.name,
                        activityType.unit,
                        hasPhotos,
                        hasAttachments
                    )
                )
            }
        }
        return list
    }
}
