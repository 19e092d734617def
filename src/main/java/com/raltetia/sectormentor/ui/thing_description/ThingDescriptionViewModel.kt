/*
 * Keeps the edited thing's id and reads or updates that thing in a Realm the caller passes in.
 */
package com.raltetia.sectormentor.ui.thing_description

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm
import timber.log.Timber

class ThingDescriptionViewModel(): ViewModel() {
    var thingId: Int? = null

    fun getThing(realm: Realm): Thing {
        // Matches on the "id" field and takes the first hit.
        return realm.where(Thing::class.java).equalTo("id", thingId).findFirst()!!
    }

    fun saveDescription(realm: Realm, value: String) {
        realm.executeTransaction { r: Realm ->
            val savedThing = getThing(r)
            // The flag and the description change in the same transaction, so they commit
            // together.
            savedThing.isUpdateNeeded = true
            savedThing.description = value
            r.insertOrUpdate(savedThing)
            Timber.i("Update description for thing with id=%d", savedThing.id)
        }
    }
}
