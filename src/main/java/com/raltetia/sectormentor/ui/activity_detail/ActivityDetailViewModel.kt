/*
 * Backs an activity detail screen by reading and writing Realm objects chosen by ids that the
 * caller sets first: activityTypeId and thingIdList are always needed, and activityId is set only
 * for an activity that already exists. setExistingActivity decides the path. When it finds an
 * activity, hasActivityBeenUpdated, saveImage and saveActivity update that one record. Otherwise
 * they create new records, one per thing. Photos taken before an activity exists are stored with a
 * null activityId; saveActivity later links them, and deleteActivityPhotosWithoutActivityId drops
 * them. Locally created rows get negative ids that count down from -1.
 */
package com.raltetia.sectormentor.ui.activity_detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import com.raltetia.sectormentor.model.realm.Attachment
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import java.util.Date
import kotlin.properties.Delegates
import timber.log.Timber

class ActivityDetailViewModel : ViewModel() {

    /**
     * Reading this before it is assigned throws IllegalStateException, so it must be set before
     * any query runs.
     */
    var activityTypeId: Int by Delegates.notNull()
    /**
     * Null means a new activity, which sends getExistingActivityPhotos to the unlinked-photo
     * query.
     */
    var activityId: Int? = null
    /**
     * Assigned only inside getExistingActivityPhotos. saveImage logs its name and id, so that call
     * must come first or the read throws UninitializedPropertyAccessException.
     */
    private lateinit var activityType: ActivityType
    /**
     * When non-null, hasActivityBeenUpdated, saveImage and saveActivity work on this record
     * instead of creating new ones.
     */
    private var existingActivity: Activity? = null
    /**
     * getThings resolves every entry, but the basal cover count and the log lines use only the
     * first one.
     */
    lateinit var thingIdList: IntArray
    /**
     * Captured once when the view model is built, in milliseconds. The today query divides it by
     * MILLISECONDS_IN_A_SECOND before comparing it with date.
     */
    private val startOfDay = Utils.getStartOfToday().time.time
    /*
     * basalCoverPreviouslySaved contains the number of activities saved for each option. Keys are the option (ex: W01).
     * basalCoverToAdd is the number of each option that the user added or removed. Keys are the option (ex: W01).
     */
    var basalCoverPreviouslySaved = HashMap<String, Int>()
    var basalCoverToAdd = HashMap<String, Int>()
    /**
     * Receives the sum of basalCoverPreviouslySaved through postValue, so it can be set from any
     * thread.
     */
    var basalCoverPreviouslySavedCount = MutableLiveData<Int>(0)
    var basalCoverToAddCount = MutableLiveData<Int>(0)

    /**
     * The !! throws a NullPointerException when no ActivityType has this id.
     */
    fun getActivityType(realm: Realm): ActivityType {
        return realm.where(ActivityType::class.java)
            .equalTo("id", activityTypeId)
            .findFirst()!!
    }

    /**
     * The sort is on the option's string value, so the order is lexicographic and not numeric.
     */
    fun getActivityOptions(realm: Realm): RealmResults<ActivityTypeOption> {
        return realm.where(ActivityType::class.java)
            .equalTo("id", activityTypeId)
            .findFirst()!!.options
            .sort("value")
    }

    /**
     * Runs one query per id and keeps the order of thingIdList. An id with no matching Thing
     * throws at the !!.
     */
    fun getThings(realm: Realm): List<Thing> {
        val thingList: MutableList<Thing> = ArrayList()
        for (thingId in thingIdList) {
            thingList.add(
                realm.where(Thing::class.java)
                    .equalTo("id", thingId)
                    .findFirst()!!
            )
        }
        return thingList
    }

    /**
     * Besides returning photos, this fills activityType as a side effect, and saveImage depends on
     * that.
     */
    fun getExistingActivityPhotos(realm: Realm): RealmResults<ActivityPhoto> {
        activityType = getActivityType(realm)

        return if (activityId != null) {
            // Activity exists. Show the activity photos.
            getActivityPhotos(realm)
        } else {
            // Activity doesn't exist. Show the activity photos taken and saved
            // before clicking save.
            val photos = getUnsavedActivityPhotos(realm)
            if (photos.isNotEmpty()) {
                Timber.w(
                    "Found %d ActivityPhotos that aren't linked to an activity. Showing on new activity.",
                    photos.size
                )
            }
            photos
        }
    }

    /**
     * Soft-deleted photos are left out, and the rest are ordered by dateTaken.
     */
    fun getActivityPhotos(realm: Realm): RealmResults<ActivityPhoto> {
        return realm.where(ActivityPhoto::class.java)
            .equalTo("activityId", activityId)
            .equalTo("deleted", false)
            .sort("dateTaken")
            .findAll()
    }

    /**
     * A null activityId marks a photo taken before its activity was saved.
     */
    private fun getUnsavedActivityPhotos(realm: Realm): RealmResults<ActivityPhoto> {
        return realm.where(ActivityPhoto::class.java)
            .isNull("activityId")
            .equalTo("deleted", false)
            .sort("dateTaken")
            .findAll()
    }

    fun getAttachments(realm: Realm): RealmResults<Attachment> {
        return realm.where(Attachment::class.java)
            .equalTo("activityId", activityId)
            .equalTo("deleted", false)
            .findAll()
    }

    /**
     * findFirst gives null when nothing matches, which leaves every later call on the create-new
     * path.
     */
    fun setExistingActivity(realm: Realm) {
        existingActivity = realm.where(Activity::class.java)
            .equalTo("id", activityId)
            .findFirst()
    }

    /**
     * Unlike setExistingActivity, this throws when the activity is missing.
     */
    fun getActivity(realm: Realm): Activity {
        return realm.where(Activity::class.java)
            .equalTo("id", activityId)
            .findFirst()!!
    }

    /**
     * For an existing activity, each field is checked in turn and the first difference returns
     * true. Any unlinked photo also counts as a change. For a new activity, any entered value,
     * notes, unlinked photo or location counts, and so does a basal cover map that differs from
     * what was saved.
     */
    fun hasActivityBeenUpdated(
        value: String?, notes: String, date: Date, location: DoubleArray,
        isDismissed: Boolean, realm: Realm
    ): Boolean {
        return if (existingActivity != null) {
            when {
                value != existingActivity!!.value -> true
                notes != existingActivity!!.notes -> true
                date != existingActivity!!.date -> true
                getUnsavedActivityPhotos(realm).isNotEmpty() -> true
                !location.contentEquals(existingActivity!!.location.toDoubleArray()) -> true
                isDismissed != existingActivity!!.isDismissed -> true
                else -> false
            }
        } else {
            // && binds tighter than ||, so value counts only when it is both non-null and
            // non-empty.
            value != null && value != "" ||
                    notes != "" ||
                    getUnsavedActivityPhotos(realm).isNotEmpty() ||
                    location.isNotEmpty()
                     || basalCoverToAdd != basalCoverPreviouslySaved
        }
    }

    fun saveImage(dataStore: DataStoreManager, realm: Realm, photoPath: String) {
        Timber.i("Saving image...")
        // The file on disk is resized before its path is recorded in Realm.
        Utils.resizeImage(dataStore, photoPath)
        realm.executeTransaction { realm ->
            var id =
                realm.where(ActivityPhoto::class.java).equalTo("isUploaded", false).min("id")
                    ?.toInt()
            // Takes the smallest id among photos not yet uploaded and steps one lower. For
            // example, a minimum of -3 gives -4, and no such photos gives -1.
            id = if (id == null) -1 else id - 1
            // With no existing activity, activityId stays null so that saveActivity can link the
            // photo later.
            if (existingActivity != null) {
                val activityId = existingActivity!!.id
                val photo = ActivityPhoto(id, activityId, Date(), photoPath)
                Timber.i(
                    "Adding ActivityPhoto for activity %d with type=%s (%d) %s",
                    activityId,
                    activityType.name,
                    activityType.id,
                    photoPath
                )
                realm.insert(photo)
            } else {
                val photo = ActivityPhoto(id, null, Date(), photoPath)
                Timber.i(
                    "Adding ActivityPhoto for unsaved activity with type %s (%d) %s",
                    activityType.name,
                    activityType.id,
                    photoPath
                )
                realm.insert(photo)
            }
        }
        Timber.i("Image saved...")
    }

    fun saveActivity(
        realm: Realm, value: String?, notes: String?, date: Date?,
        location: DoubleArray, isDismissed: Boolean
    ) {
        val things = getThings(realm)
        if (existingActivity != null) {
            // Existing activity. Update it.
            val dismissedDate = if (isDismissed) {
                if (existingActivity!!.dismissedDate != null) {
                    existingActivity!!.dismissedDate
                } else {
                    Date().time / Constants.MILLISECONDS_IN_A_SECOND
                }
            } else {
                null
            }
            // This must run before the transaction writes the fields, because afterwards the
            // comparison would see the new values and report no change. The date!! throws when
            // date is null on this path.
            val hasActivityBeenUpdated = hasActivityBeenUpdated(
                value, notes ?: "", date!!, location,
                isDismissed, realm
            )
            realm.executeTransaction {
                existingActivity!!.value = value
                existingActivity!!.notes = notes
                existingActivity!!.date = date
                existingActivity!!.setLocation(location.toList())
                existingActivity!!.dismissedDate = dismissedDate
                existingActivity!!.setLastUpdated(Date())
                // isUpdateNeeded is set only for activities that were already uploaded and
                // actually changed.
                if (existingActivity!!.isUploaded && hasActivityBeenUpdated) {
                    existingActivity!!.isUpdateNeeded = true
                }
                Timber.i(
                    "Updating activity for %s (%d) with typeId=%d, value=%s, notes=%s, date=%s, location=%s, dismissedDate=%s",
                    things[0].name,
                    things[0].id,
                    existingActivity!!.activityTypeId,
                    value,
                    notes,
                    date,
                    location.joinToString(),
                    dismissedDate
                )
            }
        } else {
            // No existing activity. Create a new activity for each thing.
            val user = realm.where(User::class.java).findFirst()
            // Each thing gets its own transaction and its own fresh id, so an id taken in one pass
            // is the minimum in the next pass.
            for (thing in things) {
                realm.executeTransaction { realm ->
                    var id =
                        realm.where(Activity::class.java).equalTo("isUploaded", false).min("id")
                            ?.toInt()
                    // This uses the same countdown as photos: none pending gives -1, and a minimum
                    // of -5 gives -6.
                    id = if (id == null) -1 else id - 1
                    val realmLocation = RealmList<Double>()
                    realmLocation.addAll(location.toList())
                    val dismissedDate = if (isDismissed) {
                        Date()
                    } else {
                        null
                    }
                    val newActivity = Activity(
                        id,
                        date,
                        thing.id,
                        activityTypeId,
                        user!!.username,
                        value,
                        notes,
                        Date(),
                        false,
                        dismissedDate,
                        realmLocation
                    )
                    Timber.i(
                        "Adding activity for %s (%d) with typeId=%d, value=%s, notes=%s, date=%s, location=%s, dismissedDate=%s",
                        thing.name,
                        thing.id,
                        newActivity.activityTypeId,
                        value,
                        notes,
                        date,
                        realmLocation.joinToString(),
                        dismissedDate
                    )
                    realm.insert(newActivity)

                    // Update any ActivityPhoto that was saved prior to creating an
                    // activity with activityId
                    val activityPhotos =
                        realm.where(ActivityPhoto::class.java).isNull("activityId").findAll()

                    if (activityPhotos.isNotEmpty()) {
                        Timber.i(
                            "Linking %d ActivityPhoto objects with this activity",
                            activityPhotos.size
                        )
                        activityPhotos.setInt("activityId", id)
                    }
                }
            }
        }
    }

    fun deleteActivityPhotosWithoutActivityId(realm: Realm) {
        // deleteFromRealm has to run inside a transaction. The image file is removed from disk
        // before its row is deleted.
        realm.executeTransaction {
            val toDelete = getUnsavedActivityPhotos(realm)
            if (toDelete.isNotEmpty()) {
                Timber.i(
                    "Deleting %d ActivityPhoto objects and photos added that aren't associated with an activity",
                    toDelete.size
                )
                for (activityPhoto in toDelete) {
                    Utils.deleteFileAtPath(activityPhoto.path)
                    activityPhoto.deleteFromRealm()
                }
            }
        }
    }

    /**
     * Stores today's count for every option, then posts the total. For example, W01=2 and W02=1
     * posts 3.
     */
    fun setBasalCoverPreviouslySaved(realm: Realm) {
        for (option in getActivityOptions(realm)) {
            val optionValue = option.value!!
            basalCoverPreviouslySaved[optionValue] =
                getNumberOfBasalCoverActivitiesRecordedToday(realm, optionValue)
        }
        basalCoverPreviouslySavedCount.postValue(basalCoverPreviouslySaved.values.sum())
    }

    private fun getNumberOfBasalCoverActivitiesRecordedToday(
        realm: Realm, option: String
    ): Int {
        // Counts non-deleted activities of this type for the first thing whose value equals the
        // option and whose date falls on or after the start of today.
        return realm.where(Activity::class.java)
            .equalTo("activityTypeId", activityTypeId)
            .equalTo("thingId", thingIdList[0])
            .equalTo("value", option)
            .greaterThanOrEqualTo("date", startOfDay / Constants.MILLISECONDS_IN_A_SECOND)
            .equalTo("deleted", false)
            .count().toInt()
    }

    /**
     * Each saveActivity call creates dismissed activities only while existingActivity is null.
     * Otherwise it updates that single activity again.
     */
    fun createBasalCoverActivities(realm: Realm, date: Date) {
        val things = getThings(realm)
        Timber.i(
            "Creating basal cover activities for " + things[0].name + ". Original=" + basalCoverPreviouslySaved +
                    " New=" + basalCoverToAdd
        )
        for (option in basalCoverToAdd.keys) {
            // The !! needs every key of basalCoverToAdd to be present in
            // basalCoverPreviouslySaved, so setBasalCoverPreviouslySaved has to run first.
            val activitiesSaved = basalCoverPreviouslySaved[option]!!
            // Each value is treated as a target total. For example, 2 saved and 5 in
            // basalCoverToAdd gives 3 new activities, while a target at or below the saved count
            // makes repeat run zero times.
            repeat(basalCoverToAdd[option]!! - activitiesSaved) {
                saveActivity(realm, option, "", date, doubleArrayOf(), true)
            }
        }
    }
}
