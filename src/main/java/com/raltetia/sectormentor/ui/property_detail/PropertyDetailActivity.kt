/*
 * Edits one property value of a thing, with an input that fits the property type's value type.
 * onCreate puts the three ids into the view model from saved state or launch extras, then
 * loadPropertyType shows a number field, radio options or a date button, and instantiatePickers
 * builds the date picker. save reads the input through getInputValue, compares it with the stored
 * value and finishes with RESULT_OK, adding a snackbar message only when a new value was written.
 * A back press finishes with RESULT_CANCELED.
 */
package com.raltetia.sectormentor.ui.property_detail

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityPropertyDetailBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.Utils
import com.raltetia.sectormentor.widgets.radiobutton.AppCompatRadioButtonRegular
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import timber.log.Timber
import java.text.ParseException
import java.util.Calendar
import java.util.Locale

class PropertyDetailActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    private lateinit var binding : ActivityPropertyDetailBinding
    private val vm: PropertyDetailViewModel by viewModels()
    /**
     * Built once in instantiatePickers and seeded from dateSelectedLong, so it reflects a stored
     * date only if loadPropertyType ran first.
     */
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Unsaved input restored from saved state; when non-null, loadPropertyType shows it instead of
     * the stored value.
     */
    private var inputValue: String? = null
    /**
     * -1 means no date was loaded, and the picker then opens on the current date.
     */
    private var dateSelectedLong: Long = -1
    /**
     * String saved for DATE properties, set from the stored value or by onDateSet; null makes save
     * show an error.
     */
    private var dateSelected: String? = null
    /**
     * Option text saved for STRING properties, set only by the radio button listener.
     */
    private var selected: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPropertyDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.saveButton.setOnClickListener { save() }
        // Saved state wins over the launch extras, so a recreated activity keeps its ids and any
        // unsaved input.
        if (savedInstanceState != null) {
            Timber.i("Restoring PropertyDetailActivity from savedInstanceState.")
            vm.thingId = savedInstanceState.getInt("thingID")
            vm.propertyTypeId = savedInstanceState.getInt("propertyTypeId")
            vm.propertyId = savedInstanceState.getInt("propertyId")
            // Null when the input was empty at save time, which falls back to the stored value.
            inputValue = savedInstanceState.getString("propertyValue")
        } else {
            val extras = intent.extras
            // On a Bundle, getInt gives 0 for a missing key; the ids are null only when there are
            // no extras at all.
            vm.thingId = extras?.getInt("thingID")
            vm.propertyTypeId = extras?.getInt("propertyTypeId")
            vm.propertyId = extras?.getInt("propertyId")
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onActivityBackPressed()
            }
        })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = vm.getThing(realm).name
        // loadPropertyType must run before instantiatePickers so that dateSelectedLong already
        // holds any stored date.
        loadPropertyType()
        instantiatePickers()
    }

    private fun onActivityBackPressed() {
        // The launcher's parseResult turns this code into success = false.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        Timber.i("PropertyDetailActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The !! operators require the three ids to be non-null, which holds whenever the activity
        // was started with extras.
        outState.putInt("thingID", vm.thingId!!)
        outState.putInt("propertyTypeId", vm.propertyTypeId!!)
        outState.putInt("propertyId", vm.propertyId!!)
        // No error dialog while the screen is being saved: an empty value is simply not kept.
        outState.putString("propertyValue", getInputValue(showError = false))
        super.onSaveInstanceState(outState)
    }

    // Load property information from Realm
    private fun loadPropertyType() {
        val property = vm.getProperty(realm)
        val propertyType = vm.getPropertyType(realm)
        var inputValue = property.value

        // The restored input takes precedence over the stored property value.
        if (this.inputValue != null) {
            inputValue = this.inputValue
        }

        binding.title.setText(propertyType.name)

        // First we make everything GONE
        binding.layoutDecimal.visibility = View.GONE
        binding.layoutOptions.visibility = View.GONE
        binding.pickDate.visibility = View.GONE

        // Then we show only what is required for the current valueType
        when (propertyType.getValueType()) {
            "DECIMAL" -> {
                binding.layoutDecimal.visibility = View.VISIBLE
                binding.valueInput.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                // An empty value leaves the field untouched instead of setting an empty text.
                if (inputValue!!.isNotEmpty()) binding.valueInput.setText(inputValue)
                binding.valueInput.requestFocus()
            }
            "INTEGER" -> {
                binding.layoutDecimal.visibility = View.VISIBLE
                // Signed, so negative integers can be typed, while the decimal branch above allows
                // fractions.
                binding.valueInput.inputType = InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
                if (inputValue!!.isNotEmpty()) binding.valueInput.setText(inputValue)
                binding.valueInput.requestFocus()
            }
            "STRING" -> {
                binding.layoutOptions.visibility = View.VISIBLE
                // Clears earlier buttons so the options are never added twice to the group.
                binding.layoutOptions.removeAllViews()

                // Use same params for creating RadioButton views.
                val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, so this is 8 px above and below each option.
                params.setMargins(0, 8, 0, 8)
                for (opt in propertyType.options) {
                    val option = AppCompatRadioButtonRegular(this)
                    option.text = opt
                    option.tag = opt
                    option.layoutParams = params
                    option.setTextColor(ContextCompat.getColor(this, R.color.black))

                    // Unchecking never clears selected; it changes only when another option is
                    // checked.
                    option.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                        if (isChecked) {
                            selected = opt
                        }
                    }
                    binding.layoutOptions.addView(option)

                    // Preselect if present
                    if (opt == inputValue) {
                        // RadioGroup gives an added child an id if it has none, so option.id is
                        // valid after addView. Checking also fires the listener above, so selected
                        // holds the preselected option and an unchanged save works.
                        binding.layoutOptions.check(option.id)
                    }
                }
            }
            "DATE" -> {
                binding.pickDate.visibility = View.VISIBLE
                if (inputValue!!.isNotEmpty()) {
                    try {
                        val inputDate = Utils.extractDate(inputValue)
                        dateSelectedLong = inputDate!!.time
                        binding.pickDate.text = Utils.formatDate(inputDate)
                        // Keeps the original string, so saving without picking a new date compares
                        // equal and ends in noChanges.
                        dateSelected = inputValue
                    } catch (e: ParseException) {
                        // After a parse failure, dateSelected stays null and dateSelectedLong
                        // stays -1, so the picker opens on today and a date must be picked before
                        // saving.
                        Timber.e(e, "Can't parse given date from server. Value-> %s", inputValue)
                        e.printStackTrace()
                    }
                }
                binding.pickDate.setOnClickListener { showDatePickerDialog() }
            }
        }
    }

    private fun instantiatePickers() {
        val calendar = Calendar.getInstance()
        if (dateSelectedLong != -1L) {
            calendar.timeInMillis = dateSelectedLong
        }
        // Calendar.MONTH is zero-based, and DATE is the day of the month.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        datePickerDialog?.version = DatePickerDialog.Version.VERSION_2
        datePickerDialog?.setOkText(getString(R.string.ok_text))
    }

    private   fun showDatePickerDialog() {
        // The !! relies on instantiatePickers having run in onCreate.
        datePickerDialog!!.show(supportFragmentManager, "DatePickerDialog")
    }

    // Retrieves the entered value and saves it.
    fun save() {
        val newValue = getInputValue()
        // null means getInputValue has already shown an error dialog, so nothing is saved and the
        // screen stays open.
        if (newValue != null) {
            // Check for no change
            if (newValue == vm.getProperty(realm).value) {
                noChanges()
            } else {
                vm.saveProperty(realm, newValue)
                onPropertySaved()
            }
        }
    }

    // Makes sure the input is not empty, and if so, returns the value.
    // Otherwise, show an error dialog (unless showError is false) and return null.
    private fun getInputValue(showError: Boolean = true): String? {
        val propertyType = vm.getPropertyType(realm)
        var value: String? = null
        when (propertyType.getValueType()) {
            "DECIMAL", "INTEGER" -> if (binding.valueInput.text.toString().isEmpty()) {
                val dialog = Utils.createErrorDialog(this, "", getString(R.string.enter_a_value))
                if (showError) dialog.show()
            } else {
                value = binding.valueInput.text.toString()
            }
            "STRING" -> if (selected == null) {
                val dialog = Utils.createErrorDialog(this, "", getString(R.string.enter_an_option))
                if (showError) dialog.show()
            } else {
                value = selected
            }
            "DATE" -> if (dateSelected == null) {
                val dialog = Utils.createErrorDialog(this, "", getString(R.string.enter_a_date))
                if (showError) dialog.show()
            } else {
                value = dateSelected
            }
        }
        // Any other value type falls through and returns null.
        return value
    }

    // The value is unchanged, so just finish with RESULT_OK.
    private fun noChanges() {
        // No data intent is set, so the launcher reads success with an empty message.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onPropertySaved() {
        // Sending Firebase events
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-update-property")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Update property")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        // Logged only on an actual save, never on noChanges.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

        // Attach the Snackbar's message to the outgoing intent and end the activity.
        val message = String.format(
            Locale.getDefault(),
            getString(R.string.property_updated), vm.getPropertyType(realm).name
        )
        // The key must match the one LaunchPropertyDetailActivity.parseResult reads.
        intent.putExtra("snackbarMessage", message)
        // The launching intent is returned, so it still carries the id extras alongside the
        // message.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Recalculate dateSelected every time you change the date on the DatePickerDialog.
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val gregorianCalendar = Calendar.getInstance()
        // set(year, month, date) changes only the date, so the current time of day stays. For
        // example, choosing 3 March gives 3 March at the present clock time.
        gregorianCalendar[year, monthOfYear] = dayOfMonth
        val date = gregorianCalendar.time
        // dateSelected holds the string that will be saved, while the button shows the formatted
        // text.
        dateSelected = Utils.getDate(date)
        binding.pickDate.text = Utils.formatDate(gregorianCalendar.time)
        gregorianCalendar.clear()
    }

}
