/*
 * Runs the two Realm lookups the startup screen routes on: the first stored User, with no filter,
 * and the Farm whose "id" field equals the given id. Each returns null when nothing matches.
 */
package com.raltetia.sectormentor.ui.startup_transition

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.User
import io.realm.Realm

class StartupTransitionViewModel : ViewModel() {
    fun getUser(realm: Realm): User? {
        return realm.where(User::class.java).findFirst()
    }

    fun getActiveFarm(realm: Realm, farmId: Int): Farm? {
        return realm
            .where(Farm::class.java)
            .equalTo("id", farmId)
            .findFirst()
    }
}
