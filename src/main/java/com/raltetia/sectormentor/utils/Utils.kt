/*
 * Holds the app's shared helpers in one stateless object. The farm helpers copy the ids of things,
 * types and activities into arrays, then use them in `in` queries to find or delete the child
 * rows. The other helpers cover network checks and failure logging, dialog and snackbar builders,
 * date parsing and formatting, and photo files. deleteFarmsData calls deleteFarmData once per farm
 * and then sweeps up what is left. createImageFile, resizeImage and copyExifAndWriteToFile share
 * getImageDirectory and EXIF_TAGS_TO_COPY, so a photo made in that directory can later be shrunk
 * or given EXIF data in place.
 */
package com.raltetia.sectormentor.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.google.android.material.snackbar.Snackbar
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
import com.raltetia.sectormentor.model.realm.User
import io.realm.Realm
import io.realm.RealmSchema
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Static helpers shared by the screens, the sync and the Realm migration. Every member is
 * @JvmStatic so Java callers (RealmMigrations) can call Utils.x(...) directly.
 */
object Utils {

    /**
     * Property values of type DATE are stored and sent as ISO dates, e.g. "2024-03-05", whatever
     * the phone's locale. extractDate and getDate are inverses over this pattern.
     */
    private const val STORED_DATE_PATTERN = "yyyy-MM-dd"

    /**
     * With "optimise photos" on, the longer side of a saved photo is scaled down to this many
     * pixels and the JPEG is re-encoded at PHOTO_JPEG_QUALITY.
     */
    private const val MAX_PHOTO_DIMENSION = 1600
    /**
     * Passed as the 0 to 100 quality argument of Bitmap.compress in resizeImage.
     */
    private const val PHOTO_JPEG_QUALITY = 80

    /**
     * The EXIF tags carried over when a photo is copied or re-encoded: dates, camera settings,
     * orientation (so a resized photo still shows the right way up) and the GPS position.
     */
    private val EXIF_TAGS_TO_COPY = arrayOf(
        ExifInterface.TAG_DATETIME,
        ExifInterface.TAG_DATETIME_ORIGINAL,
        ExifInterface.TAG_DATETIME_DIGITIZED,
        ExifInterface.TAG_OFFSET_TIME,
        ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
        ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
        ExifInterface.TAG_SUBSEC_TIME,
        ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
        ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_SOFTWARE,
        ExifInterface.TAG_ARTIST,
        ExifInterface.TAG_COPYRIGHT,
        ExifInterface.TAG_IMAGE_DESCRIPTION,
        ExifInterface.TAG_USER_COMMENT,
        ExifInterface.TAG_EXPOSURE_TIME,
        ExifInterface.TAG_F_NUMBER,
        ExifInterface.TAG_APERTURE_VALUE,
        ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
        ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
        ExifInterface.TAG_EXPOSURE_PROGRAM,
        ExifInterface.TAG_METERING_MODE,
        ExifInterface.TAG_FLASH,
        ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
        ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_GPS_VERSION_ID,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_GPS_PROCESSING_METHOD,
        ExifInterface.TAG_GPS_IMG_DIRECTION,
        ExifInterface.TAG_GPS_IMG_DIRECTION_REF,
    )

    // ********************************
    // * Farm and user data           *
    // ********************************

    /**
     * The stored Farm with this id. The caller must know it exists (a farm has been chosen and
     * not deleted since); a missing farm throws.
     */
    @JvmStatic
    fun getActiveFarm(realm: Realm, farmId: Int): Farm {
        // findFirst gives null when no row has this id, and the elvis turns that null into an
        // exception, so callers always get a non-null Farm.
        return realm.where(Farm::class.java).equalTo(Farm.ID, farmId).findFirst()
            ?: throw IllegalStateException("Active farm $farmId is not in the database")
    }

    /**
     * Deletes everything stored for one farm in a single transaction: its things and their
     * properties, its property types, activity types and categories, the activities of those
     * types or on those things with their photos (local files too) and attachments, and the Farm
     * row itself. Pending uploads of the farm are lost; callers check for them first.
     */
    @JvmStatic
    fun deleteFarmData(realm: Realm, farm: Farm) {
        // Read before the transaction: a managed farm is invalid once its row is deleted.
        val farmId = farm.id
        val farmName = farm.name
        Timber.i("Deleting local data of farm %s (id=%d)", farmName, farmId)

        // The whole block runs as one Realm write, so the rows of the farm are committed together.
        realm.executeTransaction { db ->
            val things = db.where(Thing::class.java).equalTo(Thing.FARM_ID, farmId).findAll()
            // The ids are copied into arrays because the later `in` filters take an array of
            // values. They are also read before things is deleted, because the live results are
            // empty and invalid after that. The `!!` holds because every index is below size.
            val thingIds = Array(things.size) { things[it]!!.id }

            val activityTypes = db.where(ActivityType::class.java).equalTo(ActivityType.FARM_ID, farmId).findAll()
            val activityTypeIds = Array(activityTypes.size) { activityTypes[it]!!.id }

            val propertyTypes = db.where(PropertyType::class.java).equalTo(PropertyType.FARM_ID, farmId).findAll()
            val propertyTypeIds = Array(propertyTypes.size) { propertyTypes[it]!!.id }

            // An activity belongs to the farm through its type or through its thing.
            val activities = db.where(Activity::class.java)
                .beginGroup()
                .`in`(Activity.ACTIVITY_TYPE_ID, activityTypeIds)
                .or()
                .`in`(Activity.THING_ID, thingIds)
                .endGroup()
                .findAll()
            // An activity is matched through either its type or its thing. So an activity on one
            // of this farm's things is deleted even if its type belongs to another farm.
            val activityIds = Array(activities.size) { activities[it]!!.id }

            // Each file is deleted while photo.path can still be read; after deleteAllFromRealm
            // the photo objects are invalid.
            val photos = db.where(ActivityPhoto::class.java).`in`(ActivityPhoto.ACTIVITY_ID, activityIds).findAll()
            for (photo in photos) {
                deleteFileAtPath(photo.path)
            }
            photos.deleteAllFromRealm()

            // Attachments and photos are matched on the activity ids gathered above, so they must
            // be removed before the activities themselves.
            db.where(Attachment::class.java).`in`(Attachment.ACTIVITY_ID, activityIds).findAll().deleteAllFromRealm()
            activities.deleteAllFromRealm()

            // A property is removed when either its thing or its property type belongs to this
            // farm.
            db.where(Property::class.java)
                .beginGroup()
                .`in`(Property.THING_ID, thingIds)
                .or()
                .`in`(Property.PROPERTY_TYPE_ID, propertyTypeIds)
                .endGroup()
                .findAll()
                .deleteAllFromRealm()
            things.deleteAllFromRealm()

            propertyTypes.deleteAllFromRealm()
            activityTypes.deleteAllFromRealm()
            db.where(ActivityTypeCategory::class.java).equalTo(ActivityTypeCategory.FARM_ID, farmId).findAll().deleteAllFromRealm()

            db.where(Farm::class.java).equalTo(Farm.ID, farmId).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Wipes the local data of every farm (the "clean database" action, and the clean-up when an
     * account has no active farms left): every farm's rows, any farm data left without a farm,
     * the photo files the app took or copied, the chosen farm and the last sync time. The logged
     * in User is kept.
     */
    @JvmStatic
    fun deleteFarmsData(context: Context, realm: Realm, dataStore: DataStoreManager) {
        Timber.i("Deleting local data of all farms")

        // These RealmResults are live and shrink as each farm's row is deleted.
        val farms = realm.where(Farm::class.java).findAll()
        // Copy the list first: deleting a farm removes it from the live results.
        for (farm in ArrayList(farms)) {
            // Each call commits its own transaction, so farms deleted before a failure stay
            // deleted.
            deleteFarmData(realm, farm)
        }

        // Rows that belonged to no stored farm.
        realm.executeTransaction { db ->
            val photos = db.where(ActivityPhoto::class.java).findAll()
            // The files are removed before the rows, because the path is unreadable once a row is
            // deleted.
            for (photo in photos) {
                deleteFileAtPath(photo.path)
            }
            photos.deleteAllFromRealm()
            // These deletes take every remaining row of each table, whatever farm id it has. They
            // run children first, matching the order used in deleteFarmData.
            db.where(Attachment::class.java).findAll().deleteAllFromRealm()
            db.where(Activity::class.java).findAll().deleteAllFromRealm()
            db.where(Property::class.java).findAll().deleteAllFromRealm()
            db.where(Thing::class.java).findAll().deleteAllFromRealm()
            db.where(PropertyType::class.java).findAll().deleteAllFromRealm()
            db.where(ActivityType::class.java).findAll().deleteAllFromRealm()
            db.where(ActivityTypeCategory::class.java).findAll().deleteAllFromRealm()
            db.where(Farm::class.java).findAll().deleteAllFromRealm()
        }

        // Photo files no longer referenced by any ActivityPhoto.
        getImageDirectory(context).listFiles()?.forEach { file ->
            if (file.isFile && !file.delete()) {
                // Only plain files are deleted and subdirectories are skipped. A file that cannot
                // be deleted is logged, and the loop goes on to the next one.
                Timber.w("Could not delete photo file %s", file.absolutePath)
            }
        }

        // The chosen farm id would now point at no row, and getActiveFarm throws for such an id,
        // so it is removed here.
        dataStore.deleteActiveFarmId()
        // Without a last update time, the next sync has no lower bound to start from.
        dataStore.deleteLastUpdate()
    }

    /**
     * Ends the session: the stored User (and with it the token every API call sends) and the
     * chosen farm are removed. Farm data stays, so unsent work of this account survives until it
     * is uploaded or the next account's login deals with it. Callers open the next screen.
     */
    @JvmStatic
    fun logoutUser(realm: Realm, dataStore: DataStoreManager) {
        Timber.i("Logging out user")
        // All User rows are deleted, not just the first one.
        realm.executeTransaction { db ->
            db.where(User::class.java).findAll().deleteAllFromRealm()
        }
        dataStore.deleteActiveFarmId()
    }

    /**
     * Remembers who was logged in, so the next login can tell a different account (whose pending
     * uploads would be lost) from the same one coming back.
     */
    @JvmStatic
    fun saveLastUsername(realm: Realm, dataStore: DataStoreManager) {
        // findFirst takes the first User row. With none, nothing is written, and the stored last
        // username keeps its earlier value.
        val username = realm.where(User::class.java).findFirst()?.username
        if (username != null) {
            dataStore.setLastUsername(username)
        } else {
            Timber.w("No logged in user, so no last username saved")
        }
    }

    /**
     * Items of every stored farm still waiting for the next sync to send them.
     */
    @JvmStatic
    fun numItemsPendingUpload(realm: Realm): Long {
        val farms = realm.where(Farm::class.java).findAll()
        val farmIds = Array(farms.size) { farms[it]!!.id }
        // The total covers every farm id in the Farm table; rows whose farm id has no Farm row are
        // not counted.
        return getNumItemsPendingUploadForGroupOfFarms(realm, farmIds)
    }

    /**
     * Counts what the sync would upload for these farms, with the same flags the sync reads: new
     * things (isUploaded false) and edited ones (updateNeeded), edited property values, new and
     * edited activities, and photos not yet uploaded. A thing or activity that is both new and
     * edited counts once.
     */
    @JvmStatic
    fun getNumItemsPendingUploadForGroupOfFarms(realm: Realm, farmIds: Array<Int>): Long {
        // New things need only isUploaded false, while edited ones also need isUploaded true. So a
        // row with isUploaded false and updateNeeded true falls only in the first count. Example:
        // two new things (one also flagged updateNeeded) and one uploaded edited thing give 2 + 1
        // = 3.
        val newThings = realm.where(Thing::class.java)
            .`in`(Thing.FARM_ID, farmIds)
            .equalTo(Thing.IS_UPLOADED, false)
            .count()
        val editedThings = realm.where(Thing::class.java)
            .`in`(Thing.FARM_ID, farmIds)
            .equalTo(Thing.IS_UPLOADED, true)
            .equalTo(Thing.UPDATE_NEEDED, true)
            .count()

        val propertyTypes = realm.where(PropertyType::class.java).`in`(PropertyType.FARM_ID, farmIds).findAll()
        val propertyTypeIds = Array(propertyTypes.size) { propertyTypes[it]!!.id }
        // Properties are found through the property types of the farms, not through their things.
        val editedProperties = realm.where(Property::class.java)
            .`in`(Property.PROPERTY_TYPE_ID, propertyTypeIds)
            .equalTo(Property.UPDATE_NEEDED, true)
            .count()

        val activityTypes = realm.where(ActivityType::class.java).`in`(ActivityType.FARM_ID, farmIds).findAll()
        val activityTypeIds = Array(activityTypes.size) { activityTypes[it]!!.id }
        val newActivities = realm.where(Activity::class.java)
            .`in`(Activity.ACTIVITY_TYPE_ID, activityTypeIds)
            .equalTo(Activity.IS_UPLOADED, false)
            .count()
        val editedActivities = realm.where(Activity::class.java)
            .`in`(Activity.ACTIVITY_TYPE_ID, activityTypeIds)
            .equalTo(Activity.IS_UPLOADED, true)
            .equalTo(Activity.UPDATE_NEEDED, true)
            .count()

        // Photos are found through activities of the farms' activity types. Activities tied to a
        // farm only through a thing are not counted here.
        val activities = realm.where(Activity::class.java).`in`(Activity.ACTIVITY_TYPE_ID, activityTypeIds).findAll()
        val activityIds = Array(activities.size) { activities[it]!!.id }
        val newPhotos = realm.where(ActivityPhoto::class.java)
            .`in`(ActivityPhoto.ACTIVITY_ID, activityIds)
            .equalTo(ActivityPhoto.IS_UPLOADED, false)
            .count()

        // The six counts are added as Long, so the total is the number of rows the sync would
        // send.
        return newThings + editedThings + editedProperties + newActivities + editedActivities + newPhotos
    }

    /**
     * Makes the next sync of every farm download everything again, by clearing each farm's last
     * sync date (the lower bound of the incremental download). Works on the dynamic schema, so the
     * Realm migration can call it.
     */
    @JvmStatic
    fun setMustDoFullDownloadNextSync(schema: RealmSchema) {
        // schema.get gives null when the schema has no Farm class. hasField guards against a
        // schema from before the field was added.
        val farmSchema = schema.get("Farm")
        if (farmSchema == null || !farmSchema.hasField(Farm.LAST_SYNC_DATE)) {
            // No farm has a sync date yet, so the next sync is a full one anyway.
            Timber.i("No Farm.lastSyncDate to clear for a full download")
            return
        }
        Timber.i("Clearing Farm.lastSyncDate so the next sync downloads everything")
        // transform visits every Farm object in the dynamic Realm and sets the field to null on
        // each.
        farmSchema.transform { farm -> farm.setNull(Farm.LAST_SYNC_DATE) }
    }

    // ********************************
    // * Network                      *
    // ********************************

    /**
     * True when the active network can carry traffic (Wi-Fi, mobile, ethernet or a VPN over one
     * of them).
     */
    @JvmStatic
    fun deviceIsConnected(context: Context): Boolean {
        // The safe cast turns a missing or unexpected service into false instead of an exception.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // activeNetwork is null when there is no default network, for example in airplane mode.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // The result rests on the transport type alone; capabilities such as validation are not
        // read.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * The exceptions that mean the server could not be reached (no connection, no DNS, timeout),
     * as opposed to a fault in the request or the response.
     */
    @JvmStatic
    fun getInternetConnectionExceptions(): List<Class<out Throwable>> {
        // ConnectException and NoRouteToHostException are subclasses of SocketException, so the
        // isInstance check matches them through SocketException as well.
        return listOf(
            UnknownHostException::class.java,
            SocketTimeoutException::class.java,
            ConnectException::class.java,
            SocketException::class.java,
        )
    }

    /**
     * Logs a call that got no usable response. Connection problems are expected in the field and
     * are logged as warnings; anything else is an error and reaches the crash reporter.
     */
    @JvmStatic
    fun logOnApiCallFailure(t: Throwable) {
        // isInstance also matches subclasses of the listed classes, so any SocketException subtype
        // is logged as a warning.
        if (getInternetConnectionExceptions().any { it.isInstance(t) }) {
            // Only toString is logged here, with no stack trace, since these failures are
            // expected.
            Timber.w("API call failed, no connection to the server: %s", t.toString())
        } else {
            Timber.e(t, "API call failed")
        }
    }

    /**
     * A server address the app can use as its API base: a web URL (host with a domain or an IP
     * address, optional port and path) that OkHttp can parse.
     */
    @JvmStatic
    fun validateURL(url: String): Boolean {
        // Both tests must pass. Patterns.WEB_URL accepts a bare host with no scheme, but
        // toHttpUrlOrNull gives null without an http or https scheme, so a bare host is rejected
        // while a host with the https scheme and a path is accepted.
        return Patterns.WEB_URL.matcher(url).matches() && url.toHttpUrlOrNull() != null
    }

    // ********************************
    // * Dialogs and snackbars        *
    // ********************************

    /**
     * A message with a single OK button that closes it.
     */
    @JvmStatic
    fun createErrorDialog(context: Context, title: String?, message: String?): AlertDialog {
        // A null title or message becomes an empty string through orEmpty. The dialog is returned
        // unshown, so the caller must call show.
        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title.orEmpty())
            .setMessage(message.orEmpty())
            .setPositiveButton(context.getString(R.string.ok_text)) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /**
     * A message with a single OK button that runs listener. It cannot be cancelled with Back or
     * by tapping outside, so listener always runs when the dialog goes.
     */
    @JvmStatic
    fun createInfoDialogWithListener(
        context: Context,
        title: String?,
        message: String?,
        listener: DialogInterface.OnClickListener
    ): AlertDialog {
        // setCancelable(false) leaves the OK button as the only way to close the dialog.
        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title.orEmpty())
            .setMessage(message.orEmpty())
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.ok_text), listener)
            .create()
    }

    /**
     * A question whose positive button runs positiveListener; the negative button, Back and a tap
     * outside just close it.
     */
    @JvmStatic
    fun createSimpleDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveButtonText: String,
        negativeButtonText: String,
        positiveListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // The dialog stays cancelable, so Back or a tap outside closes it without running
        // positiveListener.
        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title.orEmpty())
            .setMessage(message.orEmpty())
            .setPositiveButton(positiveButtonText, positiveListener)
            .setNegativeButton(negativeButtonText) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /**
     * A choice between two buttons, each with its own listener. The negative button comes first
     * in the arguments. It cannot be cancelled, so one of the two listeners always runs.
     */
    @JvmStatic
    fun createDialog(
        context: Context,
        title: String?,
        message: String?,
        negativeButtonText: String,
        positiveButtonText: String,
        negativeListener: DialogInterface.OnClickListener,
        positiveListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // Neither Back nor a tap outside can close this dialog, so one of the two buttons must be
        // pressed.
        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title.orEmpty())
            .setMessage(message.orEmpty())
            .setCancelable(false)
            .setNegativeButton(negativeButtonText, negativeListener)
            .setPositiveButton(positiveButtonText, positiveListener)
            .create()
    }

    /**
     * A positive button and a neutral one ("not now"), each with its own listener, in the neutral
     * dialog style.
     */
    @JvmStatic
    fun createNeutralDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveButtonText: String,
        neutralButtonText: String,
        positiveListener: DialogInterface.OnClickListener,
        neutralListener: DialogInterface.OnClickListener
    ): AlertDialog {
        // The dialog is cancelable by default here, so Back or a tap outside closes it without
        // running either listener.
        return AlertDialog.Builder(context, R.style.AlertNeutralDialogStyle)
            .setTitle(title.orEmpty())
            .setMessage(message.orEmpty())
            .setPositiveButton(positiveButtonText, positiveListener)
            .setNeutralButton(neutralButtonText, neutralListener)
            .create()
    }

    /**
     * Shows message in a long snackbar on view's coordinator, above anchor when given (the bottom
     * navigation, so the bar does not cover it). An empty or missing message shows nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun showSuccessSnackbar(context: Context?, view: View, message: String?, anchor: View? = null) {
        // Besides hiding empty messages, the check smart-casts message to a non-null String for
        // Snackbar.make.
        if (message.isNullOrEmpty()) return
        // A null context falls back to the view's own context for reading the colours.
        val colourContext = context ?: view.context
        // Snackbar.make searches up from view for a CoordinatorLayout or the window's content view
        // to attach to.
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(ContextCompat.getColor(colourContext, R.color.snackbarBackground))
        snackbar.setTextColor(ContextCompat.getColor(colourContext, R.color.snackbarTextColor))
        if (anchor != null) {
            // With an anchor set, the bar is shown above the anchor view rather than at the bottom
            // edge.
            snackbar.setAnchorView(anchor)
        }
        snackbar.show()
    }

    // ********************************
    // * Dates                        *
    // ********************************

    /**
     * A date for display in the phone's locale, e.g. "5 Mar 2024".
     */
    @JvmStatic
    fun formatDate(date: Date): String {
        // A new formatter is built on each call, so the output follows the current default locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
    }

    /**
     * A compact date for list rows in the phone's locale, e.g. "05/03/2024".
     */
    @JvmStatic
    fun formatShortDate(date: Date): String {
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
    }

    /**
     * Date and time for display, the time following the phone's 12/24-hour setting, e.g.
     * "5 Mar 2024 14:30".
     */
    @JvmStatic
    fun formatDateTime(context: Context, date: Date): String {
        // The android.text.format.DateFormat helpers read the user's date order and 12 or 24-hour
        // setting from context.
        val datePart = android.text.format.DateFormat.getMediumDateFormat(context).format(date)
        val timePart = android.text.format.DateFormat.getTimeFormat(context).format(date)
        // The date and time parts are joined with a single space.
        return "$datePart $timePart"
    }

    /**
     * Reads a stored DATE value ("2024-03-05") as midnight of that day in the phone's time zone.
     * Null for a null value; throws ParseException for text that is not such a date.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun extractDate(value: String?): Date? {
        if (value == null) return null
        // The format is not lenient, so an impossible day such as the thirtieth of February throws
        // ParseException instead of rolling over into March.
        return storedDateFormat().parse(value)
    }

    /**
     * The stored form of a DATE value, the inverse of extractDate: 5 March 2024 gives
     * "2024-03-05".
     */
    @JvmStatic
    fun getDate(date: Date): String {
        // Formatting uses the default time zone, so the stored day is the one on the phone's
        // calendar.
        return storedDateFormat().format(date)
    }

    /**
     * Midnight at the start of today in the phone's time zone.
     */
    @JvmStatic
    fun getStartOfToday(): Calendar {
        // Calendar.getInstance holds the current moment in the default zone. Clearing the four
        // fields turns, for example, 14:30:12.345 into 00:00:00.000 of the same day.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Locale.US keeps the digits ASCII whatever the phone's locale is.
     */
    private fun storedDateFormat(): SimpleDateFormat {
        // A new instance per call: SimpleDateFormat is not thread-safe.
        return SimpleDateFormat(STORED_DATE_PATTERN, Locale.US).apply { isLenient = false }
    }

    // ********************************
    // * Files and photos             *
    // ********************************

    /**
     * Deletes the file if there is one. Returns whether a file was deleted.
     */
    @JvmStatic
    fun deleteFileAtPath(path: String?): Boolean {
        // Null or empty paths return false without logging.
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.exists()) {
            Timber.i("No file to delete at %s", path)
            return false
        }
        val deleted = file.delete()
        // A failed delete is logged and reported as false; it does not throw.
        if (!deleted) Timber.w("Could not delete file at %s", path)
        return deleted
    }

    /**
     * A new empty JPEG file for a photo, named after prefix and the time, in the app's pictures
     * directory (shared with the camera app through the FileProvider).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createImageFile(context: Context, prefix: String): File {
        // The timestamp only goes down to seconds. createTempFile adds random digits before
        // ".jpg", so two photos in the same second still get different names, such as
        // prefix_yyyyMMdd_HHmmss_ followed by digits.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val storageDir = getImageDirectory(context)
        return File.createTempFile("${prefix}_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Writes the EXIF data of exif (read from the original picture) into the image file at path,
     * so a copied photo keeps its date, orientation and location. A file whose format cannot hold
     * EXIF is left as it is.
     */
    @JvmStatic
    fun copyExifAndWriteToFile(exif: ExifInterface, path: String) {
        try {
            // Opening the target reads its current metadata. saveAttributes then rewrites the file
            // with the tags copied over.
            val target = ExifInterface(path)
            copyExifTags(exif, target)
            target.saveAttributes()
        } catch (e: IOException) {
            // A read or write failure is logged and not rethrown, so the copied image stays usable
            // without the EXIF data.
            Timber.e(e, "Could not write EXIF data to %s", path)
        } catch (e: UnsupportedOperationException) {
            Timber.w("The image at %s cannot hold EXIF data: %s", path, e.message)
        }
    }

    /**
     * With the optimise-photos setting on, shrinks the photo at path so its longer side is at most
     * MAX_PHOTO_DIMENSION pixels and re-encodes it as JPEG, keeping its EXIF data. With the
     * setting off, or when the photo cannot be decoded, the file is left unchanged.
     */
    @JvmStatic
    fun resizeImage(dataStore: DataStoreManager, path: String) {
        if (!dataStore.getOptimisePhotos()) {
            Timber.i("Optimise photos is off, keeping the original photo")
            return
        }
        val original = File(path)
        if (!original.exists()) {
            Timber.w("No photo to resize at %s", path)
            return
        }

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(path, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        // A failed bounds decode leaves both sizes at -1, which this check catches.
        if (width <= 0 || height <= 0) {
            Timber.w("Could not read the size of the photo at %s", path)
            return
        }

        // The scale is capped at 1.0, so small photos are never enlarged. Example: 4000x3000 gives
        // a scale of 0.4 and a target of 1600x1200, while 1200x900 keeps its size but is still
        // re-encoded.
        val scale = minOf(1.0, MAX_PHOTO_DIMENSION.toDouble() / max(width, height))
        // max(1, ...) keeps a very thin photo from rounding to zero. Example: 10000x2 scales the
        // short side to 0.32, which would round to 0 but becomes 1.
        val targetWidth = max(1, (width * scale).roundToInt())
        val targetHeight = max(1, (height * scale).roundToInt())

        // Decode at the largest power-of-two reduction that stays above the target size.
        var sampleSize = 1
        // For 4000x3000 with a 1600x1200 target, a sample size of 2 gives 2000x1500, which is
        // still at least the target. A sample size of 4 would give 1000, which is too small, so
        // sampling stops at 2. The final scaling then only has to go from 2000x1500 to 1600x1200.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2
        }
        // inSampleSize decodes at a fraction of full size, which keeps memory use down for large
        // camera images.
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        if (decoded == null) {
            Timber.w("Could not decode the photo at %s", path)
            return
        }
        // When sampling already lands on the target size, the decoded bitmap is reused instead of
        // being copied.
        val resized = if (decoded.width != targetWidth || decoded.height != targetHeight) {
            Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true)
        } else {
            decoded
        }

        // The new JPEG goes to a sibling file, so the original stays whole until the new file has
        // been written and checked.
        val resizedFile = File(original.parentFile, original.name + ".resized")
        try {
            FileOutputStream(resizedFile).use { output ->
                if (!resized.compress(Bitmap.CompressFormat.JPEG, PHOTO_JPEG_QUALITY, output)) {
                    throw IOException("JPEG encoding failed")
                }
            }
            val check = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(resizedFile.absolutePath, check)
            // A file that cannot be decoded back is treated like a write failure and is discarded.
            if (check.outWidth <= 0) throw IOException("The re-encoded photo cannot be read back")

            try {
                val target = ExifInterface(resizedFile.absolutePath)
                // EXIF is read from path, which still holds the original photo at this point.
                copyExifTags(ExifInterface(path), target)
                // The size tags are overwritten after the copy so they describe the new pixels
                // rather than the original's.
                target.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, targetWidth.toString())
                target.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, targetHeight.toString())
                target.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, targetWidth.toString())
                target.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, targetHeight.toString())
                target.saveAttributes()
            } catch (e: IOException) {
                Timber.e(e, "Could not copy EXIF data to the resized photo")
            } catch (e: UnsupportedOperationException) {
                Timber.e(e, "Could not copy EXIF data to the resized photo")
            }

            // renameTo can fail when the target already exists on some file systems. In that case
            // the bytes are copied over the original and the temporary file is then deleted.
            if (!resizedFile.renameTo(original)) {
                resizedFile.copyTo(original, overwrite = true)
                resizedFile.delete()
            }
            Timber.i("Photo resized from %dx%d to %dx%d", width, height, targetWidth, targetHeight)
        } catch (e: IOException) {
            // Any IOException, including a failed copyTo, ends here, and the temporary file is
            // removed.
            Timber.e(e, "Could not resize the photo at %s, keeping the original", path)
            resizedFile.delete()
        } finally {
            // The identity check keeps a reused bitmap from being recycled twice.
            if (resized !== decoded) resized.recycle()
            decoded.recycle()
        }
    }

    /**
     * Converts density-independent pixels to pixels on this screen.
     */
    @JvmStatic
    fun pxFromDp(context: Context, dp: Float): Float {
        // For example, 16 dp at a density of 2.0 gives 32 px.
        return dp * context.resources.displayMetrics.density
    }

    private fun getImageDirectory(context: Context): File {
        // getExternalFilesDir gives null when external storage is not available, so the app's
        // internal files directory is used instead.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        // mkdirs also creates any missing parent directories.
        if (!directory.exists()) directory.mkdirs()
        return directory
    }

    private fun copyExifTags(source: ExifInterface, target: ExifInterface) {
        for (tag in EXIF_TAGS_TO_COPY) {
            val value = source.getAttribute(tag)
            // Tags the source does not have are skipped, so the target keeps its own value for
            // them.
            if (value != null) {
                target.setAttribute(tag, value)
            }
        }
    }
}
