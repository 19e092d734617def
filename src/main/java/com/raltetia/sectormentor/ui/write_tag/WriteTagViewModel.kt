/*
 * Reads and writes Thing records in Realm for the tag-writing screen. It finds which records carry
 * a given tag UUID, writes or moves that UUID between records inside transactions, and builds a
 * name-filtered, sectioned list of a farm's things and samples. farmId must be assigned before
 * getThingsMap runs, because both the active-farm lookup and the sector query read it. Every write
 * also sets isUpdateNeeded on each record it changes.
 */
package com.raltetia.sectormentor.ui.write_tag

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils

import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

import java.util.LinkedHashMap
import kotlin.properties.Delegates

class WriteTagViewModel : ViewModel() {
    /**
     * Reading this before it is assigned throws IllegalStateException.
     */
    var farmId by Delegates.notNull<Int>()

    fun getThingsRegisteredToTag(realm: Realm, tagUUID: String?): RealmResults<Thing> {
        return realm.where<Thing>()
            .equalTo("tagUUID", tagUUID)
            .findAll()
    }

    fun writeTag(realm: Realm, tagUUID: String?, thing: Thing) {
        realm.executeTransaction {
            thing.tagUUID = tagUUID
            thing.isUpdateNeeded = true
        }
    }

    fun reassign(realm: Realm, thingsToRemoveTagUuidFrom: List<Thing>, thingToAddTagUuidTo: Thing, tagUUIDToTransfer: String?) {
        // One transaction clears the tag from every listed record and sets it on the target, so
        // the old holders and the new holder are committed together.
        realm.executeTransaction {
            thingsToRemoveTagUuidFrom.forEach {
                it.tagUUID = null
                it.isUpdateNeeded = true
            }
            thingToAddTagUuidTo.tagUUID = tagUUIDToTransfer
            thingToAddTagUuidTo.isUpdateNeeded = true
        }
    }

    /**
     * Keys are the farm's plural names. The LinkedHashMap keeps the things section ahead of the
     * samples section, and a section with no matches is left out of the map.
     */
    fun getThingsMap(realm: Realm, filterString: String): LinkedHashMap<String, List<Thing>> {
        val thingsSectionsMap = LinkedHashMap<String, List<Thing>>()
        val activeFarm = Utils.getActiveFarm(realm, farmId)

        val thingNamePlural = activeFarm.thingNamePlural
        val sampleNamePlural = activeFarm.sampleNamePlural

        // FIRST SECTION: BLOCKS = all blocks where the name contains the filter string
        val sectorsQuery = getSectorsQuery(realm)
        val sectorsFiltered = getThingsFilteredByName(sectorsQuery, filterString)
        if (sectorsFiltered.isNotEmpty()) {
            thingsSectionsMap[thingNamePlural] = sectorsFiltered
        }
        val parentIDs = getThingParentIds(sectorsFiltered)

        // SECOND SECTION: SAMPLES
        val samplesQuery = realm.where<Thing>().equalTo("farmId", activeFarm.id)
            .equalTo("deleted", false).equalTo("type", Constants.SAMPLE_TYPE)
            .sort("name", Sort.ASCENDING)

        // A sample matches either by its own name or by belonging to a matched sector. For
        // example, if the filter "north" matches sector id 7, a sample named "S1" whose parentId
        // is 7 is still listed.
        val samplesFiltered = if (filterString.isNotEmpty()) {
            samplesQuery.beginGroup().contains("name", filterString, Case.INSENSITIVE).or()
                .`in`("parentId", parentIDs).endGroup()
        } else {
            samplesQuery
        }.findAll()

        if (samplesFiltered.isNotEmpty()) {
            thingsSectionsMap[sampleNamePlural] = samplesFiltered
        }
        return thingsSectionsMap
    }

    private fun getSectorsQuery(realm: Realm): RealmQuery<Thing> {
        return realm.where<Thing>().equalTo("farmId", farmId)
            .equalTo("deleted", false).equalTo("type", Constants.THING_TYPE)
            .sort("name", Sort.ASCENDING)
    }

    private fun getThingParentIds(sectors: RealmResults<Thing>): Array<Int?> {
        val parentIds = arrayOfNulls<Int?>(sectors.size)
        sectors.indices.forEach { parentIds[it] = sectors[it]!!.id }
        return parentIds
    }

    private fun getThingsFilteredByName(query: RealmQuery<Thing>, filterString: String?): RealmResults<Thing> {
        var filtered = query
        if (!filterString.isNullOrEmpty()) {
            // This is a case-insensitive substring match, and an empty or null filter returns
            // every record from the query.
            filtered = filtered.contains("name", filterString, Case.INSENSITIVE)
        }
        return filtered.findAll()
    }
}
