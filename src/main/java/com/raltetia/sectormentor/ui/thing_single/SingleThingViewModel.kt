/*
 * Looks up the Thing chosen by thingId, which must be set before getThing, and changes which Thing
 * carries a given tagUUID inside Realm transactions. Every change also sets isUpdateNeeded, so
 * each edited row is flagged.
 */
package com.raltetia.sectormentor.ui.thing_single

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Thing

import io.realm.Realm
import io.realm.RealmResults

import kotlin.properties.Delegates

class SingleThingViewModel : ViewModel() {

    var thingId by Delegates.notNull<Int>()

    /**
     * Throws when no Thing has this id, because of the !! on findFirst.
     */
    fun getThing(realm: Realm): Thing {
        return realm.where(Thing::class.java)
                .equalTo("id", thingId)
                .findFirst()!!
    }

    fun getExistingThingsWithTagUuid(realm: Realm, tagUuid: String?): RealmResults<Thing> {
        return realm.where(Thing::class.java)
                .equalTo("tagUUID", tagUuid)
                .findAll()
    }

    fun writeTag(realm: Realm, tagUuid: String?, thing: Thing) {
        realm.executeTransaction {
            thing.tagUUID = tagUuid
            thing.isUpdateNeeded = true
        }
    }

    /**
     * Clears the tag from every listed Thing and then gives it to thing, all in one transaction,
     * so the clearing and the new assignment commit together.
     */
    fun reassignTag(realm: Realm, existingThingsWithTagUuid: List<Thing>, thing: Thing, tagUuid: String?) {
        realm.executeTransaction {
            for (t in existingThingsWithTagUuid) {
                //delete existing thing's tag
                t.tagUUID = null
                t.isUpdateNeeded = true
            }
            //assign tag uuid to current thing
            thing.tagUUID = tagUuid
            thing.isUpdateNeeded = true
        }
    }
}
