/*
 * Keeps a live, newest-first list of a farm's undeleted activities, optionally narrowed by a
 * search string. initialize sets farmId and watches the farm's Things. When a Thing is inserted,
 * it clears isInitialized and reloads with the last search. getActivities rebuilds its cached
 * block, sample and activity-type ID arrays whenever isInitialized is false, then filters
 * activities by them. setActivities publishes the result through the activities LiveData.
 * initialize must run first, because farmId throws until it is set.
 */
package com.raltetia.sectormentor.ui.activities

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.Thing
import io.realm.Case
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Locale
import kotlin.properties.Delegates

class ActivitiesViewModel : ViewModel() {
    var isInitialized = false
    private lateinit var allThings: RealmResults<Thing>
    var farmId by Delegates.notNull<Int>()
    val realm = Realm.getDefaultInstance()
    val activities = MutableLiveData<RealmResults<Activity>>()
    private lateinit var blockIds: Array<Int>
    private lateinit var sampleIds: Array<Int>
    private lateinit var activityTypeIds: Array<Int>
    // The last search, which a reload after a new Thing keeps.
    private var searchQuery = ""

    fun initialize(farmId: Int) {
        // A second call does nothing, so the listener is added only once and the first farmId is
        // kept.
        if (this::allThings.isInitialized) {
            return
        }

        this.farmId = farmId
        allThings = realm.where(Thing::class.java)
            .equalTo("farmId", farmId)
            .equalTo("deleted", false)
            .findAll()
        allThings.addChangeListener(newThingChangeListener)
    }

    override fun onCleared() {
        allThings.removeChangeListener(newThingChangeListener)
        realm.close()
        super.onCleared()
    }

    private val newThingChangeListener =
        OrderedRealmCollectionChangeListener<RealmResults<Thing>> { _, changeSet ->
            if (changeSet.insertionRanges.isNotEmpty()) {
                // Only insertions reset the ID cache; a modified or deleted Thing leaves the
                // cached arrays and the shown list as they were.
                isInitialized = false
                // Reuses the stored search, so the refreshed list keeps the user's current filter.
                setActivities(searchQuery)
            }
        }

    fun setActivities(searchQuery: String = "") {
        this.searchQuery = searchQuery
        activities.value = getActivities(searchQuery)
    }

    fun getActivities(searchQuery: String = ""): RealmResults<Activity> {

        // Set relevant IDs
        if (!isInitialized) {
            // Blocks are the farm's undeleted Things of type "THING"; these arrays limit both the
            // base query and every search filter below.
            blockIds = realm.where(Thing::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .equalTo("type", "THING")
                .findAll().map { it.id }.toTypedArray()

            // Only samples whose parentId is one of the blocks count, so a sample under a deleted
            // or non-block parent is left out.
            sampleIds = realm.where(Thing::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .equalTo("type", "SAMPLE")
                .`in`("parentId", blockIds)
                .findAll().map { it.id }.toTypedArray()

            activityTypeIds = realm.where(ActivityType::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .findAll().map { it.id }.toTypedArray()

            isInitialized = true
        }

        // Get all activities
        var query = realm.where(Activity::class.java)
            .`in`("activityTypeId", activityTypeIds)
            .`in`("thingId", blockIds.plus(sampleIds))
            .equalTo("deleted", false)

        // Search
        if (searchQuery.isNotEmpty()) {
            // Splits on runs of whitespace, so "north   spray" yields the two terms "north" and
            // "spray".
            val searchTerms = searchQuery.split("\\s+".toRegex()).map { it ->
                it.lowercase(Locale.ROOT)
            }

            // Each term adds its own OR group, and the groups are chained one after another, so
            // every term must match somewhere. For "north spray", "north" could match a block name
            // and "spray" the activity type name.
            for (term in searchTerms) {
                // Get blocks and samples and activityType IDs that match this term
                val blockFilter = realm.where(Thing::class.java)
                    .`in`("id", blockIds).contains("name", term, Case.INSENSITIVE)
                    .findAll().map { it.id }.toTypedArray()
                // A sample matches if its own name contains the term, or if its parent block
                // matched in blockFilter, so searching a block name also finds that block's
                // samples' activities.
                val sampleFilter = realm.where(Thing::class.java)
                    .`in`("id", sampleIds)
                    .beginGroup()
                    .`in`("parentId", blockFilter)
                    .or()
                    .contains("name", term, Case.INSENSITIVE)
                    .endGroup()
                    .findAll().map { it.id }.toTypedArray()
                val activityTypeFilter = realm.where(ActivityType::class.java)
                    .`in`("id", activityTypeIds)
                    .contains("name", term, Case.INSENSITIVE)
                    .findAll().map { it.id }.toTypedArray()

                query = query
                    .beginGroup()
                    .`in`("thingId", blockFilter.plus(sampleFilter))
                    .or()
                    .`in`("activityTypeId", activityTypeFilter)
                    .or()
                    .contains("value", term, Case.INSENSITIVE)
                    .or()
                    .contains("notes", term, Case.INSENSITIVE)
                    .endGroup()
            }
        }

        // Newest date first; the results are live RealmResults tied to this ViewModel's realm,
        // which onCleared closes.
        return query.sort("date", Sort.DESCENDING).findAll()
    }

}
