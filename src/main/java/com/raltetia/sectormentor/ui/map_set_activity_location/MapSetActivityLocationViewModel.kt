/*
 * Keeps the block id and any earlier picked location for the map screen, and fetches that block's
 * Thing from Realm by id.
 */
package com.raltetia.sectormentor.ui.map_set_activity_location

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm

class MapSetActivityLocationViewModel : ViewModel() {

    var blockId : Int? = null
    /**
     * Empty until a location exists; otherwise holds latitude then longitude.
     */
    var activityLocation = doubleArrayOf()

    fun getBlock(realm: Realm): Thing {
        // The !! throws when no Thing has this id, because findFirst then returns null.
        return realm.where(Thing::class.java).equalTo("id", blockId).findFirst()!!
    }

}
