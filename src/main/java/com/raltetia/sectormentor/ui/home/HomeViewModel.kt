/*
 * Runs the home screen's server sync as one chain of asynchronous calls, plus helpers for relative
 * sync times, error texts and stored expanded categories. beginSync fetches the farm list.
 * syncFarm then takes farms one by one off a shared list and runs the upload stages: client info,
 * new blocks and samples, changed things and properties, activities, and photos. After that, a
 * farm still active on the server goes through paged and full downloads ending in saveFarmDetails;
 * any other farm has its local data deleted. Each callback either starts the next stage or, on
 * error, records a message and returns to syncFarm. context, interactor, api and listener must be
 * set before any sync call.
 */
package com.raltetia.sectormentor.ui.home

import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.net.UrlQuerySanitizer

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel

import com.google.android.gms.common.util.ArrayUtils
import com.google.android.gms.maps.model.CameraPosition
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeCategory
import com.raltetia.sectormentor.model.realm.Attachment
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.Property
import com.raltetia.sectormentor.model.realm.PropertyType
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.network.API
import com.raltetia.sectormentor.network.responses.PaginatedResponse
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils

import io.realm.Realm
import io.realm.RealmResults

import java.net.HttpURLConnection
import java.util.Date
import java.util.Locale

import kotlin.math.floor

import retrofit2.Response

import timber.log.Timber

/**
 * The progress counters are instance fields shared by every stage, so they stay meaningful only
 * while one sync chain runs at a time.
 */
class HomeViewModel : ViewModel() {
    /**
     * Counts items or downloaded records handled in the current stage. Each stage resets it to 0
     * when it starts, and a value of 0 also marks the first item or page, when totalItemsInStage
     * is captured.
     */
    private var currentItemIndex: Int = 0
    /**
     * Position of the farm being synced, counted from 1 once syncFarm increments it. It is shown
     * with totalFarmsToSync in the dialog title, e.g. farm 2 of 5.
     */
    internal var currentFarmIndex: Int = 0
    /**
     * Set once per beginSync to the number of active plus inactive farms; it does not shrink as
     * farms are removed from the work list.
     */
    internal var totalFarmsToSync: Int = 0
    var componentName: ComponentName? = null
    /**
     * Denominator for the stage progress dialog. The block and sample stages set it from their
     * query size up front, later upload stages on their first item, and paged downloads from the
     * server's count.
     */
    private var totalItemsInStage: Int = 0
    lateinit var farm: Farm
    /**
     * context, interactor, api and listener are lateinit and read throughout the sync chain;
     * calling a sync or helper method before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interactor: HomeInteractor
    lateinit var api: API
    var systemsService: SearchManager? = null
    var supportFragmentManager: FragmentManager? = null
    lateinit var context: Context
    lateinit var listener: HomeActivity
    var mapCameraPosition: CameraPosition? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Three outcomes of an interactor call: onSuccess with the parsed result, onError with a
     * status code that getServerErrorMessage turns into text, or onFailure with the thrown
     * exception. Handlers here treat both failure kinds alike apart from the message.
     */
    interface OnCallResult<T> {
        fun onSuccess(result: T)
        fun onError(errorCode: Int)
        fun onFailure(exception: Throwable)
    }


    /**
     * Builds the prefix plus a bucketed age of lastSyncDate measured from now. The first threshold
     * the elapsed seconds fall below picks the branch, and counts are floored. For example, 150 s
     * gives the minutes text with 2, 5400 s the single-hour text, and 200000 s the days text with
     * 2. A date in the future gives negative seconds and lands in the "now" branch.
     */
    fun getRelativeDateStr(lastSyncDate: Date): String {
        // Integer division drops the partial second, so 59999 ms counts as 59 seconds.
        val seconds = (Date().time - lastSyncDate.time) / Constants.MILLISECONDS_IN_A_SECOND

        var result = context.getString(R.string.sync_relative_date_prefix)
        result += when {
            seconds < 60 -> context.getString(R.string.sync_relative_date_now)
            // From 60 to 119 seconds the singular text is used, so the plural minutes format only
            // ever receives 2 or more; the hour and day branches follow the same pattern.
            seconds < 60 * 2 -> context.getString(R.string.sync_relative_date_minute)
            seconds < 60 * 60 -> String.format(Locale.getDefault(), context.getString(R.string.sync_relative_date_minutes), floor(seconds / 60.0).toInt())
            seconds < 60 * 60 * 2 -> context.getString(R.string.sync_relative_date_hour)
            seconds < 60 * 60 * 24 -> String.format(Locale.getDefault(), context.getString(R.string.sync_relative_date_hours), floor(seconds / 60.0 / 60).toInt())
            seconds < 60 * 60 * 24 * 2 -> context.getString(R.string.sync_relative_date_day)
            else -> String.format(Locale.getDefault(), context.getString(R.string.sync_relative_date_days), floor(seconds / 60.0 / 60 / 24).toInt())
        }

        return result
    }

    fun cleanDatabaseClicked(realm: Realm) {
        Timber.i("Cleaning database...")

        Utils.deleteFarmsData(context, realm, listener.dataStore)
    }

    /**
     * Entry point of a sync. syncStartDate is converted once and passed down as syncTimestamp to
     * every stage, and saveFarmDetails stores it for each fully synced farm. If the farm list
     * request fails, no farm is processed and only the begin-sync error dialogue is shown.
     */
    fun beginSync(realm: Realm, syncStartDate: Date) {
        Timber.i("Downloading farms")

        interactor.getFarms(api, object : OnCallResult<List<Farm>> {
            override fun onSuccess(result: List<Farm>) {
                // Current sync's start time divided by Constants.MILLISECONDS_IN_A_SECOND. It is
                // passed on as syncTimestamp; downloads use each farm's stored lastSyncDate
                // instead.
                val lastSuccessfulDownloadTimestamp = syncStartDate.time / Constants.MILLISECONDS_IN_A_SECOND
                // Ids of farms the server still returns. syncDownload uses them to choose between
                // downloading and deleting, and syncFarm uses their absence to detect the
                // no-active-farms case.
                val activeFarmIds = Array(result.size) { 0 }

                for (i in result.indices) {
                    activeFarmIds[i] = result[i].id
                }

                // Locally stored farms the server no longer lists. They still go through the
                // upload stages so pending local changes are sent before syncDownload deletes
                // their data.
                val inactiveFarms = realm.where(Farm::class.java).not().`in`("id", activeFarmIds).findAll()
                // Active farms come first, inactive ones last. syncFarm consumes this list from
                // the front, so it must be a mutable copy rather than the server list or the live
                // query.
                var allFarms = ArrayList(result)
                allFarms.addAll(inactiveFarms)

                val errors = ArrayList<String>()

                // Both counters are reset before the first syncFarm call because the dialog title
                // reads them for every farm.
                totalFarmsToSync = allFarms.size
                currentFarmIndex = 0

                syncFarm(realm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                listener.showBeginSyncErrorDialogue(getServerErrorMessage(errorCode))
            }

            override fun onFailure(exception: Throwable) {
                listener.showBeginSyncErrorDialogue(getExceptionErrorMessage(exception))
            }
        })
    }

    /**
     * Dispatcher called at the start and again whenever a farm ends, whether it finished or
     * failed. It pops the next farm and starts its upload chain, or ends the sync when the list is
     * empty. Example: the server lists no farms and every local farm uploads cleanly, so
     * onNoActiveFarmsCleanDatabase runs; if one of those uploads failed, endSync reports the error
     * instead.
     */
    internal fun syncFarm(realm: Realm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        if (allFarms.isEmpty()) {
            Timber.i("All farms synced")

            // The database clean only happens when the server listed no farms and nothing failed;
            // any recorded error sends the run to endSync.
            if (activeFarmIds.isEmpty() && errors.size == 0)
                listener.onNoActiveFarmsCleanDatabase(realm)
            else
                listener.endSync(syncTimestamp, errors)
        } else {
            // Removing from the front both selects the farm and shortens the list, which is what
            // lets the recursion reach the empty case.
            val farm = allFarms.removeAt(0)
            currentFarmIndex += 1
            listener.updateLoadingDialogTitle(farm.name, currentFarmIndex, totalFarmsToSync)

            // Catches exceptions thrown on this call stack while starting the chain. Errors
            // reported later through callbacks come back to syncFarm via each stage's onError and
            // onFailure. Either way, the failed farm's remaining stages are skipped.
            try {
                syncUpload(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            } catch (e: Exception) {
                Timber.e(e, "Error while syncing farm %s.", farm.name)

                errors.add(getExceptionErrorMessage(e))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        }
    }

    /**
     * First upload stage for a farm. The chain continues through callbacks, so this returns before
     * the upload finishes.
     */
    private fun syncUpload(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Starting upload to server for farm %s", farm.name)

        sendClientInfoToServer(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
    }

    private fun sendClientInfoToServer(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Sending client info to server for farm %s", farm.name)
        // Success moves on without reading the response body.
        interactor.postClientInfo(farm, api, object : OnCallResult<Response<Any>> {
            override fun onSuccess(result: Response<Any>) {
                uploadNewBlocks(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            // This pattern repeats in every stage: log, record a message, and hand control back to
            // syncFarm. That abandons this farm's later stages, downloads and lastSyncDate update
            // included, and moves on to the next farm.
            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    private fun uploadNewBlocks(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        // Local blocks of this farm that are not yet uploaded. The stage total is fixed from this
        // query before the recursion starts.
        val thingsToUpload = realm.where(Thing::class.java).equalTo("farmId", farm.id).equalTo("type", Constants.THING_TYPE).equalTo("isUploaded", false).findAll()
        Timber.i("Upload %d new sectors for farm %s", thingsToUpload.size, farm.name)
        totalItemsInStage = thingsToUpload.size
        currentItemIndex = 0

        // Samples start only from this completion callback, so every block is posted before any
        // sample.
        uploadNewThingsRecursive(realm, farm, allFarms, activeFarmIds, syncTimestamp, thingsToUpload, errors, Constants.DIALOG_UPLOAD_BLOCKS, object : OnCompletedResult {
            override fun onCompleted() {
                uploadNewSamples(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    private fun uploadNewSamples(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        val thingsToUpload = realm.where(Thing::class.java).equalTo("farmId", farm.id).equalTo("type", Constants.SAMPLE_TYPE).equalTo("isUploaded", false).findAll()
        Timber.i("Upload %d new samples for farm %s", thingsToUpload.size, farm.name)
        totalItemsInStage = thingsToUpload.size
        currentItemIndex = 0

        uploadNewThingsRecursive(realm, farm, allFarms, activeFarmIds, syncTimestamp, thingsToUpload, errors, Constants.DIALOG_UPLOAD_SAMPLES, object : OnCompletedResult {
            override fun onCompleted() {
                Timber.i("Upload things for farm %s", farm.name)
                patchThings(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    /**
     * Continuation that lets uploadNewThingsRecursive hand off to different next stages. It is
     * called only when the results are empty; errors go to syncFarm instead.
     */
    interface OnCompletedResult {
        fun onCompleted()
    }

    /**
     * Posts the first remaining thing, then calls itself with the same live RealmResults, and
     * stops only when those results are empty. Each posted thing must therefore stop matching the
     * query by the time onSuccess runs, because the loop itself never skips ahead. copyFromRealm
     * hands the interactor a detached object that can be read off the Realm thread and changed
     * outside a transaction.
     */
    internal fun uploadNewThingsRecursive(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, thingsToUpload: RealmResults<Thing>, errors: MutableList<String>, dialogCode: String, onCompletedCallback: OnCompletedResult) {
        if (thingsToUpload.isEmpty()) {
            onCompletedCallback.onCompleted()
        } else {
            // Incremented before the request, so the dialog shows the item in flight, e.g. 1 of 3
            // for the first block.
            currentItemIndex += 1
            listener.updateLoadingDialog(dialogCode, farm, currentItemIndex, totalItemsInStage)

            // first() is non-null here because this branch runs only on non-empty results.
            interactor.postThing(realm, api, realm.copyFromRealm(thingsToUpload.first()!!), object : OnCallResult<Thing> {
                override fun onSuccess(result: Thing) {
                    Timber.i("Successfully uploaded a new Thing: %s with type %s for farm %s", result.name, result.type, farm.name)
                    uploadNewThingsRecursive(realm, farm, allFarms, activeFarmIds, syncTimestamp, thingsToUpload, errors, dialogCode, onCompletedCallback)
                }

                override fun onError(errorCode: Int) {
                    Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                    errors.add(getServerErrorMessage(errorCode))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onFailure(exception: Throwable) {
                    Utils.logOnApiCallFailure(exception)
                    errors.add(getExceptionErrorMessage(exception))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }
            })
        }
    }

    /**
     * Sends this farm's things flagged updateNeeded, one per call, re-querying after each success.
     * The stored copy has the flag cleared, which shrinks the next query. This stage reports no
     * per-item dialog progress.
     */
    internal fun patchThings(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        val thingsToUpload = realm.where(Thing::class.java).equalTo("farmId", farm.id).equalTo("updateNeeded", true).findAll()
        if (thingsToUpload.isEmpty()) {
            Timber.i("Upload thing details for farm %s", farm.name)
            // Resets the counter because the property stage uses 0 to detect its first item.
            currentItemIndex = 0
            patchThingProperties(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
        } else {
            interactor.patchThing(api, thingsToUpload[0], object : OnCallResult<Thing> {
                override fun onSuccess(result: Thing) {
                    // The server's version replaces the local thing. Property ids are renumbered
                    // locally from the table's current maximum: with max id 40 and three returned
                    // properties they become 41, 42 and 43, each tied to result.id and marked
                    // clean.
                    realm.executeTransaction { realm ->
                        result.isUpdateNeeded = false
                        result.isUploaded = true

                        // The maximum is read before the old rows are deleted, so new ids sit
                        // above every existing id. An empty table gives null and numbering starts
                        // at 1.
                        val maxId = realm.where(Property::class.java).max("id")
                        var newId = (maxId?.toInt() ?: 0) + 1
                        for (property in result.properties) {
                            property.id = newId
                            property.thingId = result.id
                            property.isUpdateNeeded = false

                            newId++
                        }

                        // The old properties of this thing are deleted before insertOrUpdate, so
                        // the renumbered ones written with result are the only ones left.
                        realm.where(Property::class.java).equalTo("thingId", result.id).findAll().deleteAllFromRealm()
                        realm.insertOrUpdate(result)
                    }

                    patchThings(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onError(errorCode: Int) {
                    Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                    errors.add(getServerErrorMessage(errorCode))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onFailure(exception: Throwable) {
                    Utils.logOnApiCallFailure(exception)
                    errors.add(getExceptionErrorMessage(exception))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }
            })
        }
    }

    /**
     * Uploads this farm's dirty properties one at a time, selected by the farm's property type
     * ids. After each success the flag is cleared and the next query has one fewer row. With 5
     * dirty properties, the total is set to 5 on the first call and the dialog shows 1/5, then
     * 2/5, as the query shrinks.
     */
    internal fun patchThingProperties(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        val propertiesToUpload = realm.where(Property::class.java).`in`("propertyTypeId", farm.getPropertyTypeIds(realm)).equalTo("updateNeeded", true).findAll()
        if (propertiesToUpload.isEmpty()) {
            Timber.i("Upload activities for farm %s", farm.name)
            currentItemIndex = 0
            postActivities(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
        } else {
            if (currentItemIndex == 0)
                totalItemsInStage = propertiesToUpload.size
            currentItemIndex += 1
            listener.updateLoadingDialog(Constants.DIALOG_UPLOAD_THING_DETAILS, farm, currentItemIndex, totalItemsInStage)

            interactor.patchThingProperties(api, realm.copyFromRealm(propertiesToUpload[0]), object : OnCallResult<Thing> {
                override fun onSuccess(result: Thing) {
                    // Only the sent row's flag is cleared; the returned Thing is not stored.
                    realm.executeTransaction {
                        propertiesToUpload[0].isUpdateNeeded = false
                    }

                    patchThingProperties(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onError(errorCode: Int) {
                    Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                    errors.add(getServerErrorMessage(errorCode))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onFailure(exception: Throwable) {
                    Utils.logOnApiCallFailure(exception)
                    errors.add(getExceptionErrorMessage(exception))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }
            })
        }
    }

    /**
     * Posts each not-yet-uploaded activity of the farm's activity types. On success the local row
     * is swapped for the server's returned activity, and its photos are re-pointed to the returned
     * id.
     */
    internal fun postActivities(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        val activitiesToUpload = realm.where(Activity::class.java).`in`("activityTypeId", farm.getActivityTypeIds(realm)).equalTo("isUploaded", false).findAll()
        if (activitiesToUpload.isEmpty()) {
            Timber.i("Update activities for farm %s", farm.name)

            currentItemIndex = 0
            patchActivities(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
        } else {
            if (currentItemIndex == 0)
                totalItemsInStage = activitiesToUpload.size
            currentItemIndex += 1
            listener.updateLoadingDialog(Constants.DIALOG_UPLOAD_ACTIVITIES, farm, currentItemIndex, totalItemsInStage)

            val activityToUpload = activitiesToUpload[0]

            interactor.postActivity(realm, api, activityToUpload, object : OnCallResult<Activity> {
                override fun onSuccess(result: Activity) {
                    realm.executeTransaction {
                        // oldId is read before the delete below, since a deleted managed object
                        // can no longer be read.
                        val oldId = activityToUpload?.id
                        // Photos move to the returned id before the old activity is removed.
                        // postActivityPhotos only sends photos whose activityId belongs to an
                        // uploaded activity, and without this step they would not match.
                        it.where(ActivityPhoto::class.java).equalTo("activityId", oldId).findAll().setInt("activityId", result.id)
                        it.where(Activity::class.java).equalTo("id", oldId).findAll().deleteAllFromRealm()

                        // Marking the row uploaded drops it from the next query, so the recursion
                        // advances.
                        result.isUploaded = true
                        it.insert(result)
                    }

                    postActivities(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onError(errorCode: Int) {
                    Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                    errors.add(getServerErrorMessage(errorCode))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onFailure(exception: Throwable) {
                    Utils.logOnApiCallFailure(exception)
                    errors.add(getExceptionErrorMessage(exception))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }
            })
        }
    }

    /**
     * Sends locally edited activities one at a time until none has updateNeeded set. The
     * count-less dialog update runs on every call, followed by a counted one while items remain.
     */
    internal fun patchActivities(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        listener.updateLoadingDialog(Constants.DIALOG_UPDATE_ACTIVITIES, farm)

        val activitiesToUpdate = realm.where(Activity::class.java).`in`("activityTypeId", farm.getActivityTypeIds(realm)).equalTo("updateNeeded", true).findAll()
        if (activitiesToUpdate.isEmpty()) {
            Timber.i("Upload activity photos for farm %s", farm.name)

            currentItemIndex = 0
            postActivityPhotos(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
        } else {
            if (currentItemIndex == 0)
                totalItemsInStage = activitiesToUpdate.size
            currentItemIndex += 1
            listener.updateLoadingDialog(Constants.DIALOG_UPDATE_ACTIVITIES, farm, currentItemIndex, totalItemsInStage)

            val activityToUpdate = activitiesToUpdate[0]

            interactor.patchActivity(realm, api, activityToUpdate, object : OnCallResult<Activity> {
                override fun onSuccess(result: Activity) {
                    realm.executeTransaction {
                        // The returned activity is not stored. Clearing the local flag is what
                        // removes this row from the next query.
                        activityToUpdate!!.isUpdateNeeded = false
                        it.copyToRealmOrUpdate(activityToUpdate)
                    }

                    patchActivities(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onError(errorCode: Int) {
                    Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                    errors.add(getServerErrorMessage(errorCode))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }

                override fun onFailure(exception: Throwable) {
                    Utils.logOnApiCallFailure(exception)
                    errors.add(getExceptionErrorMessage(exception))
                    syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                }
            })
        }
    }

    /**
     * Uploads pending photos, but only those whose activity is marked uploaded, i.e. already
     * swapped for the server's record by postActivities. When none remain, the farm moves on to
     * syncDownload.
     */
    internal fun postActivityPhotos(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        val uploadedActivities = realm.where(Activity::class.java).`in`("activityTypeId", farm.getActivityTypeIds(realm)).equalTo("isUploaded", true).findAll()
        val uploadedActivityIds = Array(uploadedActivities.size) { 0 }
        for (i in uploadedActivities.indices) {
            uploadedActivityIds[i] = uploadedActivities[i].id
        }

        val activityPhotosToUpload = realm.where(ActivityPhoto::class.java).equalTo("isUploaded", false).`in`("activityId", uploadedActivityIds).findAll()
        if (activityPhotosToUpload.isEmpty()) {
            syncDownload(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
        } else {
            if (currentItemIndex == 0)
                totalItemsInStage = activityPhotosToUpload.size
            currentItemIndex += 1
            listener.updateLoadingDialog(Constants.DIALOG_UPLOAD_ACTIVITY_PHOTOS, farm, currentItemIndex, totalItemsInStage)

            val activityPhoto = activityPhotosToUpload.first()
            if (activityPhoto?.path != null) {
                interactor.postActivityPhoto(api, activityPhoto, object : OnCallResult<ActivityPhoto?> {
                    override fun onSuccess(result: ActivityPhoto?) {
                        realm.executeTransaction {
                            // The file path is read before deleteFromRealm, after which the object
                            // can no longer be accessed. Deleting the record also drops it from
                            // the next query.
                            Utils.deleteFileAtPath(activityPhoto.path)
                            activityPhoto.deleteFromRealm()
                        }

                        postActivityPhotos(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
                    }

                    override fun onError(errorCode: Int) {
                        Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                        errors.add(getServerErrorMessage(errorCode))
                        syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                    }

                    override fun onFailure(exception: Throwable) {
                        Utils.logOnApiCallFailure(exception)
                        errors.add(getExceptionErrorMessage(exception))
                        syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
                    }
                })
            } else {
                // A photo with no path is deleted locally without being sent, yet it still
                // advances the progress counter like an uploaded one.
                Timber.e("Cannot post an activity photo with a null path. Skipping upload of ActivityPhoto = %s", activityPhoto)
                realm.executeTransaction { activityPhoto?.deleteFromRealm() }
                postActivityPhotos(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        }
    }

    /**
     * Reached only after every upload stage of this farm succeeded, because any failure jumps to
     * syncFarm. Active farms then download changes; farms the server no longer lists have their
     * local data deleted.
     */
    private fun syncDownload(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        if (ArrayUtils.contains(activeFarmIds, farm.id)) {
            // The farm from the server list is not the stored record, so the last sync time is
            // read from the database copy. It is null when no stored farm has this id, e.g. a farm
            // new on the server.
            val dbFarm = realm.where(Farm::class.java).equalTo("id", farm.id).findFirst()
            val lastSuccessfulDownloadTimestamp = dbFarm?.lastSyncDate

            Timber.i("Beginning download with lastSuccessfulDownloadTimestamp=%s for farm %s", lastSuccessfulDownloadTimestamp, farm.name)

            downloadThings(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
        } else {
            Timber.i("Deleting inactive farm %s as upload has been completed", farm.name)

            Utils.deleteFarmData(realm, farm)

            syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
        }
    }

    /**
     * Starts the paged download at the first page (page null) with the progress counter reset.
     */
    private fun downloadThings(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Downloading things for farm %s", farm)

        currentItemIndex = 0

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_THINGS, farm)
        downloadThings(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, null, errors)
    }

    /**
     * Fetches one page of things, stores it, then either requests the page named in result.next or
     * moves on to activity type categories.
     */
    private fun downloadThings(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, page: String?, errors: MutableList<String>) {
        Timber.i("Download things for farm %s, page=%s", farm.name, page)

        interactor.getThings(api, farm, lastSuccessfulDownloadTimestamp, page, object : OnCallResult<PaginatedResponse<Thing>> {
            override fun onSuccess(result: PaginatedResponse<Thing>) {
                // The total comes from the first page's count, and later pages keep it.
                if (currentItemIndex == 0)
                    totalItemsInStage = result.count

                val things = result.results
                // Same property renumbering as patchThings, with one maxId read per page. Ids keep
                // increasing across the page: with max 10 and things holding 2 and 3 properties,
                // the ids become 11–12 and 13–15.
                realm.executeTransaction { realm ->
                    val maxId = realm.where(Property::class.java).max("id")
                    var newId = (maxId?.toInt() ?: 0) + 1

                    for (thing: Thing in things) {
                        // Downloaded things are marked uploaded so uploadNewBlocks and
                        // uploadNewSamples do not post them back on later syncs.
                        thing.isUploaded = true

                        for (property: Property in thing.properties) {
                            property.id = newId
                            property.thingId = thing.id
                            property.isUpdateNeeded = false

                            newId++
                        }

                        realm.where(Property::class.java).equalTo("thingId", thing.id).findAll().deleteAllFromRealm()
                        realm.insertOrUpdate(thing)
                    }
                }

                // The counter adds records received, not pages.
                currentItemIndex += things.size
                listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_THINGS, farm, currentItemIndex, totalItemsInStage)

                // result.next is the following page's full URL, and only its page parameter is
                // passed on.
                val nextPage = getPage(result.next)
                if (nextPage != null)
                    downloadThings(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, nextPage, errors)
                else
                    downloadActivityTypeCategories(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    private fun downloadActivityTypeCategories(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download activity type categories for farm %s", farm.name)

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITY_TYPE_CATEGORIES, farm)
        // Replaces all of this farm's categories with the server list. No timestamp is sent, so
        // this is a full refresh every sync, and an empty list leaves the farm with none.
        interactor.getActivityTypeCategories(api, farm, object : OnCallResult<List<ActivityTypeCategory>> {
            override fun onSuccess(result: List<ActivityTypeCategory>) {
                realm.executeTransaction { realm ->
                    realm.where(ActivityTypeCategory::class.java).equalTo("farmId", farm.id).findAll().deleteAllFromRealm()
                    realm.insert(result)
                }

                downloadActivityTypes(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    internal fun downloadActivityTypes(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download activity types for farm %s", farm.name)

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITY_TYPES, farm)
        // Same full replace as the categories, this time for activity types.
        interactor.getActivityTypes(api, farm, object : OnCallResult<List<ActivityType>> {
            override fun onSuccess(result: List<ActivityType>) {
                realm.executeTransaction { realm ->
                    realm.where(ActivityType::class.java).equalTo("farmId", farm.id).findAll().deleteAllFromRealm()
                    realm.insert(result)
                }

                downloadPropertyTypes(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    internal fun downloadPropertyTypes(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download property types for farm %s", farm.name)

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_PROPERTY_TYPES, farm)
        // Same full replace for property types, which patchThingProperties later uses to select a
        // farm's properties.
        interactor.getPropertyTypes(api, farm, object : OnCallResult<List<PropertyType>> {
            override fun onSuccess(result: List<PropertyType>) {
                realm.executeTransaction { realm ->
                    realm.where(PropertyType::class.java).equalTo("farmId", farm.id).findAll().deleteAllFromRealm()
                    realm.insert(result)
                }

                downloadActivities(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    internal fun downloadActivities(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download activities for farm %s", farm.name)
        currentItemIndex = 0

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITIES, farm)
        downloadActivities(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, null, errors)
    }

    private fun downloadActivities(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, page: String?, errors: MutableList<String>) {
        Timber.i("Download activities for farm %s, page=%s", farm.name, page)

        interactor.getActivities(api, farm, lastSuccessfulDownloadTimestamp, page, object : OnCallResult<PaginatedResponse<Activity>> {
            override fun onSuccess(result: PaginatedResponse<Activity>) {
                if (currentItemIndex == 0)
                    totalItemsInStage = result.count

                val activities = result.results
                // Marked uploaded so postActivities will not send them back. insertOrUpdate
                // overwrites rows that share a primary key.
                for (activity: Activity in activities)
                    activity.isUploaded = true

                realm.executeTransaction { realm ->
                    realm.insertOrUpdate(activities)
                }

                currentItemIndex += activities.size
                listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITIES, farm, currentItemIndex, totalItemsInStage)
                val nextPage = getPage(result.next)
                if (nextPage != null)
                    downloadActivities(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, nextPage, errors)
                else
                    downloadActivityPhotos(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    private fun downloadActivityPhotos(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download activity photos for farm %s", farm.name)
        currentItemIndex = 0

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITY_PHOTOS, farm)
        downloadActivityPhotos(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, null, errors)
    }

    private fun downloadActivityPhotos(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, page: String?, errors: MutableList<String>) {
        Timber.i("Download activity photos for farm %s, page=%s", farm.name, page)

        interactor.getActivityPhotos(api, farm, lastSuccessfulDownloadTimestamp, page, object : OnCallResult<PaginatedResponse<ActivityPhoto>> {
            override fun onSuccess(result: PaginatedResponse<ActivityPhoto>) {
                if (currentItemIndex == 0)
                    totalItemsInStage = result.count

                val activityPhotos = result.results
                // Marked uploaded so postActivityPhotos skips them on later syncs.
                for (activityPhoto in activityPhotos)
                    activityPhoto.isUploaded = true

                realm.executeTransaction { realm ->
                    realm.insertOrUpdate(activityPhotos)
                }

                currentItemIndex += activityPhotos.size
                listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ACTIVITY_PHOTOS, farm, currentItemIndex, totalItemsInStage)
                val nextPage = getPage(result.next)
                if (nextPage != null)
                    downloadActivityPhotos(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, nextPage, errors)
                else
                    downloadAttachments(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    private fun downloadAttachments(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Download attachments for farm %s", farm.name)
        currentItemIndex = 0

        listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ATTACHMENTS, farm)
        downloadAttachments(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, null, errors)
    }

    private fun downloadAttachments(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, lastSuccessfulDownloadTimestamp: Long?, syncTimestamp: Long, page: String?, errors: MutableList<String>) {
        Timber.i("Download attachments for farm %s, page=%s", farm.name, page)

        interactor.getAttachments(api, farm, lastSuccessfulDownloadTimestamp, page, object : OnCallResult<PaginatedResponse<Attachment>> {
            override fun onSuccess(result: PaginatedResponse<Attachment>) {
                if (currentItemIndex == 0)
                    totalItemsInStage = result.count

                val attachments = result.results
                // Attachments carry no upload flag here and are only stored or overwritten.
                realm.executeTransaction { realm ->
                    realm.insertOrUpdate(attachments)
                }

                currentItemIndex += attachments.size
                listener.updateLoadingDialog(Constants.DIALOG_DOWNLOAD_ATTACHMENTS, farm, currentItemIndex, totalItemsInStage)
                val nextPage = getPage(result.next)
                if (nextPage != null)
                    downloadAttachments(realm, farm, allFarms, activeFarmIds, lastSuccessfulDownloadTimestamp, syncTimestamp, nextPage, errors)
                else
                    saveFarmDetails(realm, farm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onError(errorCode: Int) {
                Timber.e("Server error while syncing farm %s. Error code=%d", farm.name, errorCode)
                errors.add(getServerErrorMessage(errorCode))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }

            override fun onFailure(exception: Throwable) {
                Utils.logOnApiCallFailure(exception)
                errors.add(getExceptionErrorMessage(exception))
                syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
            }
        })
    }

    /**
     * Reached only after every stage of an active farm succeeded. It stores syncTimestamp as the
     * lastSyncDate that syncDownload reads next time. A farm that failed anywhere keeps its
     * previous value and downloads from that older point on the next sync.
     */
    private fun saveFarmDetails(realm: Realm, farm: Farm, allFarms: MutableList<Farm>, activeFarmIds: Array<Int>, syncTimestamp: Long, errors: MutableList<String>) {
        Timber.i("Save %s farm details", farm.name)

        realm.executeTransaction { realm ->
            farm.lastSyncDate = syncTimestamp
            realm.insertOrUpdate(farm)
        }

        syncFarm(realm, allFarms, activeFarmIds, syncTimestamp, errors)
    }

    /**
     * Prunes the stored expanded-category names for blocks and for samples. Each set keeps only
     * names still present among the active farm's categories of that type, plus the general name
     * if it was expanded. For example, blocks {G, A, X} with only A left as a block category
     * becomes {G, A}.
     */
    fun cleanDatastoreExpandedCategories(realm: Realm) {
        val activeFarm = Utils.getActiveFarm(realm, listener.dataStore.activeFarmId)
        val categories = realm.where(ActivityTypeCategory::class.java).equalTo("farmId", activeFarm.id).findAll()

        for (type in arrayListOf(Constants.THING_TYPE, Constants.SAMPLE_TYPE)) {
            val expandedCategories = when (type) {
                Constants.THING_TYPE -> listener.dataStore.expandedBlocks
                Constants.SAMPLE_TYPE -> listener.dataStore.expandedSamples
                else -> setOf<String>()
            }

            val newExpandedCategories = HashSet<String>()

            // General category
            val generalCategoryName = context.getString(R.string.general_category_name)
            if (expandedCategories.contains(generalCategoryName))
                newExpandedCategories.add(generalCategoryName)

            // Other categories
            for (category: ActivityTypeCategory in categories) {
                // Each category belongs to one thing type, so a name survives only in the matching
                // set.
                if (category.thingType != type) continue

                val name = category.name
                if (expandedCategories.contains(name))
                    newExpandedCategories.add(name)
            }

            when (type) {
                Constants.THING_TYPE -> listener.dataStore.setExpandedBlocks(newExpandedCategories)
                Constants.SAMPLE_TYPE -> listener.dataStore.setExpandedSamples(newExpandedCategories)
            }
        }
    }

    /**
     * Maps 401 to the session-expired text and 403 to the forbidden text; every other code,
     * including server errors, gets the generic failure text.
     */
    fun getServerErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> context.getString(R.string.error_session_expired)
            HttpURLConnection.HTTP_FORBIDDEN -> context.getString(R.string.error_forbidden)
            else -> context.getString(R.string.failure_message)
        }
    }

    /**
     * Checks the exception against each class from Utils.getInternetConnectionExceptions using
     * isInstance, so subclasses also match. The first match returns the no-internet text;
     * otherwise the generic failure text is returned.
     */
    fun getExceptionErrorMessage(exception: Throwable): String {
        for (internetException in Utils.getInternetConnectionExceptions()) {
            if (internetException.isInstance(exception))
                return context.getString(R.string.error_no_internet)
        }

        return context.getString(R.string.failure_message)
    }

    /**
     * Extracts the page query parameter from a next-page URL, e.g. a URL ending in ?page=3 gives
     * 3. A null URL, sent for the last page, gives null and ends the paged loop; a URL without a
     * page parameter ends it the same way.
     */
    private fun getPage(url: String?): String? {
        if (url == null) return null

        val sanitizer = UrlQuerySanitizer(url)
        return sanitizer.getValue("page")
    }

    /**
     * Returns every stored farm, active or not, as results tied to the given realm.
     */
    fun getFarms(realm: Realm): List<Farm> {
        return realm.where(Farm::class.java).findAll()
    }
}
