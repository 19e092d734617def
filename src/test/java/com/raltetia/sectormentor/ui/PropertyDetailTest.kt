/*
 * Drives the property editor through the thing screen: each test opens North Paddock's Details
 * tab, taps a property row to start PropertyDetailActivity, changes the value and presses save. It
 * then checks the activity result, the stored Property of thing 101 and, in two tests, what the
 * next sync uploads to the test server. The helpers run in a fixed order (openDetails,
 * openProperty, save, backTo), each taking the activity the one before returned. Values are read
 * from Realm after every step, and isUpdateNeeded shows whether a local change is still waiting to
 * be sent.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Property
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.property_detail.PropertyDetailActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.util.GregorianCalendar

/** Editing a property from the thing screen's Details tab, on North Paddock of anna's synced farm. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PropertyDetailTest : ServerTest() {

    @Test
    fun changedDecimalIsStoredAndTheThingScreenSaysSo() {
        // The home activity is kept because the later sync is started from it.
        val home = AppDriver.syncedHome()
        val thing = openDetails(home)
        val edit = openProperty(thing, "Area (ha)")
        assertEquals("Area (ha)", edit.findViewById<TextView>(R.id.title).text.toString())
        val input = edit.findViewById<EditText>(R.id.value_input)
        assertEquals("12.5", input.text.toString())
        // A decimal property gets a number keyboard that allows a decimal point; compare the Water
        // points field, which is signed with no decimal flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, input.inputType)
        input.setText("14.25")
        save(edit)

        // RESULT_OK is set as the editor finishes; the thing screen later shows the "updated"
        // message that comes with this result.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("14.25", property(201).value)
        // The edit is only local so far: the value is written and the row is flagged for the next
        // upload.
        assertTrue(property(201).isUpdateNeeded)
        backTo(thing, edit)
        // The thing screen's list is refreshed with the new value once the editor's result comes
        // back.
        assertTrue("14.25" in AppDriver.texts(thing.findViewById<View>(R.id.recyclerView)))
        assertTrue("Area (ha) updated" in AppDriver.texts(thing))

        // The next sync sends the change.
        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        // The server keeps each thing's properties as a JSON array of objects; the one with
        // property_type_id 201 is the row just edited.
        val sent = server.rows("things").single { it["id"].asInt == 101 }["properties"].asJsonArray.map { it.asJsonObject }
        assertEquals("14.25", sent.single { it["property_type_id"].asInt == 201 }["value"].asString)
        // A successful upload clears the flag, so the same change is not sent again.
        assertFalse(property(201).isUpdateNeeded)
    }

    @Test
    fun editedPropertyAndDescriptionOfOneThingBothReachTheServer() {
        val home = AppDriver.syncedHome()
        val thing = openDetails(home)
        // Two separate edits of the same thing are made before one sync, to show that neither
        // overwrites the other.
        val edit = openProperty(thing, "Water points")
        edit.findViewById<EditText>(R.id.value_input).setText("4")
        save(edit)
        backTo(thing, edit)
        thing.findViewById<View>(R.id.description).performClick()
        val description = AppDriver.follow()
        description.findViewById<EditText>(R.id.description_input).setText("Two new troughs.")
        description.findViewById<View>(R.id.save_button).performClick()
        // The description editor returns straight to the same thing screen instance.
        assertSame(thing, AppDriver.follow())

        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        val row = server.rows("things").single { it["id"].asInt == 101 }
        assertEquals("Two new troughs.", row["description"].asString)
        assertEquals("4", row["properties"].asJsonArray.map { it.asJsonObject }.single { it["property_type_id"].asInt == 202 }["value"].asString)
        // After the sync the value is kept and its flag is cleared.
        assertEquals("4" to false, property(202).let { it.value to it.isUpdateNeeded })
        assertTrue("4" in AppDriver.texts(thing.findViewById<View>(R.id.recyclerView)))
    }

    @Test
    fun unchangedValueGoesBackWithNoMessage() {
        val thing = openDetails()
        val edit = openProperty(thing, "Water points")
        // Water points is an integer field: signed, with no decimal flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED, edit.findViewById<EditText>(R.id.value_input).inputType)
        save(edit)

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // With no change there is no snackbarMessage extra; the safe call allows the result intent
        // to be absent.
        assertEquals(null, shadowOf(edit).resultIntent?.getStringExtra("snackbarMessage"))
        // Saving an unchanged value does not flag the row for upload.
        assertFalse(property(202).isUpdateNeeded)
        backTo(thing, edit)
        assertFalse(AppDriver.texts(thing).any { it.endsWith("updated") })
    }

    @Test
    fun optionsShowAsRadioButtonsWithTheStoredOneChecked() {
        val edit = openProperty(openDetails(), "Soil type")
        val options = edit.findViewById<RadioGroup>(R.id.layout_options)
        // Every child of the group is a RadioButton, in the order the options are listed.
        val buttons = (0 until options.childCount).map { options.getChildAt(it) as RadioButton }
        assertEquals(listOf("Clay", "Loam", "Sand"), buttons.map { it.text.toString() })
        // Only the stored option, Loam, starts checked.
        assertEquals(listOf(false, true, false), buttons.map { it.isChecked })
        // The decimal input layout is hidden for an option property.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.layout_decimal).visibility)

        buttons[2].performClick()
        save(edit)
        assertEquals("Sand", property(203).value)
        // A changed value puts "<name> updated" in the result for the thing screen.
        assertEquals("Soil type updated", shadowOf(edit).resultIntent.getStringExtra("snackbarMessage"))
    }

    @Test
    fun dateIsChosenWithTheDatePickerOpenedOnTheStoredDay() {
        val edit = openProperty(openDetails(), "Last fenced")
        val pickDate = edit.findViewById<TextView>(R.id.pick_date)
        // The label uses the device's medium date format, so the expected text is built with the
        // same formatter rather than written out.
        assertEquals(medium(2024, 2, 15), pickDate.text.toString())

        pickDate.performClick()
        AppDriver.idle()
        // The picker is shown as a fragment under this tag; the cast is needed to reach the
        // support fragment manager.
        val picker = (edit as FragmentActivity).supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // Months are zero-based here, as in GregorianCalendar, so these are the same arguments
        // passed to medium above.
        assertEquals(listOf(2024, 2, 15), picker.selectedDay.let { listOf(it.year, it.month, it.day) })
        // The selection handler is called directly instead of tapping a calendar cell; OK then
        // confirms the choice.
        picker.onDayOfMonthSelected(2025, 0, 10)
        AppDriver.press("OK")
        AppDriver.idle()
        assertEquals(medium(2025, 0, 10), pickDate.text.toString())

        save(edit)
        // The stored form is year-month-day with a one-based month, so month index 0 from the
        // picker is written as 01.
        assertEquals("2025-01-10", property(204).value)
        assertTrue(property(204).isUpdateNeeded)
    }

    @Test
    fun emptyValuesShowTheirErrorAndStay() {
        val home = AppDriver.syncedHome()
        // As a new block's properties are: no value yet.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { property(203, it).value = ""; property(204, it).value = "" }
        }
        val thing = openDetails(home)
        // Each kind of property has its own empty-value message: number, option and date.
        val cases = listOf("Water points" to "Please enter a value.", "Soil type" to "Please select an option.", "Last fenced" to "Please choose a date")
        for ((name, error) in cases) {
            val edit = openProperty(thing, name)
            edit.findViewById<EditText>(R.id.value_input).setText("") // the number field (hidden for the others)
            save(edit)
            // An empty value opens an error dialog, and the editor stays open instead of
            // finishing.
            assertTrue(name, AppDriver.dialogShows(error))
            assertFalse(name, edit.isFinishing)
            // The dialog is dismissed and the editor is finished by hand so the next case starts
            // again from the thing screen.
            AppDriver.press("OK")
            edit.finish()
            AppDriver.follow()
        }
        // Nothing was written: Water points keeps its value of 3, and the other two stay empty.
        assertEquals(listOf("3", "", ""), listOf(202, 203, 204).map { property(it).value })
    }

    @Test
    fun turningTheDeviceWithNoValueEnteredShowsNoError() {
        val edit = openProperty(openDetails(), "Water points")
        edit.findViewById<EditText>(R.id.value_input).setText("")
        // The editor is recreated, as on a configuration change, and an activity of the same class
        // comes back.
        val again = AppDriver.recreate(edit)
        assertEquals(PropertyDetailActivity::class.java, again.javaClass)
        val latest = ShadowDialog.getLatestDialog()
        // Either no dialog is showing or it is not the empty-value error, because the check runs
        // only on save.
        assertFalse(latest.isShowing && "Please enter a value." in AppDriver.texts(latest.window!!.decorView))
    }

    /** North Paddock's thing screen from the Blocks tab, on its Details tab. */
    private fun openDetails(home: Activity = AppDriver.syncedHome()): Activity {
        val thing = AppDriver.thingScreen(home, "North Paddock")
        // Tab index 2 is Details; idling afterwards lets the tab's contents load before rows are
        // tapped.
        thing.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view.performClick()
        AppDriver.idle()
        return thing
    }

    /** Taps the property row; the edit screen starts in front of the thing screen. */
    private fun openProperty(thing: Activity, name: String): Activity {
        AppDriver.tap(thing, name)
        // follow returns the activity now in front, which must be the editor.
        return AppDriver.follow().also { assertEquals(PropertyDetailActivity::class.java, it.javaClass) }
    }

    private fun save(edit: Activity) {
        edit.findViewById<View>(R.id.save_button).performClick()
        // Idling runs the work posted by save, such as the Realm write and finish, before the
        // caller asserts.
        AppDriver.idle()
    }

    /** The edit screen has finished: its result goes to the thing screen, which comes back. */
    private fun backTo(thing: Activity, edit: Activity) {
        assertTrue(edit.isFinishing)
        assertSame(thing, AppDriver.follow())
    }

    /**
     * The first property with the given type id is used; the non-null assertion fails the test if
     * thing 101 is missing.
     */
    private fun property(typeId: Int, realm: Realm = Realm.getDefaultInstance()): Property =
        realm.where(Thing::class.java).equalTo("id", 101).findFirst()!!.properties.first { it.propertyTypeId == typeId }

    /**
     * Formats with the default locale, as the screen does.
     */
    private fun medium(year: Int, month: Int, day: Int) = DateFormat.getDateInstance(DateFormat.MEDIUM).format(GregorianCalendar(year, month, day).time)
}
