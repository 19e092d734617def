/*
 * Drives ActivityDetailActivity from its launch Intent on top of a synced Home, then checks what
 * it shows, the dialogs that stop a save, and what it writes to Realm and hands back as its
 * result. The thing and type ids pick seed cases: a decimal value, inline and screen-picked
 * options, basal cover, a type with a description and a dated entry. Where another screen picks a
 * value, its result is handed back to the detail screen by hand.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.util.Base64
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.activity_options.ActivityOptionsActivity
import com.raltetia.sectormentor.ui.description_detail.DescriptionDetailActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import io.realm.Realm
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Record and edit an activity (values, options, date, discard), basal cover, attachments, the type's description. */
@RunWith(RobolectricTestRunner::class)
class ActivityDetailTest : ServerTest() {
    private val realm get() = Realm.getDefaultInstance()

    /** Opens the detail screen from a synced Home as its callers do (the thing screen, the lists). */
    private fun detail(thingId: Int, typeId: Int, activityId: Int? = null): Activity {
        AppDriver.syncedHome()
        return open(thingId, typeId, activityId)
    }

    private fun open(thingId: Int, typeId: Int, activityId: Int? = null): Activity {
        // Built through the app's own launch contract, so the extras match what its callers send.
        val intent = LaunchActivityDetailActivity().createIntent(AppDriver.app, ActivityDetailActivityInputs(intArrayOf(thingId), typeId, activityId))
        // start follows, so the assert also fails if the screen finishes or starts another at
        // once.
        return AppDriver.start(intent).also { assertEquals(ActivityDetailActivity::class.java, it.javaClass) }
    }

    /** Types as a person does: the field has the focus. */
    private fun type(activity: Activity, id: Int, text: String) {
        val field = activity.findViewById<EditText>(id)
        field.requestFocus()
        field.setText(text)
        AppDriver.idle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    private fun row(list: RecyclerView, text: String): View {
        AppDriver.idle()
        // The first laid-out child that shows text as one whole visible text; first fails if none
        // does.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in AppDriver.texts(it) }
    }

    private fun save(activity: Activity) = click(activity, R.id.save_button)

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Activities saved on the device are the only rows with isUploaded false, since edits to
     * synced ones keep the flag set.
     */
    private fun localActivities() = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).findAll()

    /** The screen closed with RESULT_OK and the message it hands back to its caller. */
    private fun assertSavedWith(activity: Activity, message: String) {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The text the caller is to show in its snackbar, read from the result Intent.
        assertEquals(message, shadowOf(activity).resultIntent.getStringExtra("snackbarMessage"))
    }

    /** Plays the system's part: hands [from]'s result back to [to], the screen that started it. */
    private fun returnResult(from: Activity, to: Activity): Activity {
        // from.intent tells to which of its requests this answers; follow then destroys the
        // finished screen and returns the one in front.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        return AppDriver.follow()
    }

    @Test
    fun decimalValueWithDivisionIsSavedAsANewLocalActivity() {
        val detail = detail(101, 402)
        assertTrue(shown(detail, R.id.layout_decimal))
        // 6, the divide button, then 4 appended makes 6/4: the result shows 1.5 and the notes get
        // the working with a trailing space.
        type(detail, R.id.value_input, "6")
        click(detail, R.id.divide_button)
        // Appended, not set, so what the divide button put in the field stays in front of 4.
        detail.findViewById<EditText>(R.id.value_input).append("4")
        AppDriver.idle()
        assertEquals("1.5", detail.findViewById<TextView>(R.id.divide_result).text.toString())
        assertEquals("6/4 = 1.5 ", detail.findViewById<EditText>(R.id.notes_input).text.toString())
        save(detail)
        assertSavedWith(detail, "Rainfall activity added")
        val saved = localActivities().single()
        assertEquals(-1, saved.id)
        assertEquals("1.5", saved.value)
        assertEquals(101, saved.thingId)
        assertFalse(saved.isUploaded)
    }

    @Test
    fun decimalErrorsStopTheSave() {
        val detail = detail(101, 402)
        save(detail)
        // Nothing typed: the dialog's text is the app's enter-a-value string.
        assertTrue(AppDriver.dialogShows(AppDriver.app.getString(R.string.enter_a_value)))
        AppDriver.press("OK")
        // 4/0 works out to infinity, which the screen refuses as not a number and quotes as ∞.
        type(detail, R.id.value_input, "4/0")
        save(detail)
        assertTrue(AppDriver.dialogShows("\"∞\" is not a number."))
        assertFalse(detail.isFinishing)
        assertTrue(localActivities().isEmpty())
    }

    @Test
    fun eightOrFewerOptionsArePickedInline() {
        // Type 403 has eight or fewer options, so they show as an inline list instead of the
        // options field.
        val detail = detail(102, 403)
        assertTrue(shown(detail, R.id.inline_options_list))
        assertFalse(shown(detail, R.id.options_layout))
        save(detail)
        assertTrue(AppDriver.dialogShows(AppDriver.app.getString(R.string.enter_an_option)))
        AppDriver.press("OK")
        row(detail.findViewById(R.id.inline_options_list), "3: Good").findViewById<View>(R.id.thing_button).performClick()
        save(detail)
        assertSavedWith(detail, "Pasture condition activity added")
        // The pick shows as 3: Good but saves only its value, 3.
        assertEquals("3", localActivities().single().value)
    }

    /** Opens the options screen from the detail screen, searches, picks [option] and comes back. */
    private fun pickOnOptionsScreen(detail: Activity, query: String, option: String) {
        // Tapping the options field starts ActivityOptionsActivity, which follow builds and brings
        // to the front.
        click(detail, R.id.options_value_input)
        val options = AppDriver.follow()
        assertEquals(ActivityOptionsActivity::class.java, options.javaClass)
        // A query narrows the list to exactly one row before the tap; an empty query leaves the
        // full list.
        if (query.isNotEmpty()) {
            val search = options.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_filter_search)
            search.expandActionView()
            (search.actionView as SearchView).setQuery(query, false)
        }
        val list = options.findViewById<RecyclerView>(R.id.recyclerView)
        if (query.isNotEmpty()) {
            AppDriver.idle()
            assertEquals(1, list.adapter!!.itemCount)
        }
        // The tap finishes the options screen with the pick as its result; detail must be in front
        // again once the result arrives.
        row(list, option).findViewById<View>(R.id.thing_button).performClick()
        assertEquals(detail, returnResult(options, detail))
    }

    @Test
    fun moreThanEightOptionsArePickedOnTheOptionsScreenWithSearch() {
        // Type 405 has more than eight options, so the field opens a separate screen instead of an
        // inline list.
        val detail = detail(104, 405)
        assertTrue(shown(detail, R.id.options_layout))
        assertFalse(shown(detail, R.id.inline_options_list))
        pickOnOptionsScreen(detail, "full", "10: Full")
        // The field shows the whole label, while the saved value is just 10.
        assertEquals("10: Full", detail.findViewById<EditText>(R.id.options_value_input).text.toString())
        save(detail)
        assertSavedWith(detail, "Ground cover score activity added")
        assertEquals("10", localActivities().single().value)
    }

    @Test
    fun editingAnUploadedActivityMarksItForUpdate() {
        // Activity id 502 opens the synced Rainfall entry, whose value is 12.5.
        val detail = detail(101, 402, 502)
        assertEquals("12.5", detail.findViewById<EditText>(R.id.value_input).text.toString())
        type(detail, R.id.value_input, "13")
        save(detail)
        assertSavedWith(detail, "Rainfall activity updated")
        val edited = realm.where(FarmActivity::class.java).equalTo("id", 502).findFirst()!!
        assertEquals("13", edited.value)
        // An edited synced activity stays marked uploaded and is flagged for update instead, so it
        // does not count as local.
        assertTrue(edited.isUploaded)
        assertTrue(edited.isUpdateNeeded)
        assertTrue(localActivities().isEmpty())
    }

    @Test
    fun backWithChangesAsksBeforeDiscarding() {
        val detail = detail(101, 402)
        // A typed note counts as a change, so back asks before discarding.
        type(detail, R.id.notes_input, "Gauge overflowed")
        (detail as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(AppDriver.dialogShows("Discard this activity?"))
        assertFalse(detail.isFinishing)
        AppDriver.press("Discard")
        AppDriver.idle()
        assertTrue(detail.isFinishing)
        // Discarding closes with RESULT_CANCELED and writes nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).resultCode)
        assertTrue(localActivities().isEmpty())
    }

    private fun basalRow(detail: Activity, option: String) = row(detail.findViewById(R.id.basal_cover_options), option)

    private fun counter(detail: Activity) = detail.findViewById<TextView>(R.id.basal_activities_counter)

    @Test
    fun basalCoverCountsPerOptionAndTheCountSavedToday() {
        // Type 404 is basal cover: per-option counters replace the notes field.
        val detail = detail(104, 404)
        assertTrue(shown(detail, R.id.basal_cover_layout))
        assertFalse(shown(detail, R.id.notes_input_layout))
        save(detail)
        assertTrue(AppDriver.dialogShows(AppDriver.app.getString(R.string.enter_an_option)))
        AppDriver.press("OK")
        // Two pluses on Litter, then plus and minus on Forb, leave a total of 2 and Litter's own
        // count of 2.
        repeat(2) { basalRow(detail, "Litter").findViewById<View>(R.id.plus_button).performClick() }
        basalRow(detail, "Forb").findViewById<View>(R.id.plus_button).performClick()
        basalRow(detail, "Forb").findViewById<View>(R.id.minus_button).performClick()
        AppDriver.idle()
        assertEquals("2", counter(detail).text.toString())
        assertTrue("2" in AppDriver.texts(basalRow(detail, "Litter")))
        save(detail)
        assertSavedWith(detail, "Basal cover activity added")
        // Each counted hit is saved as its own activity with the option as its value.
        assertEquals(listOf("Litter", "Litter"), localActivities().map { it.value })

        val again = open(104, 404)
        AppDriver.idle()
        // The two from today show in the state label and the counter hides; minus on Litter cannot
        // go below what is already saved.
        assertEquals("2 already saved today", again.findViewById<TextView>(R.id.activity_state_label).text.toString())
        assertFalse(shown(again, R.id.basal_activities_counter))
        basalRow(again, "Litter").findViewById<View>(R.id.minus_button).performClick()
        assertTrue(AppDriver.dialogShows("2 of these were already saved today and can't be removed here."))
    }

    @Test
    fun basalCoverTypeWithMoreThanEightOptionsIsSavedWithTheChosenOption() {
        // Nine options, one over the inline limit, each with an empty label; the server's type 404
        // changes before detail syncs, so the device gets them.
        val options = JsonArray()
        (1..9).forEach { n -> options.add(JsonObject().apply { addProperty("value", "Cover $n"); addProperty("label", "") }) }
        server.change("activity_types", 404, JsonObject().apply { add("options", options) })
        val detail = detail(104, 404)
        assertTrue(shown(detail, R.id.options_layout))
        // More than eight options send basal cover to the options screen, and its counters stay
        // hidden.
        assertFalse(shown(detail, R.id.basal_cover_layout))
        // An empty query skips the search, so the row is picked from the full list.
        pickOnOptionsScreen(detail, "", "Cover 2")
        save(detail)
        assertSavedWith(detail, "Basal cover activity added")
        assertEquals("Cover 2", localActivities().single().value)
    }

    @Test
    fun attachmentTapSendsTheViewerIntent() {
        val detail = detail(101, 402, 502)
        val list = detail.findViewById<ListView>(R.id.attachments_list)
        assertTrue(shown(detail, R.id.attachments_list))
        AppDriver.idle()
        val title = list.getChildAt(0).findViewById<TextView>(R.id.title)
        assertEquals("rain-gauge.txt", title.text.toString())
        title.performClick()
        // The viewer Intent is ACTION_VIEW on the file's URL at the server, not an Activity of the
        // app, so it is taken off the queue instead of followed.
        val viewer = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals(server.url() + "/media/attachments/701/rain-gauge.txt", viewer.dataString)
    }

    @Test
    fun infoIconOpensTheTypeDescription() {
        val detail = detail(101, 401)
        assertTrue(AppDriver.texts(detail).any { it.startsWith("Cattle moved in") })
        // A tap on the title opens the type's description screen.
        click(detail, R.id.title)
        val description = AppDriver.follow()
        assertEquals(DescriptionDetailActivity::class.java, description.javaClass)
        assertEquals("Cattle moved in", description.findViewById<Toolbar>(R.id.toolbar).title)
        val loaded = shadowOf(description.findViewById<WebView>(R.id.descriptionWebView)).lastLoadData
        assertEquals("text/html", loaded.mimeType)
        // The loaded data is Base64-encoded, so it is decoded before the HTML is searched.
        val html = String(Base64.decode(loaded.data, Base64.DEFAULT))
        // The whole HTML is the failure message, so a mismatch prints what was loaded.
        assertTrue(html, "<p>Record the day stock <b>enter</b> the paddock.</p>" in html)
    }

    @Test
    fun dateThenTimePickerSetTheActivityDate() {
        val detail = detail(101, 406) as FragmentActivity
        click(detail, R.id.date_layout)
        val date = detail.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // Month 0 is January, as Calendar counts months; OK on the date picker then opens the time
        // picker.
        date.onDayOfMonthSelected(2025, 0, 2)
        date.requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        AppDriver.idle()
        val timePicker = detail.supportFragmentManager.findFragmentByTag("TimePickerDialog") as TimePickerDialog
        timePicker.requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        AppDriver.idle()
        assertTrue(detail.findViewById<TextView>(R.id.activity_date).text.startsWith("Jan 2, 2025"))
        save(detail)
        val saved = Calendar.getInstance().apply { time = localActivities().single().date }
        // Only the date parts are compared, since the time is whatever the time picker opened
        // with.
        assertEquals(listOf(2025, 0, 2), listOf(saved[Calendar.YEAR], saved[Calendar.MONTH], saved[Calendar.DAY_OF_MONTH]))
    }
}
