/*
 * Plays the system's part for the app's screens under Robolectric: each started Activity gets an
 * ActivityController and moves through its lifecycle. started is the stack, covered marks the
 * stopped screens under the front one, and callers records who awaits a result. launch resets that
 * state, start builds one screen, and follow handles finished screens and new start requests until
 * one screen stays in front. The other helpers tap, read texts and wait, idling the main looper
 * first.
 */
package com.raltetia.sectormentor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * Plays the device's part under Robolectric: starts the manifest's launcher Intent, as a tap on
 * the launcher icon does, and then every Activity that the app itself starts.
 */
object AppDriver {
    /**
     * Every controller built since launch, oldest first; finished ones stay listed, so each search
     * for the front skips those whose Activity is finishing.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()
    /** The screens that another one covers: paused and stopped until they are in front again. */
    private val covered = mutableSetOf<ActivityController<out Activity>>()
    /** Which Activity started each one, with the Intent it used, to hand a result back. */
    private val callers = mutableMapOf<Activity, Pair<Activity, Intent>>()

    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the launcher Intent and whatever it starts in turn; returns the Activity in front. */
    fun launch(): Activity {
        // The object lives for the whole JVM, so a previous test's screens, covers and callers
        // would otherwise carry over into this run.
        started.clear()
        covered.clear()
        callers.clear()
        forgetSnackbars()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** From the launcher: types the credentials into the login screen and taps Log in. */
    fun logIn(username: String, password: String): Activity {
        val login = launch()
        login.findViewById<EditText>(R.id.edit_text_user).setText(username)
        login.findViewById<EditText>(R.id.edit_text_password).setText(password)
        login.findViewById<View>(R.id.button_login).performClick()
        return login
    }

    /** Logs in from the launcher, taps Sync on Home and waits for the sync to end; returns Home. */
    fun syncedHome(username: String = "anna", password: String = "anna-pass"): Activity {
        logIn(username, password)
        // waitForStart rather than follow, since the next screen is only asked for once the app's
        // background work answers.
        val home = waitForStart()
        sync(home)
        // On failure the message lists the latest dialog's texts, which show the error dialog if
        // one came after the progress dialog.
        check(syncDone()) { "sync did not end cleanly: " + texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        return home
    }

    /** Home's tab behind bottom-navigation [item]: the view of its fragment, tagged [tag]. */
    fun tab(home: Activity, item: Int, tag: String): View {
        // Selecting the item runs the navigation listener; idling lets the fragment transaction
        // commit before the lookup by tag, and requireView fails if the fragment has no view.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        idle()
        return (home as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    fun sync(home: Activity) =
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.performIdentifierAction(R.id.sync_nav_bar, 0)

    /**
     * The progress dialog that the Sync tap opened has closed with no error dialog after it. Then
     * time passes as on a device: the "Sync done" snackbar shows and times out. Material's
     * SnackbarManager shows one snackbar at a time and holds a queued one only weakly, so a
     * snackbar that a later screen shows behind a current "Sync done" could be collected unseen.
     */
    fun syncDone(): Boolean {
        // The progress dialog is held first; the sync counts as clean only if it closed and no
        // later dialog became the latest. Three waits give 30 s in all, and forty 100 ms steps
        // advance the looper 4 s.
        val progress = ShadowDialog.getLatestDialog()
        // A cold first run of a test JVM can take longer than one 10 s wait.
        val done = (1..3).any { waitFor { !progress.isShowing } } && ShadowDialog.getLatestDialog() === progress
        // A long snackbar shows for 2.75 s, and its animations run a frame at a time.
        if (done) repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        return done
    }

    /** Taps the button showing [text] in the latest dialog. */
    fun press(text: String) = buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == text }.performClick()

    /**
     * Depth first in child order, so press clicks the first matching button.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Material's SnackbarManager is one per JVM: a snackbar of an earlier test, whose timeout never
     * ran, would keep this test's snackbars queued behind it.
     */
    private fun forgetSnackbars() {
        // The singleton is reached by class name and reflection; nulling both slots drops any
        // shown or queued snackbar without running its callbacks.
        val manager = ReflectionHelpers.callStaticMethod<Any>(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance")
        ReflectionHelpers.setField(manager, "currentSnackbar", null)
        ReflectionHelpers.setField(manager, "nextSnackbar", null)
    }

    /** A screen started for a result hands it back to its caller as it closes. */
    private fun handBackResult(finished: Activity) {
        // Screens not started for a result have no entry and stop here; removing the entry hands
        // each result back once.
        val (caller, intent) = callers.remove(finished) ?: return
        if (caller.isDestroyed) return
        // The starting Intent tells the caller's shadow which of its requests this answers; the
        // code and data come from what the finished screen set.
        shadowOf(caller).receiveResult(intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        idle()
    }

    fun start(intent: Intent): Activity = start(intent, follow = true)

    private fun start(intent: Intent, follow: Boolean, caller: Activity? = null): Activity {
        // The class is loaded by the component's name; an Intent with no component fails on the
        // !!, so follow skips those before calling here.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        // As Android does, a screen started for a result knows its caller (getCallingActivity).
        if (caller != null) shadowOf(controller.get()).setCallingActivity(caller.componentName)
        val below = started.lastOrNull { !it.get().isFinishing && it !in covered }
        below?.pause()
        controller.create()
        // A screen that finishes inside onCreate is never shown, and the one below resumes
        // uncovered; otherwise the one below is stopped and marked covered only once the new
        // screen is visible.
        if (!controller.get().isFinishing) {
            controller.start().postCreate(null).resume().visible()
            below?.stop()?.also { covered += below }
        } else {
            below?.resume()
        }
        started += controller
        return if (follow) follow() else controller.get()
    }

    /**
     * Runs the main looper, destroys the Activities that finished, starts the ones the app has
     * asked for since and brings back the one uncovered; returns the one in front.
     */
    fun follow(): Activity {
        // Idling first lets finish and startActivity calls posted by the last action land before
        // the loop reads them.
        idle()
        while (true) {
            started.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
                // A covered screen is already stopped, and one whose window never attached was
                // never shown, so only the others are paused and stopped before destroy.
                if (it !in covered && it.get().window.decorView.isAttachedToWindow) it.pause().stop()
                covered -= it
                it.destroy()
                handBackResult(it.get())
            }
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                val caller = started.map { it.get() }.lastOrNull { !it.isFinishing }
                // A start counts as for a result only when the caller's own for-result queue holds
                // an Intent equal to next under filterEquals; that entry is then popped so both
                // queues stay in step.
                val forResult = caller != null && shadowOf(caller).peekNextStartedActivityForResult()?.intent?.filterEquals(next) == true
                if (forResult) shadowOf(caller).nextStartedActivityForResult
                // A permission request is the system's dialog, not one of the app's screens: left unanswered.
                if (next.component == null) continue
                // CLEAR_TASK finishes every earlier screen before the new one is built, so start
                // finds none below to pause, and the next pass destroys them all.
                if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) started.forEach { it.get().finish() }
                val activity = start(next, follow = false, caller = caller.takeIf { forResult })
                if (forResult) callers[activity] = caller!! to next
                continue
            }
            // The screen in front again comes back as a device brings it back; its results arrive as it starts.
            val front = started.lastOrNull { !it.get().isFinishing } ?: return front()
            // An uncovered front is already resumed and ends the loop; a covered one is restarted
            // and resumed, and the loop runs again for whatever it finishes or starts on the way.
            if (front !in covered) return front.get()
            covered -= front
            front.restart().resume()
            idle()
        }
    }

    fun front(): Activity = started.map { it.get() }.last { !it.isFinishing }

    /**
     * Recreates [screens], bottom first, as a turn of the device does (Robolectric at once, a
     * covered one back to stopped); results still go to the new instances. Returns the one in front.
     */
    fun recreate(vararg screens: Activity): Activity {
        for (screen in screens) {
            val controller = started.single { it.get() === screen }
            controller.recreate()
            val recreated = controller.get()
            // The new instance inherits the old one's pending result, and screens waiting to hand
            // a result to the old one now hand it to the new one.
            callers.remove(screen)?.let { callers[recreated] = it }
            callers.replaceAll { _, (caller, intent) -> (if (caller === screen) recreated else caller) to intent }
        }
        idle()
        return front()
    }

    /** Lets the main looper and the app's background work run until [done] holds (10 s at most). */
    fun waitFor(done: () -> Boolean): Boolean {
        // Wall-clock time, because background threads run in real time; the 20 ms sleeps give them
        // turns between looper runs.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Waits for the app's background work to start another Activity, then follows it. */
    fun waitForStart(): Activity {
        // The peek leaves the Intent queued for follow; when nothing comes in 10 s, follow simply
        // returns the current front.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return follow()
    }

    /** Whether a dialog showing [text] comes up (waiting for the app's background work). */
    fun dialogShows(text: String): Boolean = waitFor {
        // Only a dialog still showing counts, and text must equal one whole visible text, not part
        // of one.
        ShadowDialog.getLatestDialog()?.let { it.isShowing && text in texts(it.window!!.decorView) } == true
    }

    /** The row of [list] showing [text], scrolled into view as a person would. */
    fun row(list: RecyclerView, text: String): View {
        for (position in 0 until list.adapter!!.itemCount) {
            // The list is measured and laid out by hand after each scroll so a holder exists; a
            // position still without one is skipped.
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            if (texts(row).any { text in it }) return row
        }
        throw AssertionError("no row showing $text")
    }

    /** The thing screen that a tap on [name] in Home's Blocks (or Samples) tab opens. */
    fun thingScreen(home: Activity, name: String, item: Int = R.id.blocks_nav_bar): Activity {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        idle()
        tap(home, name)
        return follow().also { check(it is SingleThingActivity) { "the tap opened $it" } }
    }

    /** The clickable view (a row, a button) around the visible text [text]. */
    fun clickable(activity: Activity, text: String): View {
        // The visible TextView whose text equals text exactly, then its nearest ancestor with a
        // click listener, so a tap on a row's label clicks the row.
        var view: View = find(activity.window.decorView, text) ?: error("no '$text' in " + texts(activity))
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    /** A finger's tap on the text [text]. */
    fun tap(activity: Activity, text: String) {
        clickable(activity, text).performClick()
        idle()
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The app may read the location, and the device last knew it was at [latitude], [longitude]. */
    fun deviceAt(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The texts a person sees on the screen: visible text views, and the hints of empty fields. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Depth first in view order; a hidden view hides its subtree, an empty EditText gives its
     * hint, and any other TextView, buttons included, gives its text unless it is blank.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText && view.text.isEmpty() -> listOfNotNull(view.hint?.toString())
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    /** Draws the Activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measuring and laying out the decor view at the display's pixel size gives every view a
        // size before it draws into the bitmap.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
