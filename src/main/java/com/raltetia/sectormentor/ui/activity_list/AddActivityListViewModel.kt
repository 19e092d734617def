/*
 * Builds the activity type lists a user picks from when adding an activity for one Thing, a set of
 * Things or the whole farm, reading from a Realm handed in on each call. Callers must set farmId
 * and generalCategoryName, and usually thingId or thingIdsList, before querying. The default
 * thingType comes from the selected Thing or the first of the selected list.
 * getActivityTypeCategories groups types for display, getRecentActivityTypes returns recent picks,
 * and getNumberOfActivitiesRecordedTodayByType counts today's entries for the Things chosen by
 * getRelevantThingIds.
 */
package com.raltetia.sectormentor.ui.activity_list

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeCategory
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import kotlin.properties.Delegates

class AddActivityListViewModel : ViewModel() {
    /**
     * Map key for activity types with no category; reading it before it is assigned throws, and
     * getActivityTypeCategories always reads it.
     */
    lateinit var generalCategoryName: String

    var thingId: Int? = null
    var thingIdsList: IntArray? = null
    /**
     * Every query filters on this, and Delegates.notNull throws IllegalStateException if it is
     * read before being assigned.
     */
    var farmId by Delegates.notNull<Int>()

    //used for searching
    fun getActivityTypeCategories(
        realm: Realm,
        thingType: String = getThingType(realm),
        searchQuery: String = ""
    ): LinkedHashMap<String, List<ActivityType>> {
        // LinkedHashMap keeps insertion order, so categories appear by sortOrder and the general
        // group comes last.
        val result: LinkedHashMap<String, List<ActivityType>> = LinkedHashMap()

        val activityTypeCategories = realm.where<ActivityTypeCategory>()
            .equalTo("farmId", farmId)
            .equalTo("thingType", thingType)
            .sort("sortOrder")
            .equalTo("deleted", false)
            .findAll()

        for (activityTypeCategory in activityTypeCategories) {
            var categoryActivityTypes = activityTypeCategory.getActivityTypes(realm)

            // If the query doesn't match the category name and is not an empty string
            if (!activityTypeCategory.name.contains(
                    searchQuery,
                    ignoreCase = true
                ) && searchQuery.isNotEmpty()
            ) {

                // Filter categoryActivityTypes to only include items that match the query
                categoryActivityTypes = categoryActivityTypes.filter {
                    it.name.contains(searchQuery, ignoreCase = true)
                }
            }

            // A category whose types are all filtered out is left out of the map. For the query
            // "feed", a category named "Feeding" keeps all its types, while "Health" keeps only
            // the types whose names contain "feed".
            if (categoryActivityTypes.isNotEmpty()) {
                result[activityTypeCategory.name] = categoryActivityTypes
            }
        }

        val activityTypesWithSortOrder = realm.where<ActivityType>()
            .equalTo("farmId", farmId)
            .equalTo("thingType", thingType)
            .isNull("categoryId")
            .isNotNull("sortOrder")
            .sort("sortOrder", Sort.ASCENDING)
            .equalTo("deleted", false).findAll()

        val uncategoryActivityTypesWithNoSortOrder = realm.where<ActivityType>()
            .equalTo("farmId", farmId)
            .equalTo("thingType", thingType)
            .isNull("categoryId")
            .isNull("sortOrder")
            .sort("name", Sort.ASCENDING)
            .equalTo("deleted", false).findAll()

        // Uncategorized types that have a sortOrder come first, in that order, followed by the
        // rest sorted by name.
        var uncategorizedActivityTypes: List<ActivityType> =
            ArrayList<ActivityType>().apply {
                addAll(activityTypesWithSortOrder)
                addAll(uncategoryActivityTypesWithNoSortOrder)
            }

        // If the query doesn't match the category name and is not an empty string
        if (!generalCategoryName.contains(
                searchQuery,
                ignoreCase = true
            ) && searchQuery.isNotEmpty()
        ) {

            // Filter uncategorizedActivityTypes to only include items that match the query
            uncategorizedActivityTypes = uncategorizedActivityTypes.filter {
                it.name.contains(searchQuery, ignoreCase = true)
            }
        }

        if (uncategorizedActivityTypes.isNotEmpty()) {
            result[generalCategoryName] = uncategorizedActivityTypes
        }

        return result
    }

    fun getThing(realm: Realm): Thing {
        // The !! throws NullPointerException when no Thing has thingId.
        return realm.where<Thing>().equalTo("id", thingId).findFirst()!!
    }

    fun getThingsList(realm: Realm): List<Thing> {
        // The !! throws if thingIdsList is null, and ids with no matching Thing are dropped
        // without error.
        return thingIdsList!!.toList().mapNotNull {
            realm.where<Thing>().equalTo("id", it).findFirst()
        }
    }

    /**
     * In the else branch, indexing [0] throws when the list is null or resolves to no Things.
     */
    fun getThingType(realm: Realm): String {
        return if (thingId != null) {
            getThing(realm).type!!
        } else {
            // No single Thing selected: use the type of the first selected Thing
            return getThingsList(realm)[0].type!!
        }
    }

    /**
     * Precedence is the single thingId, then the explicit list, then every non-deleted Thing on
     * the active farm.
     */
    private fun getRelevantThingIds(realm: Realm): IntArray {
        return if (thingId != null) {
            intArrayOf(thingId!!)
        } else if (thingIdsList != null) {
            thingIdsList!!
        } else {
            //Full farm
            realm.where<Thing>()
                .equalTo("farmId", Utils.getActiveFarm(realm, farmId).id)
                .equalTo("deleted", false).findAll().map { it.id }.toIntArray()
        }
    }

    fun getNumberOfActivitiesRecordedTodayByType(realm: Realm, activityType: ActivityType): Long {
        // Converts the start of today from milliseconds by dividing by
        // Constants.MILLISECONDS_IN_A_SECOND, so it can be compared with the date field.
        val todayStart = Utils.getStartOfToday().time.time / Constants.MILLISECONDS_IN_A_SECOND

        val relevantThingIds = getRelevantThingIds(realm)

        return realm.where<Activity>()
            .`in`("thingId", relevantThingIds.toTypedArray())
            .equalTo("activityTypeId", activityType.id)
            .greaterThanOrEqualTo("date", todayStart)
            .equalTo("deleted", false)
            .count()
    }

    // used for searching
    fun getRecentActivityTypes(
        realm: Realm,
        thingType: String? = null,
        searchQuery: String = ""
    ): List<ActivityType> {

        var thingQuery = realm.where<Thing>()
            .equalTo("deleted", false)
            .equalTo("farmId", Utils.getActiveFarm(realm, farmId).id)

        val activityTypesQuery = realm.where<ActivityType>()
            .equalTo("deleted", false)
            .equalTo("farmId", Utils.getActiveFarm(realm, farmId).id)

        // With a null thingType, Things and activity types of every type on the farm are
        // considered.
        if (thingType != null) {
            thingQuery = thingQuery.equalTo("type", thingType)
            activityTypesQuery.equalTo("thingType", thingType)
        }

        val thingIds = thingQuery.findAll().map { it.id }.toTypedArray()
        val activityTypeIds = activityTypesQuery.findAll().map { it.id }.toTypedArray()

        // Sorted newest first, keeps one row per activityTypeId and at most three; each is mapped
        // back to its ActivityType, and the !! throws if that type is missing.
        val last3ActivityTypes: List<ActivityType> =
            realm.where<Activity>()
                .equalTo("deleted", false)
                .`in`("thingId", thingIds)
                .`in`("activityTypeId", activityTypeIds)
                .sort("date", Sort.DESCENDING)
                .distinct("activityTypeId")
                .limit(3)
                .findAll().map { activity ->
                    realm.where<ActivityType>().equalTo("id", activity.activityTypeId)
                        .findFirst()!!
                }

        // If the query is not an empty string
        if (searchQuery.isNotEmpty()) {

            // Filter last3ActivityTypes to only include items that match the query
            return last3ActivityTypes.filter {
                // Unlike the category search, only the type name is matched here, so the result
                // can be smaller than three or empty.
                it.name.contains(searchQuery, ignoreCase = true)
            }
        }
        return last3ActivityTypes
    }
}
