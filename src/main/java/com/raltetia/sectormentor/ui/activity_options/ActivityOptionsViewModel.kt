/*
 * Looks up one activity type in Realm by id and returns its options sorted by value, filtered by
 * search text.
 */
package com.raltetia.sectormentor.ui.activity_options

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import io.realm.Realm
import kotlin.properties.Delegates

class ActivityOptionsViewModel : ViewModel() {
    var activityTypeId by Delegates.notNull<Int>()

    /**
     * An empty query keeps every option, since every string contains the empty string. Matching
     * ignores case and checks both value and label.
     */
    fun getActivityOptions(realm: Realm, searchQuery: String = "") : List<ActivityTypeOption> {
        val activityType = realm.where(ActivityType::class.java)
            .equalTo("id", activityTypeId)
            .findFirst()!!

        return activityType.options.sort("value")
            .filter { it.value.contains(searchQuery, ignoreCase = true)
                    || it.label.contains(searchQuery, ignoreCase = true) }
    }
}
