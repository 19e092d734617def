/*
 * Runs Realm queries for the home map, scoped to one farm through farmId: samples with
 * coordinates, blocks (type THING) with boundaries, and undismissed activities that have a
 * location on those blocks. Each method takes the Realm from the caller, so the caller owns it and
 * its thread, and returned RealmResults stay tied to it. farmId must be set before any query,
 * because reading an unset notNull delegate throws. Only getActivity and getActivityType ignore
 * farmId.
 */
package com.raltetia.sectormentor.ui.map

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.Thing

import io.realm.Realm
import io.realm.RealmResults

import kotlin.properties.Delegates

class HomeMapViewModel : ViewModel() {
    /**
     * Reading this before assignment throws IllegalStateException; there is no default farm.
     */
    var farmId: Int by Delegates.notNull()
    /**
     * Filled only by setAllBlocks; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var allBlocks: RealmResults<Thing>

    fun getSamplesWithLatitudeAndLongitude(realm: Realm): RealmResults<Thing> {
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("type", "SAMPLE")
            .equalTo("deleted", false)
            .isNotNull("latitude")
            .isNotNull("longitude")
            .findAll()
    }

    fun getBlocksWithBoundaries(realm: Realm): ArrayList<Thing> {
        val blocks = realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("type", "THING")
            .equalTo("deleted", false)
            .findAll()
		val blocksWithBoundaries = ArrayList<Thing>()
        for (block in blocks) {
            // Keeps query order and drops blocks with an empty boundaries list, so three live
            // blocks with one unbounded give a list of two.
            if (block.boundaries.isNotEmpty()) {
				blocksWithBoundaries.add(block)
			}
        }
		return blocksWithBoundaries
    }

    /**
     * Null when no live thing of this farm has that id, even if a deleted one or another farm's
     * does.
     */
    fun getThing(realm: Realm, thingId: Int): Thing? {
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .equalTo("id", thingId)
            .findFirst()
    }

    /**
     * Unlike the thing lookups, this does not filter by farm.
     */
    fun getActivity(realm: Realm, activityId: Int): Activity? {
        return realm.where(Activity::class.java)
            .equalTo("deleted", false)
            .equalTo("id", activityId)
            .findFirst()
    }

    fun getActivitiesToDisplayOnMap(realm: Realm): RealmResults<Activity> {
        return realm.where(Activity::class.java)
            .`in`("thingId", getBlockIds(realm).toTypedArray())
            .equalTo("deleted", false)
            .isNotEmpty("location")
            .isNull("dismissedDate")
            .findAll()
    }

    private fun getBlockIds(realm: Realm): List<Int?> {
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .equalTo("type", "THING")
            .findAll()
            .map { it.id }
    }

    /**
     * The !! throws NullPointerException when no type has this id, so callers must pass an
     * existing one.
     */
    fun getActivityType(realm: Realm, activityTypeId: Int): ActivityType {
        return realm.where(ActivityType::class.java)
            .equalTo("id", activityTypeId)
            .findFirst()!!
    }

    /**
     * Both null and empty tags are rejected, so a blank tag does not count; any thing type
     * qualifies.
     */
    fun hasTaggedThings(realm: Realm): Boolean {
        return realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .isNotNull("tagUUID")
            .isNotEmpty("tagUUID")
            .findAll()
            .isNotEmpty()
    }

    /**
     * True only when the farm has at least one live block and at least one live sample, each
     * checked by its own query.
     */
    fun hasBlockAndSample(realm: Realm): Boolean {
        val noBlocks = realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .equalTo("type", "THING")
            .findAll()
            .isEmpty()
        val noSamples = realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .equalTo("type", "SAMPLE")
            .findAll()
            .isEmpty()
        return !noBlocks && !noSamples
    }

    /**
     * The || stops at the first non-empty result, so later queries run only when earlier ones come
     * back empty.
     */
    fun hasLocations(realm: Realm): Boolean {
        return getSamplesWithLatitudeAndLongitude(realm).isNotEmpty() ||
                getBlocksWithBoundaries(realm).isNotEmpty() ||
                getActivitiesToDisplayOnMap(realm).isNotEmpty()
    }

    /**
     * RealmResults is live, so allBlocks follows later changes in that Realm without another call.
     */
    fun setAllBlocks(realm: Realm) {
        allBlocks = realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("type", "THING")
            .equalTo("deleted", false)
            .findAll()
    }
}
