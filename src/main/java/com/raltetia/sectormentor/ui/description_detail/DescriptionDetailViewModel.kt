/*
 * Holds the id chosen by the activity and returns the matching ActivityType from the given Realm;
 * the lookup throws when no row matches.
 */
package com.raltetia.sectormentor.ui.description_detail

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.ActivityType
import io.realm.Realm

class DescriptionDetailViewModel : ViewModel() {
    var activityTypeId: Int? = null

    fun getActivityType(realm: Realm): ActivityType {
        return realm.where(ActivityType::class.java).equalTo("id", activityTypeId).findFirst()!!
    }
}
