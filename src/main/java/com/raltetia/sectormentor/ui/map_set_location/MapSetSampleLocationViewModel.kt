/*
 * Holds the ids for the set-location screen and runs its Realm queries. Every query looks up the
 * sample by sampleId, so sampleId must be set first. farmId must be assigned before the
 * related-samples query, because Delegates.notNull throws on a read before assignment.
 */
package com.raltetia.sectormentor.ui.map_set_location

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Realm
import io.realm.RealmResults
import kotlin.properties.Delegates
import timber.log.Timber

class MapSetSampleLocationViewModel : ViewModel() {
    var sampleId: Int? = null
    var farmId: Int by Delegates.notNull()

    fun getSample(realm: Realm): Thing {
        return realm.where(Thing::class.java)
            .equalTo("id", sampleId)
            .findFirst()!!
    }

    /**
     * The coordinates and the isUpdateNeeded flag change inside a single transaction, so they are
     * committed together.
     */
    fun saveLocation(realm: Realm, latitude: Double, longitude: Double) {
        val sample = getSample(realm)
        Timber.i("Setting location for %s(%s) to lat=%s, lon=%s", sample.name, sample.id, latitude, longitude)
        realm.executeTransaction {
            sample.latitude = latitude
            sample.longitude = longitude
            sample.isUpdateNeeded = true
        }
    }

    /**
     * Matches samples on the same farm with the same parent, excluding this sample and deleted
     * ones, and keeps only those that have both coordinates.
     */
    fun getRelatedSamplesWithLatitudeAndLongitude(realm: Realm): RealmResults<Thing> {
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .notEqualTo("id", sampleId)
            .equalTo("parentId", getSample(realm).parentId)
            .equalTo("deleted", false)
            .isNotNull("latitude")
            .isNotNull("longitude")
            .findAll()
    }
}
