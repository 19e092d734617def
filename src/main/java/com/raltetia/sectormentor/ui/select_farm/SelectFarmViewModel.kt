/*
 * Returns all Farm objects in the given Realm, sorted by name in ascending order, for the farm
 * selection screen.
 */
package com.raltetia.sectormentor.ui.select_farm

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Farm
import io.realm.Realm
import io.realm.Sort

class SelectFarmViewModel : ViewModel() {

    fun getFarms(realm: Realm): List<Farm> {
        return realm.where(Farm::class.java)
            .sort("name", Sort.ASCENDING).findAll()
    }

}
