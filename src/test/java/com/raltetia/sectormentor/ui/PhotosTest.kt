/*
 * Drives the activity detail screen through intents and clicks, standing in for the camera, the
 * photo picker and the permission dialog through Robolectric shadows. The results are then read
 * from Realm, from the JPEG files on disk and from the stub server. Photos made by jpeg are real
 * images carrying EXIF data, so location stamping, copying and resizing are checked by decoding
 * the saved files. Any step that posts work is followed by AppDriver.idle, so the asserts see the
 * finished state. Unsaved activities and their photos carry the id -1 locally until a sync
 * replaces them with the server's rows.
 */
package com.raltetia.sectormentor.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.photo_detail.PhotoDetailActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import androidx.core.content.FileProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * Photos on the activity detail screen (camera, library, EXIF location, resizing, grid, photo
 * screen, upload) and the activity location's non-map part (where the location section shows, the show-location
 * switch). Real pixels (NATIVE graphics) so photos are real JPEGs that decode and re-encode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PhotosTest : ServerTest() {
    /**
     * A new instance on each read, so every query sees what the app has written.
     */
    private val realm get() = Realm.getDefaultInstance()

    /**
     * sCache is a private static map in FileProvider; clearing it makes the next lookup build its
     * roots from this test's directories.
     */
    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps each authority's roots for the life of the process; every test here
        // gets new app directories, which a device never does.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** Opens the detail screen as its callers do, for [thingIds] and a type. */
    private fun detail(thingIds: IntArray, typeId: Int, activityId: Int? = null): Activity =
        AppDriver.start(LaunchActivityDetailActivity().createIntent(AppDriver.app, ActivityDetailActivityInputs(thingIds, typeId, activityId)))

    /**
     * Idles after the click so the work it posts, including any activity it starts, has run before
     * the next check.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    /**
     * Checks only the view's own visibility, whereas isShown, used elsewhere, also needs every
     * parent to be visible.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE


    /** A real JPEG of [width]x[height] with an EXIF date and, when given, a GPS position. */
    private fun jpeg(width: Int, height: Int, gps: DoubleArray? = null): ByteArray {
        // A temp file is used because ExifInterface writes its attributes into a file at a path;
        // the bitmap is filled green and saved as a JPEG at quality 90.
        val file = File.createTempFile("shot", ".jpg")
        file.outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        ExifInterface(file.path).apply {
            // This fixed date is what the library test later expects to find on the copy.
            setAttribute(ExifInterface.TAG_DATETIME, "2025:01:02 10:00:00")
            if (gps != null) setLatLong(gps[0], gps[1])
            saveAttributes()
        }
        // The file is deleted once it has been read, so only the returned bytes remain.
        return file.readBytes().also { file.delete() }
    }

    /**
     * Plays the camera app: takes the capture request the screen started, writes [image] to the
     * Uri it names (through the app's FileProvider) and answers OK, or cancels when [image] is null.
     */
    private fun camera(detail: Activity, image: ByteArray?): Uri {
        // The screen must have started an image capture for a result; the Uri in EXTRA_OUTPUT is
        // where the app expects the picture.
        val request = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        @Suppress("DEPRECATION")
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Written through the descriptor the app's FileProvider opens. (Closing the descriptor
        // itself needs java.io opened to Robolectric on JDK 17; the stream closes the file.)
        if (image != null) FileOutputStream(AppDriver.app.contentResolver.openFileDescriptor(output, "w")!!.fileDescriptor).use { it.write(image) }
        // The result carries no data Intent, so the app must find the photo at the Uri it chose. A
        // null image gives RESULT_CANCELED and leaves that file unwritten.
        shadowOf(detail).receiveResult(request, if (image != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        AppDriver.idle()
        return output
    }

    /** The photos taken or picked here (the synced ones are uploaded). */
    private fun photos() = realm.where(ActivityPhoto::class.java).equalTo("isUploaded", false).findAll()

    /**
     * ExifInterface gives null when the file has no GPS tags.
     */
    private fun latLong(photo: ActivityPhoto) = ExifInterface(photo.path!!).latLong

    private fun size(photo: ActivityPhoto): List<Int> {
        // inJustDecodeBounds reads only the width and height, without decoding any pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        File(photo.path!!).inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        return listOf(bounds.outWidth, bounds.outHeight)
    }

    private fun grid(detail: Activity): RecyclerView {
        // Idles first so the adapter's changes are laid out before the view is read.
        AppDriver.idle()
        return detail.findViewById(R.id.photos_recycler_view)
    }

    @Test
    fun takenPhotoGetsTheLastKnownLocationShowsInTheGridAndIsUploadedWithTheActivity() {
        val home = AppDriver.syncedHome()
        // The device position is set before the screen opens, so the photo taken next can be
        // stamped with it.
        AppDriver.deviceAt(-31.5021, 148.2033)
        val detail = detail(intArrayOf(101), 406)
        click(detail, R.id.add_photo_button)
        camera(detail, jpeg(2000, 1000))

        val photo = photos().single()
        // A new photo has the id -1 and no activity until the activity is saved.
        assertEquals(-1, photo.id)
        assertNull(photo.activityId)
        val exif = latLong(photo)!!
        assertEquals(-31.5021, exif[0], 1e-4)
        assertEquals(148.2033, exif[1], 1e-4)
        // Optimise photos is off: the photo is kept at its size.
        assertEquals(listOf(2000, 1000), size(photo))
        // The adapter holds one item, and the grid has laid out one child view for it.
        assertEquals(1, grid(detail).adapter!!.itemCount)
        assertEquals(1, grid(detail).childCount)

        click(detail, R.id.save_button)
        assertEquals(home, AppDriver.follow())
        val activity = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).findAll().single()
        // After the save, both the new activity and the photo carry -1, the local id that links
        // them until sync.
        assertEquals(-1, activity.id)
        assertEquals(-1, photo.activityId)

        val file = File(photo.path!!)
        // The bytes are kept before syncing because the sync removes the local file.
        val bytes = file.readBytes()
        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        // The server rows are matched by thing 101 and type 406, and the uploaded image must equal
        // the local file byte for byte.
        val serverActivity = server.rows("activities").single { it["thing_id"].asInt == 101 && it["activity_type_id"].asInt == 406 }
        val uploaded = server.rows("activity_photos").single { it["activity_id"].asInt == serverActivity["id"].asInt }
        assertArrayEquals(bytes, server.file(uploaded["image"].asString))
        // The local copy gives way to the server's photo, downloaded in the same sync.
        assertFalse(file.exists())
        assertTrue(photos().isEmpty())
        assertEquals(uploaded["image"].asString, realm.where(ActivityPhoto::class.java).equalTo("activityId", serverActivity["id"].asInt).findFirst()!!.imageUrl)
    }

    @Test
    fun aPhotoThatCarriesItsOwnPositionKeepsIt() {
        AppDriver.syncedHome()
        AppDriver.deviceAt(-31.5021, 148.2033)
        val detail = detail(intArrayOf(101), 406)
        click(detail, R.id.add_photo_button)
        // The photo's own GPS position, -33.86, 151.21, wins over the device position set above.
        camera(detail, jpeg(400, 300, doubleArrayOf(-33.86, 151.21)))
        val exif = latLong(photos().single())!!
        assertEquals(-33.86, exif[0], 1e-4)
        assertEquals(151.21, exif[1], 1e-4)
    }

    /** Answers the system's permission request the screen made last. */
    private fun answerLocationPermission(detail: Activity, granted: Boolean) {
        // The request must ask only for ACCESS_FINE_LOCATION. The answer is fed straight into
        // onRequestPermissionsResult with the request's own code.
        val request = shadowOf(detail).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        @Suppress("DEPRECATION")
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        AppDriver.idle()
    }

    @Test
    fun withoutLocationPermissionTheCameraStillOpensAndACancelLeavesNoPhoto() {
        AppDriver.syncedHome()
        val detail = detail(intArrayOf(101), 406)
        click(detail, R.id.add_photo_button)
        // The first time, the app explains why it asks.
        assertTrue(AppDriver.dialogShows(AppDriver.app.getString(R.string.permission_rationale_location)))
        // Pressing OK closes the rationale, after which the permission request itself is made.
        AppDriver.press("OK")
        AppDriver.idle()
        answerLocationPermission(detail, granted = false)
        camera(detail, jpeg(400, 300))
        // With the permission denied, the photo is still saved but has no GPS tags.
        assertNull(latLong(photos().single()))

        // Then it asks straight away; a cancelled camera leaves neither a file nor a photo.
        click(detail, R.id.add_photo_button)
        answerLocationPermission(detail, granted = false)
        val output = camera(detail, null)
        // The cancelled capture adds no photo and no file at its output Uri, so the photos folder
        // still holds only the first photo.
        assertEquals(1, photos().size)
        val pictures = File(photos().single().path!!).parentFile!!
        assertFalse(File(pictures, output.lastPathSegment!!).exists())
        assertEquals(1, pictures.listFiles()!!.size)
    }

    @Test
    fun libraryPhotoIsCopiedWithItsExifAndResizedWhenOptimiseIsOn() {
        AppDriver.syncedHome()
        // With optimise on, the library photo is expected to be scaled down.
        DataStoreManager(AppDriver.app).setOptimisePhotos(true)
        val detail = detail(intArrayOf(101), 406)
        click(detail, R.id.add_photo_from_library_button)
        val request = shadowOf(detail).nextStartedActivityForResult.intent
        // The library button starts the system photo picker for a result.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.action)
        // The photo picker answers with a content Uri of its own provider.
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1000")
        val image = jpeg(3200, 1200, doubleArrayOf(-33.86, 151.21))
        // The shadow content resolver serves the JPEG bytes for that Uri, standing in for the
        // picker's provider.
        shadowOf(AppDriver.app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(image) }
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
        AppDriver.idle()

        val photo = photos().single()
        assertEquals(-1, photo.id)
        // The photo is saved as a file of its own, separate from the picker's Uri.
        assertTrue(File(photo.path!!).exists())
        // The 3200x1200 picture comes back at 1600x600, half of each side, so its 8:3 shape is
        // kept.
        assertEquals(listOf(1600, 600), size(photo))
        val exif = ExifInterface(photo.path!!)
        assertEquals(-33.86, exif.latLong!![0], 1e-4)
        // Both the position and the original date survive the copy and the resize.
        assertEquals("2025:01:02 10:00:00", exif.getAttribute(ExifInterface.TAG_DATETIME))
        assertEquals(1, grid(detail).adapter!!.itemCount)
    }

    /** A tap as a finger makes it, then the wait that tells it from a double tap. */
    private fun tap(view: View) {
        // The DOWN and UP events come 50 ms apart at the same point, which reads as a tap. Waiting
        // past the double-tap timeout lets the tap be confirmed as a single tap instead of being
        // held for a second one.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
    }

    @Test
    fun gridPhotoOpensFullScreenWithItsPlaceCaptionAndBarsThatATapToggles() {
        AppDriver.syncedHome()
        AppDriver.deviceAt(-31.5021, 148.2033)
        // Activity 501 already has one photo, so after this capture the grid holds two items.
        val detail = detail(intArrayOf(101), 401, 501)
        click(detail, R.id.add_photo_button)
        camera(detail, jpeg(400, 300))
        // Unlike a new activity, an existing one links the photo to its id at once.
        assertEquals(501, photos().single().activityId)
        val list = grid(detail)
        assertEquals(2, list.adapter!!.itemCount)

        // Position 0 is the photo already stored for activity 501, which has a caption; the photo
        // screen's title gives its position out of the total.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val photo = AppDriver.follow()
        assertEquals(PhotoDetailActivity::class.java, photo.javaClass)
        assertEquals("1 of 2", (photo as AppCompatActivity).supportActionBar!!.title)
        val caption = photo.findViewById<TextView>(R.id.captionTextView)
        assertEquals("Cattle at the trough", caption.text.toString())
        assertTrue(caption.isShown)
        // Each tap on the image toggles the toolbar and the caption together: the first hides them
        // and the second shows them again.
        tap(photo.findViewById(R.id.photoImageView))
        assertFalse(shown(photo, R.id.toolbar))
        assertFalse(caption.isShown)
        tap(photo.findViewById(R.id.photoImageView))
        assertTrue(shown(photo, R.id.toolbar))
        assertTrue(caption.isShown)

        photo.finish()
        // Closing the photo screen brings the detail screen back to the front.
        assertEquals(detail, AppDriver.follow())
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val taken = AppDriver.follow()
        assertEquals("2 of 2", (taken as AppCompatActivity).supportActionBar!!.title)
        // The photo just taken has no caption, so the caption view is not visible.
        assertFalse(shown(taken, R.id.captionTextView))
    }

    @Test
    fun locationSectionShowsOnlyForOneBlock() {
        AppDriver.syncedHome()
        // The location section shows for thing 101 with type 402, but not for thing 104 with type
        // 407, and not when the activity covers two things.
        assertTrue(shown(detail(intArrayOf(101), 402), R.id.add_location))
        assertFalse(shown(detail(intArrayOf(104), 407), R.id.add_location))
        assertFalse(shown(detail(intArrayOf(101, 103), 402), R.id.add_location))
    }

    @Test
    fun showLocationSwitchOffDismissesTheActivity() {
        AppDriver.syncedHome()
        val detail = detail(intArrayOf(101), 402, 502)
        // For the existing activity 502, the switch starts out on.
        assertTrue(shown(detail, R.id.show_location_switch_layout))
        val switch = detail.findViewById<CompoundButton>(R.id.show_location_switch)
        assertTrue(switch.isChecked)
        // Turning the switch off and saving sets dismissedDate and marks the activity for sync.
        switch.performClick()
        click(detail, R.id.save_button)
        val saved = realm.where(FarmActivity::class.java).equalTo("id", 502).findFirst()!!
        assertNotNull(saved.dismissedDate)
        assertTrue(saved.isUpdateNeeded)

        // When the screen is reopened the switch is off, matching the dismissal; turning it back
        // on and saving clears dismissedDate.
        val again = detail(intArrayOf(101), 402, 502)
        val switchAgain = again.findViewById<CompoundButton>(R.id.show_location_switch)
        assertFalse(switchAgain.isChecked)
        switchAgain.performClick()
        click(again, R.id.save_button)
        assertNull(realm.where(FarmActivity::class.java).equalTo("id", 502).findFirst()!!.dismissedDate)
    }
}
