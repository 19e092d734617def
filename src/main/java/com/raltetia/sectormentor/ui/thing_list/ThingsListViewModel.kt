/*
 * Builds the Realm queries behind the things list for one farm. It reads top-level things of type
 * THING, called blocks or sectors here, and the SAMPLE things whose parentId points at them,
 * keeping only non-deleted rows sorted by name. farmId must be set before any query runs, because
 * the notNull delegate throws when it is read unset. getSamplesMap walks getAllBlocks and, for
 * each sector, runs getSamplesQuery, narrowing it with getThingsFilteredByName when the filter
 * does not match the sector's own name. activityTypeId defaults to -1 and can narrow the count of
 * today's activities for each thing.
 */
package com.raltetia.sectormentor.ui.thing_list

import androidx.lifecycle.ViewModel

import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils

import io.realm.Case
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

import java.util.Locale

import kotlin.properties.Delegates

class ThingsListViewModel : ViewModel() {
    var farmId by Delegates.notNull<Int>()
    var activityTypeId: Int = -1

    /**
     * Returns the farm's non-deleted THING rows sorted by name. A null or empty filterString
     * leaves the query unfiltered; otherwise only names containing it, ignoring case, are kept.
     */
    fun getBlocks(realm: Realm, filterString: String? = null): RealmResults<Thing> {
        var query = realm.where(Thing::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .equalTo("type", "THING")
                .sort("name", Sort.ASCENDING)
        query = if (!filterString.isNullOrEmpty()) query.contains("name", filterString, Case.INSENSITIVE) else query

        return query.findAll()
    }

    /**
     * Returns a Map of Sector and its samples. Filters if String is not null or empty.
     */
    fun getSamplesMap(realm: Realm, filterString: String? = null): LinkedHashMap<Thing, List<Thing>> {
        val map = LinkedHashMap<Thing, List<Thing>>()

        // Sectors arrive sorted by name, and LinkedHashMap keeps insertion order, so the returned
        // map iterates in that same order.
        val sectors = getAllBlocks(realm)

        for (sector in sectors) {

            // A sector whose name contains the filter, compared lowercased in the default locale,
            // keeps all of its samples; otherwise only samples whose names contain the filter are
            // kept. For example, filter "ab" with sector "Block 1" keeps only samples named like
            // "Lab 3".
            if (!filterString.isNullOrEmpty() && !sector.name.lowercase(Locale.getDefault())
                    .contains(filterString.lowercase(Locale.getDefault()))) {
                //filter by sample name
                val samples = getThingsFilteredByName(getSamplesQuery(realm, sector), filterString)
                // A sector with no matching samples is left out of the map entirely.
                if (samples.isNotEmpty()) {
                    map[sector] = samples
                }
            } else {
                //list everything
                val allSamples = getSamplesQuery(realm, sector).findAll()
                // Here too a sector without samples is omitted, so even an unfiltered map lists
                // only sectors that have samples.
                if (allSamples.isNotEmpty()) {
                    map[sector] = allSamples
                }
            }
        }

        return map
    }


    fun getAllBlocks(realm: Realm): OrderedRealmCollection<Thing> {
        return realm.where(Thing::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .equalTo("type", "THING")
                .sort("name", Sort.ASCENDING)
                .findAll()
    }

    /**
     * Returns the query without running it, so a caller can add a name filter before findAll.
     */
    private fun getSamplesQuery(realm: Realm, sector: Thing): RealmQuery<Thing> {
        return realm.where(Thing::class.java)
                .equalTo("farmId", farmId)
                .equalTo("deleted", false)
                .equalTo("type", "SAMPLE")
                .equalTo("parentId", sector.id)
                .sort("name", Sort.ASCENDING)
    }

    private fun getThingsFilteredByName(query: RealmQuery<Thing>, filterString: String?) = if (!filterString.isNullOrEmpty()) {
        query.contains("name", filterString, Case.INSENSITIVE).findAll()
    } else query.findAll()

    /**
     * Counts and returns the number of activities for this thing this Day.
     * If an [activityTypeId] != -1, this will be used as a filter, only counting Activities of the activityTypeId.
     */
    fun getNumberOfActivitiesRecordedTodayByThing(realm: Realm, thing: Thing): Long {
        // The date field is compared with the start of today in milliseconds divided by
        // Constants.MILLISECONDS_IN_A_SECOND, so activities dated from that moment on are counted.
        val query = realm.where(Activity::class.java)
                .equalTo("thingId", thing.id)
                .greaterThanOrEqualTo("date", Utils.getStartOfToday().time.time / Constants.MILLISECONDS_IN_A_SECOND)
                .equalTo("deleted", false)

        // A value of -1 means no activity type filter; any other value counts only activities of
        // that type.
        return (if (activityTypeId != -1) query.equalTo("activityTypeId", activityTypeId) else query).count()
    }

}
