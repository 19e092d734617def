/*
 * Lets the user record a new activity of one activity type for one or more things, or edit an
 * existing one, and returns the outcome to the screen that started it. onCreate reads the ids into
 * the ViewModel, from the saved state or the launching Intent. It then builds the value input that
 * suits the type's value type (no value, a decimal with optional division, inline options, a
 * separate options screen, or a basal cover fragment) and registers result launchers for the
 * camera, photo picker, options screen, map screen and location permission. The value, date,
 * location, photo path and location visibility live in fields that listeners update,
 * onSaveInstanceState writes and onCreate reads back. save() checks the value by type, hands it to
 * the ViewModel and finishes with RESULT_OK, an add-another flag and snackbar text. Back
 * navigation first asks the ViewModel whether anything changed and may offer to discard.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.LocationServices
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityActivityDetailBinding
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeOption
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activity_options.ActivityOptionsActivityInputs
import com.raltetia.sectormentor.ui.activity_options.LaunchActivityOptionsActivity
import com.raltetia.sectormentor.ui.description_detail.DescriptionDetailActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.map_set_activity_location.LaunchMapSetActivityLocationActivity
import com.raltetia.sectormentor.ui.map_set_activity_location.MapSetActivityLocationActivityInputs
import com.raltetia.sectormentor.ui.photo_detail.PhotoDetailActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import io.realm.RealmResults
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.NumberFormat
import java.text.ParseException
import java.text.ParsePosition
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels

/**
 * Implements both picker listeners so the date dialog can call onDateSet, which opens the time
 * dialog, whose onTimeSet completes the activity date.
 */
class ActivityDetailActivity : BaseActivity(), TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private lateinit var binding: ActivityActivityDetailBinding
    /**
     * Holds activityId, thingIdList and activityTypeId; onCreate fills them before any of the
     * realm queries below run, since those queries go through the ViewModel.
     */
    private val vm: ActivityDetailViewModel by viewModels()
    private lateinit var adapter: ActivityDetailPhotosListAdapter
    /**
     * Its callback opens the camera whatever the user answered;
     * addGeolocationMetadataToPhotoAndSaveImage checks the permission again before reading a
     * location.
     */
    private lateinit var requestLocationPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    /**
     * Writes the photo into the Uri built in launchTakePicture and reports true when a picture was
     * taken.
     */
    private lateinit var takePictureLauncher: ActivityResultLauncher<Uri>
    /**
     * Used only when the activity type has more than 8 options; the chosen option value comes back
     * as a String, empty when nothing was picked.
     */
    private lateinit var activityOptionsLauncher: ActivityResultLauncher<ActivityOptionsActivityInputs>
    /**
     * Both picker dialogs are rebuilt by setDatePickerDateAndTime on each tap of the date row, so
     * they always open at the current activityDateCalendar.
     */
    private lateinit var timePickerDialog: TimePickerDialog
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var addLocationLauncher: ActivityResultLauncher<MapSetActivityLocationActivityInputs>
    /**
     * Value in storage format (Locale.UK, '.' as decimal separator, at most 2 fraction digits) or
     * the chosen option value; empty means nothing valid has been entered yet.
     */
    private var valueToSave: String = ""
    /**
     * Set only for the inline options list (8 or fewer options and no basal cover UI); stays null
     * otherwise, hence the safe call in onActivityLoaded.
     */
    private var optionsAdapter: ActivityDetailOptionsAdapter? = null
    /**
     * Absolute path of the file the camera writes into; saved with the instance state so the
     * camera result can still find the file if this activity is recreated meanwhile.
     */
    private var currentPhotoPath = ""
    /**
     * Starts at the current date and time; an existing activity's date or the saved state replaces
     * it in onCreate.
     */
    private var activityDateCalendar: Calendar = Calendar.getInstance()
    /**
     * Empty array means no location; showLocationMapFragment returns at once in that case, and the
     * array is passed as is to the ViewModel on save.
     */
    private var location = doubleArrayOf()
    /**
     * The inverse of showLocationSwitch: true, the default, means the location is not to be shown.
     */
    private var isDismissed: Boolean = true
    /**
     * The exact prefix last inserted into the notes by a division, such as "10/4 = 2.5 ", so
     * beforeTextChanged can find and strip it again.
     */
    private var calculationDetails = ""

    // Number format for decimal input.
    // For display.
    private val nf = NumberFormat.getNumberInstance()

    // For converting to format for storage.
    private val nfInternal = NumberFormat.getNumberInstance(Locale.UK)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Set the format for the float rounding to 2 decimal places, and ensure we don't
        // use the US default of ',' for thousands grouping.
        nf.maximumFractionDigits = 2
        // Without grouping, a value such as 1234.5 is shown as "1234.5" rather than with a
        // separator that parseNumericString would stop at.
        nf.isGroupingUsed = false
        // The storage formatter gets the same limits, so 1234.567 is stored as "1234.57"
        // (DecimalFormat rounds half-even by default).
        nfInternal.maximumFractionDigits = 2
        nfInternal.isGroupingUsed = false

        // We need to handle if the app is trying to recreate the Activity from a saved state,
        // bundle instead of an Intent. We need to restore our views to exactly the state they were
        // in so that the user feels nothing happens.
        if (savedInstanceState != null) {
            Timber.i("Restoring ActivityDetailActivity from savedInstanceState.")

            // The activityId will not exist unless we're editing an existing activity,
            // so must be handled accordingly
            if (savedInstanceState.containsKey(Constants.ARG_ACTIVITY_ID)) {
                vm.activityId = savedInstanceState.getInt(Constants.ARG_ACTIVITY_ID)
            }
            // onSaveInstanceState writes each of these keys, so on this path they are read back
            // without a fallback.
            vm.thingIdList = savedInstanceState.getIntArray(Constants.ARG_THING_ID_LIST)!!
            vm.activityTypeId = savedInstanceState.getInt(Constants.ARG_ACTIVITY_TYPE_ID)
            activityDateCalendar =
                savedInstanceState.getSerializable(Constants.ARG_ACTIVITY_DATE_CALENDAR) as Calendar
            // Restored so a camera result arriving after recreation still points to the prepared
            // file.
            currentPhotoPath = savedInstanceState.getString(Constants.ARG_CURRENT_PHOTO_PATH)!!
            valueToSave = savedInstanceState.getString(Constants.ARG_VALUE_TO_SAVE)!!
            location = savedInstanceState.getDoubleArray(Constants.ARG_ACTIVITY_LOCATION)!!
            // The map fragment is rebuilt from the restored coordinates; an empty location leaves
            // the add-location button as it was.
            showLocationMapFragment()
        } else {
            ///// Set up the views appropriately, depending on where we've come from /////
            val extras = intent.extras
            // The launching Intent must carry extras with the thing id list and activity type id;
            // ARG_ACTIVITY_ID is present only when editing a stored activity, and vm.activityId
            // stays null otherwise.
            if (extras!!.containsKey(Constants.ARG_ACTIVITY_ID)) {
                vm.activityId = extras.getInt(Constants.ARG_ACTIVITY_ID)
            }

            vm.thingIdList = extras.getIntArray(Constants.ARG_THING_ID_LIST)!!
            vm.activityTypeId = extras.getInt(Constants.ARG_ACTIVITY_TYPE_ID)

            // Shown only on a fresh start, because the restore branch above skips it, so a
            // rotation does not repeat the snackbar.
            val snackbarMessage = extras.getString(Constants.ARG_SNACKBAR_MESSAGE)
            if (snackbarMessage != "") {
                Utils.showSuccessSnackbar(this, binding.coordinatorLayout, snackbarMessage)
            }
        }

        // Must run before onThingListAndActivityTypeLoaded and onActivityLoaded, both of which
        // call adapter.updateData on the lateinit adapter.
        setUpActivityPhotosRecyclerView()

        // Builds the title, value input and photo list; for an option type with no options on a
        // new activity it shows an error dialog and returns early, but onCreate still goes on
        // wiring the listeners below.
        onThingListAndActivityTypeLoaded(
            vm.getThings(realm),
            vm.getActivityType(realm),
            vm.getExistingActivityPhotos(realm)
        )

        // Modern replacement for onBackPressed()
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // System back and the toolbar up button (see onOptionsItemSelected) both go
                // through onActivityBackPressed, so the unsaved-changes prompt covers both.
                override fun handleOnBackPressed() {
                    onActivityBackPressed()
                }
            }
        )

        // Result launchers must be registered before the activity is started; registering them
        // here in onCreate meets that rule on every creation, including recreation.
        activityOptionsLauncher =
            registerForActivityResult(LaunchActivityOptionsActivity()) { result: String ->
                handleActivityOptionResult(
                    result
                )
            }

        // The Boolean is true when the camera stored a picture in the Uri given to launch.
        takePictureLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { result: Boolean ->
                handleTakePictureResult(result)
            }

        // The picker hands back null when the user closes it without choosing.
        pickImageLauncher =
            registerForActivityResult(
                ActivityResultContracts.PickVisualMedia()
            ) { result: Uri? ->
                handlePickImageResult(result)
            }

        requestLocationPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) {
                // Runs after any answer to the permission request, so the camera opens even when
                // location access was denied; the photo is then saved without a geotag.
                launchTakePicture()
            }

        // Receives the coordinates chosen on the map screen; handleAddLocationResult stores them
        // and redraws the map.
        addLocationLauncher =
            registerForActivityResult(
                LaunchMapSetActivityLocationActivity()
            ) { result: DoubleArray -> handleAddLocationResult(result) }

        // Make sure when the user enters text decimal numbers can be added.
        binding.valueInput.keyListener = DigitsKeyListener.getInstance("0123456789.,/")
        // valueToSave holds the number to store, in the storage format. When the input has the
        // form valueNumericInput/divideBy, the result of the division is saved and
        // calculationDetails ("valueNumericInput/divideBy = divideResult ") is put at the start
        // of the notes. These details are removed from the notes again before the value changes.
        binding.valueInput.addTextChangedListener(object : TextWatcher {
            // Nothing to do after the edit; the work is split between beforeTextChanged and
            // onTextChanged.
            override fun afterTextChanged(s: Editable) {}

            // Runs before every edit, so a stale calculation prefix is stripped before
            // onTextChanged may add a new one. Example: notes "10/4 = 2.5 hello"; typing a 0 first
            // turns the notes into "hello", then onTextChanged writes "10/40 = 0.25 hello".
            // Without this, each keystroke would stack another prefix.
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // If the notes start with the calculation details added earlier, remove them.
                if (binding.valueInput.hasFocus()) {
                    // Only edits typed by the user count; text set from code while the field lacks
                    // focus, such as loading a stored value, leaves the notes untouched.
                    val notes = binding.notesInput.text.toString()

                    if (calculationDetails.isNotEmpty() &&
                        notes.startsWith(calculationDetails)
                    ) {
                        // notesInput does not hold focus here, so this setText does not feed back
                        // into the value field's watcher.
                        binding.notesInput.setText(notes.subSequence(calculationDetails.length, notes.length))
                        calculationDetails = ""
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Loading a stored value with setText in onActivityLoaded happens without focus,
                // so valueToSave keeps the stored string instead of being reformatted here.
                if (!binding.valueInput.hasFocus()) {
                    // only update if the user triggered this
                    return
                }

                // The lambda trims every character up to and including the space, which covers
                // tabs and other control characters as well as spaces.
                val edit = s.toString().trim { it <= ' ' }

                // check if the user provided a divide symbol
                if (edit.contains("/")) {
                    // Trailing empty parts are dropped, so "10/" gives ["10"] and is treated as
                    // unfinished, "10/4" gives two parts, "10/4/2" gives three and clears the
                    // value, and "/4" gives ["", "4"], whose empty first part fails to parse.
                    val numbers: Array<String> = edit.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (numbers.size == 2) {
                        try {
                            // Both operands are parsed with the display formatter, so the user
                            // types the decimal separator of their own locale.
                            val valueNumericInput: Float = parseNumericString(nf, numbers[0]).toFloat()
                            val divideBy: Float = parseNumericString(nf, numbers[1]).toFloat()
                            // Float division: a zero divisor gives Infinity, or NaN for 0/0,
                            // rather than an exception. save() rejects both results.
                            val rawResult = valueNumericInput / divideBy
                            // Example in a German locale: "10/3" gives 3.333…, stored as "3.33" by
                            // nfInternal and shown as "3,33" by nf; in an English locale "10/4"
                            // gives "2.5" for both.
                            valueToSave = nfInternal.format(rawResult.toDouble())
                            val divideResult = nf.format(rawResult.toDouble())
                            binding.divideResult.text = divideResult

                            // Update the view on calculation details
                            calculationDetails = String.format(
                                "%s/%s = %s ",
                                nf.format(valueNumericInput.toDouble()),
                                nf.format(divideBy.toDouble()),
                                divideResult
                            )
                            // The details go in front of whatever the user already wrote, and
                            // calculationDetails records the exact prefix for later removal.
                            binding.notesInput.setText(
                                String.format(
                                    "%s%s",
                                    calculationDetails,
                                    binding.notesInput.text.toString()
                                )
                            )
                        } catch (e: ParseException) {
                            // An error dialog appears on each keystroke that leaves an operand
                            // unparseable; returning here skips the visibility toggle below.
                            showErrorMessageAlert(e.message)
                            valueToSave = ""
                            binding.divideResult.text = ""
                            return
                        }
                    } else {
                        // Any count of parts other than two, such as while the divisor is still
                        // being typed, clears the stored value and the shown result.
                        valueToSave = ""
                        binding.divideResult.text = ""
                    }
                } else {
                    // A plain number without '/' is stored directly; an empty field clears the
                    // value.
                    if (edit.isNotEmpty()) {
                        try {
                            // Try to convert the number so it's in a form suitable for parsing for storage.
                            val correctValue: Float = parseNumericString(nf, edit).toFloat()
                            // Example: "1.2.3" in an English locale parses "1.2" and stops at
                            // index 3, so parseNumericString throws with '.' as the unexpected
                            // character and valueToSave becomes empty.
                            valueToSave = nfInternal.format(correctValue.toDouble())
                        } catch (e: ParseException) {
                            showErrorMessageAlert(e.message)
                            valueToSave = ""
                            return
                        }
                    } else {
                        // An empty field leaves nothing to store, and save() then asks for a
                        // value.
                        valueToSave = ""
                    }
                }

                Timber.d("Value to save is now %s", valueToSave)

                // Set the required UI if we have a divide symbol.
                if (s.toString().contains("/")) {
                    // Uses the untrimmed text; while a '/' is present the divide result is shown
                    // and the divide button hidden, and deleting the '/' reverses this.
                    binding.divideResultLayout.visibility = View.VISIBLE
                    binding.divideButton.visibility = View.GONE
                } else {
                    binding.divideResultLayout.visibility = View.GONE
                    binding.divideButton.visibility = View.VISIBLE
                }
            }
        })

        // Focus shows the character counter and scrolls the notes into view; losing focus hides
        // the counter.
        binding.notesInput.setOnFocusChangeListener { _: View?, onFocus: Boolean ->
            onNotesFocusChange(onFocus)
        }
        // Lets the multi-line notes field scroll inside the outer scroll view.
        setNotesInputScroll()

        // The plain save and save-and-add-another differ only in the flag that onActivitySaved
        // returns to the caller.
        binding.divideButton.setOnClickListener { v: View? -> onDivideButtonClicked() }
        binding.addPhotoButton.setOnClickListener { v: View? -> onTakePictureClicked() }
        binding.addPhotoFromLibraryButton.setOnClickListener { v: View? -> onPickImageClicked() }
        binding.saveButton.setOnClickListener { v: View? -> save() }
        binding.saveAndAddAnotherButton.setOnClickListener { v: View? -> save(true) }
        binding.dateLayout.setOnClickListener { v: View? -> onActivityDateClicked() }

        // Only show the ability to add a location if we're only making activities for a single thing.
        if (vm.getActivityType(realm).thingType == Constants.THING_TYPE && vm.thingIdList!!.size == 1) {
            // The location option needs exactly one thing of THING_TYPE, because the map screen is
            // opened for thingIdList[0].
            binding.addLocation.visibility = View.VISIBLE
            binding.addLocationButton.setOnClickListener { v: View? -> onAddLocationClicked() }
            // Turning the switch on marks the location as not dismissed; the value is passed on
            // when the activity is saved.
            binding.showLocationSwitch.setOnCheckedChangeListener { _, isChecked ->
                isDismissed = !isChecked
            }
        }

        // If the activityId exists then we're editing an existing activity.
        // Deal with that here.
        if (vm.activityId != null) {
            // Editing path: the stored activity's date, notes, location, value and photos replace
            // the defaults set so far.
            vm.setExistingActivity(realm)

            onActivityLoaded(
                vm.getActivity(realm),
                vm.getActivityPhotos(realm),
                savedInstanceState
            )
            binding.saveButtonText.setText(R.string.update_title)
            // A restored screen has already shown its map with the saved location above.
            if (savedInstanceState == null) showLocationMapFragment()
        } else {
            binding.saveButtonText.setText(R.string.save_text)
        }
    }

    /**
     * While a finger is on the notes field the parent may not intercept the touch, so a drag
     * scrolls the field instead of the page; ACTION_UP gives control back. Returning false lets
     * the field handle the touch as usual, placing the cursor and taking focus.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setNotesInputScroll() {
        binding.notesInput.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        })
    }

    /**
     * Parses with a ParsePosition so trailing characters are caught: NumberFormat.parse alone
     * would read "12a" as 12, but here the index stops at 2 while the length is 3, and the error
     * names 'a'. An empty or non-numeric string makes parse return null and throws the first
     * error. The result is a Float, so precision is that of a float.
     */
    @Throws(ParseException::class)
    private fun parseNumericString(numberFormatter: NumberFormat, number: String): Float {
        val position = ParsePosition(0)
        val parsedNumber: Number? = numberFormatter.parse(number, position)
        if (parsedNumber == null) {
            throw ParseException(
                String.format(getString(R.string.number_conversion_error_with_value), number),
                position.index
            )
        } else if (position.index != number.length) {
            val message = String.format(
                "%s %s",
                String.format(
                    getString(R.string.number_conversion_error_with_value),
                    number
                ),
                String.format(
                    getString(R.string.number_conversion_error_unexpected_char),
                    number[position.index]
                )
            )
            throw ParseException(message, position.index)
        } else {
            return parsedNumber.toFloat()
        }
    }

    /**
     * The adapter starts with an always-empty RealmResults so it has data before updateData
     * supplies the activity's photos.
     */
    private fun setUpActivityPhotosRecyclerView() {
        val empty = realm.where(ActivityPhoto::class.java).alwaysFalse().findAll()
        val requestManager = Glide.with(this)
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.cloud_download_w_bg)
            .error(R.drawable.cloud_off_w_bg)
        requestManager.applyDefaultRequestOptions(requestOptions)

        // Tapping a photo opens PhotoDetailActivity with a shared-element transition keyed on the
        // tapped view's transitionName.
        adapter = ActivityDetailPhotosListAdapter(empty, requestManager) { view: View, activityPhoto: ActivityPhoto ->
            Timber.i("User clicked photo with id %s", activityPhoto.id)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this@ActivityDetailActivity,
                view,
                view.transitionName
            )
            val intent = Intent(this@ActivityDetailActivity, PhotoDetailActivity::class.java)
            intent.putExtra(Constants.ARG_ACTIVITY_PHOTO_ID, activityPhoto.id)
            startActivity(intent, options.toBundle())
        }

        // Photos are laid out three to a row.
        binding.photosRecyclerView.layoutManager =
            GridLayoutManager(this, 3)
        binding.photosRecyclerView.adapter = adapter
        binding.photosRecyclerView.addItemDecoration(PhotoSpaceDecoration(this, 6))
    }

    override fun onResume() {
        super.onResume()
        Timber.i("ActivityDetailActivity displayed for activity type " + vm.activityTypeId)
    }

    /**
     * Detaching the adapter before teardown lets the RecyclerView unregister from it and release
     * its views.
     */
    override fun onDestroy() {
        binding.photosRecyclerView.adapter = null
        super.onDestroy()
    }

    /**
     * Writes every key that the restore branch of onCreate reads; activityId is written only when
     * set, which is why the restore branch checks containsKey first.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (vm.activityId != null) {
            outState.putInt(Constants.ARG_ACTIVITY_ID, vm.activityId!!)
        }
        outState.putIntArray(Constants.ARG_THING_ID_LIST, vm.thingIdList)
        outState.putInt(Constants.ARG_ACTIVITY_TYPE_ID, vm.activityTypeId)
        outState.putSerializable(Constants.ARG_ACTIVITY_DATE_CALENDAR, activityDateCalendar)
        outState.putString(Constants.ARG_CURRENT_PHOTO_PATH, currentPhotoPath)
        outState.putString(Constants.ARG_VALUE_TO_SAVE, valueToSave)
        outState.putDoubleArray(Constants.ARG_ACTIVITY_LOCATION, location)

        super.onSaveInstanceState(outState)
    }

    ////////////////////// Options menu /////////////////////

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // callingActivity is null unless this screen was started for a result, so the menu appears
        // only when HomeActivity launched it that way.
        val caller = callingActivity
        return if (caller?.className == HomeActivity::class.java.name) {
            val inflater = menuInflater
            inflater.inflate(R.menu.activity_detail_menu, menu)
            true
        } else {
            false
        }
    }

    /**
     * Sets the go-to-thing title from the active farm's singular name for things or for samples,
     * chosen by the type of the first thing, inserted into the action_go_to_thing format string.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Only show the go to thing option if we're adding this activity from the home screen
        val caller = callingActivity
        return if (caller?.className == HomeActivity::class.java.name) {
            val item = menu.findItem(R.id.action_go_to_thing)
            var thingName = if (vm.getThings(realm).first().type == Constants.THING_TYPE) {
                Utils.getActiveFarm(realm, dataStore.activeFarmId)
                    .thingNameSingular
            } else {
                Utils.getActiveFarm(realm, dataStore.activeFarmId)
                    .sampleNameSingular
            }
            thingName = String.format(
                Locale.getDefault(),
                getString(R.string.action_go_to_thing),
                thingName
            )
            item.title = thingName
            true
        } else {
        false
        }
    }

    /**
     * Up navigation goes through the same unsaved-changes check as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_go_to_thing -> {
                val thing = vm.getThings(realm).first()
                Timber.i("Go to thing clicked for " + thing.name + " (" + thing.id + ")")
                onGoToThingClicked()
                return true
            }

            android.R.id.home -> {
                onActivityBackPressed()
                return true
            }

            else -> return false
        }
    }

    /**
     * With several things selected, only the first one is opened.
     */
    private fun onGoToThingClicked() {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "id-select-single")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params)

        val intent = Intent(this, SingleThingActivity::class.java)
        val things = vm.getThings(realm)
        intent.putExtra(Constants.ARG_THING_ID, things.first().id)
        startActivity(intent)
    }

    private fun onNotesFocusChange(onFocus: Boolean) {
        if (onFocus) {
            // The scroll is posted 200 ms later rather than run at once, so it runs after the
            // focus change and the layout it triggers.
            Handler().postDelayed({
                binding.scrollView.smoothScrollTo(0, binding.notesInputLayout.bottom)
            }, 200)
        }

        // The character counter is visible only while notes has focus.
        binding.notesInputLayout.isCounterEnabled = onFocus
    }

    /**
     * things must not be empty, since the first thing supplies the title and subtitle. The value
     * type picks the input UI, and for option types the option count picks between inline list,
     * separate screen and basal cover fragment.
     */
    private fun onThingListAndActivityTypeLoaded(
        things: List<Thing>,
        activityType: ActivityType,
        existingAttachedPhotos: RealmResults<ActivityPhoto>
    ) {
        val actionBar = supportActionBar

        // For a single thing the title is its name and the subtitle its parent's name, if it has a
        // parent.
        val thing = things[0]
        actionBar?.title = thing.name
        if (thing.parentId != null) {
            val parent = thing.getParent(realm)
            actionBar?.subtitle = parent.name
        }

        // With several things, the photo buttons are hidden and the title and subtitle say
        // multiple things are being edited.
        if (things.size != 1) {
            binding.addPhotoButtons.visibility = View.GONE
            actionBar?.title = getString(R.string.mutiple)
            actionBar?.subtitle = ""
        }

        actionBar?.setDisplayHomeAsUpEnabled(true)

        // The unit is shown as a suffix of the decimal field, pinned to the bottom so it lines up
        // with the typed text.
        if (activityType.unit != null) {
            binding.layoutDecimal.suffixText = activityType.unit

            val textView = binding.layoutDecimal.suffixTextView
            textView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            textView.gravity = Gravity.BOTTOM
        }

        binding.title.text = activityType.name
        binding.activityDate.text = Utils.formatDateTime(this, activityDateCalendar.time)

        if (activityType.description != null && activityType.description!!.isNotEmpty()) {
            // Append ... icon after activity type name, so users
            // can tap to get full description.
            val spannable = SpannableStringBuilder()
            // The info icon is drawn in place of the "..." after the type name, and tapping the
            // title then opens the full description.
            val info = AppCompatResources.getDrawable(this, R.drawable.baseline_info_24)!!
            info.setBounds(0, 0, info.intrinsicWidth, info.intrinsicHeight)
            info.setTint(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            val span = ImageSpan(info, ImageSpan.ALIGN_BOTTOM)
            // The ImageSpan covers the three "..." characters, so the drawable replaces them when
            // the text is drawn.
            spannable.append(activityType.name).append(" ").append("...", span, SPAN_INCLUSIVE_EXCLUSIVE)

            binding.title.text = spannable
            binding.title.isClickable = true
            binding.title.setOnClickListener { showDescriptionDetail() }
        }

        when (activityType.valueType) {
            // An activity with no value: neither the decimal field nor the options are shown, and
            // save() stores an empty value.
            Constants.ACTIVITY_TYPE_ACTIVE -> {
                binding.layoutDecimal.visibility = View.GONE
                binding.optionsLayout.visibility = View.GONE
            }

            Constants.ACTIVITY_TYPE_DECIMAL -> {
                binding.layoutDecimal.visibility = View.VISIBLE
                binding.divideButton.visibility = View.VISIBLE
                binding.optionsLayout.visibility = View.GONE
            }

            Constants.ACTIVITY_TYPE_STRING, Constants.ACTIVITY_TYPE_NUMERIC_CATEGORY -> {
                binding.layoutDecimal.visibility = View.GONE

                val activityOptions: RealmResults<ActivityTypeOption> = vm.getActivityOptions(realm)
                val defaultType = vm.getActivityType(realm).defaultType
                // A new activity of an option type with no options cannot be saved, so the dialog
                // closes the screen with RESULT_CANCELED. Returning here also skips
                // adapter.updateData at the end.
                if (activityOptions.isEmpty() && vm.activityId == null) {
                    // If this is a new activity, then the user must be able to select options.
                    // If we don't offer options to choose from then we should force the user back.
                    val title = String.format(
                        getString(R.string.activity_type_no_options_error_title),
                        activityType.name
                    )
                    val body =
                        getString(R.string.activity_type_no_options_error_body)
                    val errorDialog = Utils.createInfoDialogWithListener(this, title, body) { di: DialogInterface, _ ->
                        di.dismiss()
                        setResult(RESULT_CANCELED, intent)
                        finish()
                    }
                    errorDialog.show()
                    return
                }

                // The limit of 8 is also used by onActivityLoaded and save(), so all three must
                // agree on which UI an option type gets.
                if (activityOptions.size > 8) {
                    // Show the options type UI.
                    binding.optionsLayout.visibility = View.VISIBLE
                    binding.basalCoverLayout.visibility = View.GONE
                    binding.inlineOptionsList.visibility = View.GONE
                    // The current valueToSave goes to the options screen, and the result comes
                    // back through handleActivityOptionResult.
                    binding.optionsValueInput.setOnClickListener {
                        activityOptionsLauncher.launch(
                            ActivityOptionsActivityInputs(vm.activityTypeId, valueToSave)
                        )
                    }
                } else if ((defaultType == "BASAL_COVER" || defaultType == "CUSTOM_BASAL_COVER") && vm.activityId == null) {
                    // Basal cover applies only to new activities: notes, photos, location,
                    // attachments and save-and-add-another are hidden, and
                    // BasalCoverOptionsFragment collects the counts.
                    binding.optionsLayout.visibility = View.GONE
                    binding.basalCoverLayout.visibility = View.VISIBLE
                    binding.inlineOptionsList.visibility = View.GONE
                    binding.notesInputLayout.visibility = View.GONE
                    binding.photosRecyclerView.visibility = View.GONE
                    binding.addPhotoButtons.visibility = View.GONE
                    binding.addLocation.visibility = View.GONE
                    binding.attachmentsList.visibility = View.GONE
                    binding.saveAndAddAnotherButton.visibility = View.GONE

                    // After recreation the FragmentManager restores the fragment itself, so adding
                    // another would put a second copy in the container.
                    if (supportFragmentManager.findFragmentById(R.id.basal_cover_layout) == null) {
                        val basalFragment = BasalCoverOptionsFragment()
                        supportFragmentManager.beginTransaction().add(
                            R.id.basal_cover_layout,
                            basalFragment
                        ).commit()
                    } else {
                        Timber.i("BasalCoverOptionsFragment already exists, so not creating a new instance.")
                    }

                    // Both observers are tied to this activity's lifecycle; the counter shows how
                    // many basal cover activities will be created and is hidden at 0.
                    vm.basalCoverToAddCount.observe(this, Observer { count ->
                        // Show how many basal cover activities will be added.
                        if (count > 0) {
                            binding.basalActivitiesCounter.visibility = View.VISIBLE
                            val countText = count.toString()
                            binding.basalActivitiesCounter.text = String.format(countText)
                        } else {
                            binding.basalActivitiesCounter.visibility = View.GONE
                        }
                    })

                    // The observed count only decides visibility; the text shows the sum of all
                    // values in vm.basalCoverPreviouslySaved.
                    vm.basalCoverPreviouslySavedCount.observe(this, Observer { count ->
                        if (count > 0) {
                            binding.activityStateLabel.visibility = View.VISIBLE
                            binding.activityStateLabel.text = String.format(
                                Locale.getDefault(),
                                getString(R.string.basal_cover_activities_already_saved_message),
                                vm.basalCoverPreviouslySaved.values.sum()
                            )
                        }
                    })
                } else {
                    // Up to 8 options are listed inline, with a divider between rows and none
                    // after the last one.
                    binding.optionsLayout.visibility = View.GONE
                    binding.basalCoverLayout.visibility = View.GONE
                    binding.inlineOptionsList.visibility = View.VISIBLE

                    // Show the options that the user can pick_from
                    optionsAdapter = ActivityDetailOptionsAdapter()
                    // The adapter gets this activity as its listener; onActivityOptionClicked is
                    // the public method that stores a picked value.
                    optionsAdapter!!.listener = this
                    optionsAdapter!!.data = activityOptions
                    binding.inlineOptionsList.layoutManager =
                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                    val dividerItemDecoration =
                        MaterialDividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                    dividerItemDecoration.isLastItemDecorated = false
                    binding.inlineOptionsList.addItemDecoration(dividerItemDecoration)
                    binding.inlineOptionsList.adapter = optionsAdapter
                }
            }
        }

        // Loads the activity's photos into the grid that setUpActivityPhotosRecyclerView created
        // empty.
        adapter.updateData(existingAttachedPhotos)
    }

    /**
     * Only called when editing. savedInstanceState decides whether fields come from the stored
     * activity or were already restored from the bundle; the value widgets are set in both cases.
     */
    private fun onActivityLoaded(
        existingActivity: Activity,
        existingAttachedPhotos: RealmResults<ActivityPhoto>,
        savedInstanceState: Bundle?
    ) {
        // Add-another applies only to new activities.
        binding.saveAndAddAnotherButton.visibility = View.GONE

        // Skipped on recreation, so restored edits such as a changed date or location are not
        // overwritten by the stored values.
        if (savedInstanceState == null) {
            // If we're just recreating our views ignore this data.
            binding.activityDate.text =
                Utils.formatDateTime(this, existingActivity.date!!)

            // Setting this ensures that our date will be correct if the user edits the activity's date.
            activityDateCalendar.time = existingActivity.date!!

            binding.notesInput.setText(existingActivity.notes)
            // A stored location becomes the working array; an empty one keeps the add-location
            // button in place.
            location = existingActivity.location.toDoubleArray()
            isDismissed = existingActivity.isDismissed
            binding.showLocationSwitch.isChecked = !isDismissed
                valueToSave = existingActivity.value!!
        }

        when (vm.getActivityType(realm).valueType) {
            Constants.ACTIVITY_TYPE_DECIMAL -> {
                try {
                    // Stored values use nfInternal's format, so "2.5" is parsed with it and shown
                    // as "2,5" in a German locale. If parsing fails, the raw stored value is shown
                    // instead.
                    val value = parseNumericString(nfInternal, existingActivity.value!!)
                    binding.valueInput.setText(nf.format(value.toDouble()))
                } catch (e: ParseException) {
                    binding.valueInput.setText(valueToSave)
                    Timber.w(e)
                }
                // The cursor goes to the end so further typing appends to the number.
                binding.valueInput.setSelection(binding.valueInput.text!!.length)
            }

            Constants.ACTIVITY_TYPE_STRING, Constants.ACTIVITY_TYPE_NUMERIC_CATEGORY -> {
                // Set the optionsValueInput to the one that the user already selected.
                val activityOptions: RealmResults<ActivityTypeOption> = vm.getActivityOptions(realm)
                if (activityOptions.size > 8) {
                    // Finds the display name of the stored value; the stored value must be one of
                    // the type's options.
                    val option = activityOptions.firstOrNull { it.value == existingActivity.value }!!
                    binding.optionsValueInput.setText(option.displayName)
                } else {
                    // Inline list: highlights the row whose value matches valueToSave.
                    optionsAdapter?.setSelected(valueToSave)
                }
            }
        }

        // A label shows when the activity has not been uploaded; if it has been uploaded, a
        // different label shows when an update is still needed.
        if (!existingActivity.isUploaded) {
            binding.activityStateLabel.visibility = View.VISIBLE
            binding.activityStateLabel.text = getString(R.string.activity_state_not_uploaded)
        } else if (existingActivity.isUpdateNeeded) {
            binding.activityStateLabel.visibility = View.VISIBLE
            binding.activityStateLabel.text = getString(R.string.activity_state_not_updated)
        }

        adapter.updateData(existingAttachedPhotos)

        // Setup attachments if we have any.
        val attachments = vm.getAttachments(realm)
        // The attachments list is shown only when the activity has attachments.
        if (attachments.size != 0) {
            binding.attachmentsList.visibility = View.VISIBLE
            binding.attachmentsList.adapter = AttachmentListAdapter(this, attachments)
        }
    }

    /**
     * An empty result means the options screen returned without a choice, so the previous value
     * and text stay.
     */
    private fun handleActivityOptionResult(value: String) {
        if (value != "") {
            valueToSave = value
            val activityOptions: RealmResults<ActivityTypeOption> = vm.getActivityOptions(realm)
            // The returned value must match one of the type's options to find its display name.
            val option = activityOptions.firstOrNull { it.value == value }!!
            binding.optionsValueInput.setText(option.displayName)
        }
    }

    /**
     * Only records the choice; nothing is written until save().
     */
    fun onActivityOptionClicked(value: String) {
        valueToSave = value
    }

    /**
     * Logs an add or update analytics event, then puts the add-another flag and a message naming
     * the activity type into this screen's own Intent and returns it with RESULT_OK for the caller
     * to read.
     */
    private fun onActivitySaved(addAnother: Boolean) {
        val bundle = Bundle()

        if (vm.activityId != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-update-activity")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Update activity")
        } else {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-add-activity")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add activity")
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

        intent.putExtra(Constants.ARG_ADD_ANOTHER, addAnother)
        val snackMessage = String.format(
            Locale.getDefault(),
            if (vm.activityId != null) getString(R.string.activity_updated) else getString(
                R.string.activity_added
            ),
            vm.getActivityType(realm).name
        )
        intent.putExtra(Constants.ARG_SNACKBAR_MESSAGE, snackMessage)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onDivideButtonClicked() {
        if (binding.valueInput.text.toString().isEmpty()) {
            Utils.createErrorDialog(
                this,
                "",
                getString(R.string.enter_value_before_dividing)
            ).show()
        } else {
            // If the field was not focused, the watcher ignores this append and valueToSave keeps
            // the plain number, for example "10"; the divisor typed next, now with focus, triggers
            // the division. The visibility change is therefore made here directly.
            binding.valueInput.append("/")
            binding.divideButton.visibility = View.GONE
            binding.divideResultLayout.visibility = View.VISIBLE
            // Focus and the soft keyboard are requested so the user can type the divisor at once.
            binding.valueInput.requestFocus()
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                binding.valueInput,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * Location permission is asked for before taking a photo so the picture can be geotagged.
     * Flow: granted opens the camera; if a rationale should be shown, a dialog explains first; on
     * the very first tap the explanation flag is saved and the dialog shown; later taps request
     * the permission directly. Every branch ends at the camera.
     */
    private fun onTakePictureClicked() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionExplanationDialog()
                return
            }

            // A separate preferences file records that the explanation was shown, so the dialog
            // appears on the first tap only.
            val prefs = getSharedPreferences("PermissionExplanation", Context.MODE_PRIVATE)
            val hasShownExplanation: Boolean = prefs.getBoolean("hasShownLocationPermissionExplanation", false)

            if (!hasShownExplanation) {
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putBoolean("hasShownLocationPermissionExplanation", true)
                editor.apply()
                showLocationPermissionExplanationDialog()
            } else {
                requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            launchTakePicture()
        }
    }

    private fun showLocationPermissionExplanationDialog() {
        Utils.createInfoDialogWithListener(
            this,
            "",
            getString(R.string.permission_rationale_location)
        ) { _, _ ->
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }.show()
    }

    /**
     * The path is stored before launching, so handleTakePictureResult and onSaveInstanceState know
     * which file the camera writes.
     */
    private fun launchTakePicture() {
        val photoFile: File = Utils.createImageFile(this, "activity")
        currentPhotoPath = photoFile.absolutePath
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        val photoUri: Uri =
            FileProvider.getUriForFile(this, "com.raltetia.sectormentor.fileprovider", photoFile)
        takePictureLauncher.launch(photoUri)
    }

    /**
     * Three cases: success with a path saves the photo (adding a geotag first if EXIF has none);
     * cancel deletes the prepared file; success with an empty path only logs. onImageSaved only
     * logs analytics, and on the geotag path it runs before the asynchronous save.
     */
    private fun handleTakePictureResult(result: Boolean) {
        if (result && currentPhotoPath.isNotEmpty()) {
            val photoUri: Uri = Uri.fromFile(File(currentPhotoPath))
            // Photos that already carry GPS EXIF data are saved as they are.
            if (!hasGeolocationMetadata(photoUri)) {
                addGeolocationMetadataToPhotoAndSaveImage(photoUri)
            } else {
                vm.saveImage(
                    dataStore,
                    realm,
                    currentPhotoPath
                )
            }
            onImageSaved()
        } else if (!result) {
            Timber.i("Delete photo as camera was canceled")
            Utils.deleteFileAtPath(currentPhotoPath)
        } else {
            Timber.e("Skipping saveImage as path is null.")
        }
    }

    /**
     * Counts a photo as geotagged only when EXIF has both latitude and longitude; an I/O error
     * returns false, which leads to an attempt to add a geotag.
     */
    private fun hasGeolocationMetadata(photoUri: Uri): Boolean {
        val latitude : String?
        val longitude : String?

        try {
            // photoUri was built with Uri.fromFile, so its path is the absolute file path.
            val photoUriFile = photoUri.path!!
            val exif = ExifInterface(photoUriFile)
            latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
        } catch (e : IOException) {
            Timber.e(e, "Error parsing photo geolocation metadata.")
            return false
        }

        return (latitude != null && longitude != null)
    }

    /**
     * vm.saveImage runs on every path, with or without coordinates, so a photo is never left
     * unsaved.
     */
    private fun addGeolocationMetadataToPhotoAndSaveImage(photoUri: Uri) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // lastLocation is the fused provider's cached fix and may be null; no fresh location
            // is requested.
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            val task = fusedLocationClient.lastLocation
            // saveImage runs inside this callback, after the EXIF data is written, so the stored
            // file contains the coordinates. A null last location, or a failed lookup, saves the
            // photo without them.
            val onLocation: (location: Location?) -> Unit = { location: Location? ->
                if (location != null) {
                    // A failure to write EXIF is only logged, and the photo is still saved without
                    // coordinates.
                    try {
                        Timber.i("Adding geolocation metadata to photo using last known location.")
                        val photoUriFile = photoUri.path!!
                        val exif = ExifInterface(photoUriFile)
                        exif.setLatLong(
                            location.latitude,
                            location.longitude
                        )
                        exif.saveAttributes()
                    } catch (e : IOException) {
                        Timber.e(e, "Error adding location metadata to photo.")
                    }
                }

                vm.saveImage(
                    dataStore,
                    realm,
                    currentPhotoPath
                )
            }
            // Success and failure both go to onLocation, with failure treated as a null location.
            task.addOnSuccessListener { location -> onLocation(location )}.addOnFailureListener { onLocation(null) }
        } else {
            // Without location permission the photo is saved without geolocation metadata.
            vm.saveImage(
                dataStore,
                realm,
                currentPhotoPath
            )
        }
    }

    /**
     * The system photo picker is limited to images.
     */
    private fun onPickImageClicked() {
        val request = PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .build()
        pickImageLauncher.launch(request)
    }

    private fun handlePickImageResult(result: Uri?) {
        // Check to see if the user picked an image or hit cancel.
        if (result != null) {
            // The picked content is copied into a new app file, then a second stream reads its
            // EXIF, because the first stream is used up by the copy.
            val photoFile: File = Utils.createImageFile(this, "activity")

            // Copy the URI contents to a file so that it has the same relative path
            // as an image captured from the camera.
            contentResolver.openInputStream(result)?.use { input ->
                FileOutputStream(photoFile).use { output ->
                    input.copyTo(output)
                }
            }

            var exif: ExifInterface? = null
            contentResolver.openInputStream(result)?.use { input ->
                exif = ExifInterface(input)
            }

            // The second stream must open so that exif is set here; its tags are written into the
            // copied file.
            Utils.copyExifAndWriteToFile(exif!!, photoFile.absolutePath)

            // Picked images are saved with whatever EXIF they had; no geotag is added.
            vm.saveImage(
                dataStore,
                realm,
                photoFile.absolutePath
            )
            onImageSaved()
        } else {
            Timber.i("User didn't select an image so nothing to save")
        }
    }

    private fun onImageSaved() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-save-activity-photo")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Save activity photo")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }

    /**
     * Validates and stores the value by value type; each successful branch ends in
     * onActivitySaved, which finishes the screen. A failed check only shows a dialog and keeps the
     * screen open.
     */
    fun save(addAnother: Boolean = false) {
        val notes = binding.notesInput.text.toString()
        val activityDate: Date = activityDateCalendar.time

        when (vm.getActivityType(realm).valueType) {
            // If our value type is none then we should be saving with a blank value.
            Constants.ACTIVITY_TYPE_ACTIVE -> {
                vm.saveActivity(
                    realm,
                    "",
                    notes, activityDate, location, isDismissed
                )
                onActivitySaved(addAnother)
            }

            // createBasalCover repeats the condition used to build the UI. Example: a new basal
            // cover type with 5 options uses the fragment's counts; with 12 options it is false
            // and valueToSave from the options screen is saved instead.
            Constants.ACTIVITY_TYPE_STRING, Constants.ACTIVITY_TYPE_NUMERIC_CATEGORY -> {
                val defaultType = vm.getActivityType(realm).defaultType
                // The basal cover condition used when building the UI: a new activity of a basal
                // cover type with 8 or fewer options.
                val createBasalCover = (defaultType == "BASAL_COVER" || defaultType == "CUSTOM_BASAL_COVER") && vm.activityId == null && vm.getActivityOptions(realm).size <= 8

                // Basal cover needs at least one nonzero count, otherwise nothing would be
                // created.
                if (createBasalCover && vm.basalCoverToAdd.values.all { it == 0 }) {
                    Utils.createErrorDialog(
                        this,
                        "",
                        getString(R.string.enter_an_option)
                    ).show()
                } else if (createBasalCover || valueToSave.isNotEmpty()) {
                    // Basal cover creates its activities in the ViewModel from the counts, without
                    // notes or location; otherwise the single chosen option is saved.
                    if (createBasalCover) {
                        vm.createBasalCoverActivities(realm, activityDate)
                    } else {
                        vm.saveActivity(
                            realm,
                            valueToSave,
                            notes,
                            activityDate, location, isDismissed
                        )
                    }
                    onActivitySaved(addAnother)
                } else {
                    Utils.createErrorDialog(
                        this,
                        "",
                        getString(R.string.enter_an_option)
                    ).show()
                }
            }

            // Checks the field text for emptiness but parses valueToSave, which the watcher
            // already converted to storage format.
            Constants.ACTIVITY_TYPE_DECIMAL -> {
                // Only save the parsed number if the user entered anything in the value field
                val valueInputText = binding.valueInput.text.toString()

                // Parse the number. There should only be a . or a , as the decimal divider
                // show the error otherwise.
                var correctValue: Number? = null
                // Example: "10/" leaves valueToSave empty, parsing it throws, correctValue is null
                // and the conversion error is shown.
                try {
                    correctValue = nfInternal.parse(valueToSave)
                } catch (e: ParseException) {
                    correctValue = null
                }

                // Checks run in order: nothing typed, then a value that cannot be parsed, then an
                // infinite or not-a-number result.
                if (valueInputText.isEmpty()) {
                    // An empty field is reported before any parse result is looked at.
                    Utils.createErrorDialog(
                        this,
                        "",
                        getString(R.string.enter_a_value)
                    ).show()
                } else if (correctValue == null) {
                    val message = String.format(
                        getString(R.string.number_conversion_error_with_value),
                        valueInputText
                    )
                    Utils.createErrorDialog(
                        this,
                        "",
                        message
                    ).show()
                } else if (correctValue.toFloat().isInfinite() || correctValue.toFloat().isNaN()) {
                    // A division by zero gives an infinite value, or NaN for 0/0.
                    val message = String.format(
                        getString(R.string.number_conversion_error_with_value),
                        valueToSave
                    )
                    Utils.createErrorDialog(
                        this,
                        "",
                        message
                    ).show()
                } else {
                    vm.saveActivity(
                        realm,
                        valueToSave,
                        notes,
                        activityDate,
                        location,
                        isDismissed
                    )
                    onActivitySaved(addAnother)
                }
            }
        }
    }

    /**
     * Both dialogs start at the given calendar's values; the time dialog is built here too because
     * onDateSet opens it right after the date is picked. The time dialog uses 24-hour mode.
     */
    private fun setDatePickerDateAndTime(currentDate: Calendar) {
        datePickerDialog = DatePickerDialog.newInstance(
            this,
            currentDate[Calendar.YEAR],
            currentDate[Calendar.MONTH],
            currentDate[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.version = DatePickerDialog.Version.VERSION_2
        datePickerDialog.setOkText(getString(R.string.ok_text))

        timePickerDialog = TimePickerDialog.newInstance(
            this,
            currentDate[Calendar.HOUR_OF_DAY],
            currentDate[Calendar.MINUTE],
            true
        )
        timePickerDialog.version = TimePickerDialog.Version.VERSION_2
        timePickerDialog.setOkText(getString(R.string.ok_text))
    }

    /**
     * The date dialog opens first, and its callback continues to the time dialog.
     */
    private fun onActivityDateClicked() {
        setDatePickerDateAndTime(activityDateCalendar)
        datePickerDialog.show(supportFragmentManager, "DatePickerDialog")
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Calendar.set(year, month, day) with a zero-based month, as the picker supplies; the time
        // of day stays until onTimeSet runs.
        activityDateCalendar[year, monthOfYear] = dayOfMonth
        timePickerDialog.show(supportFragmentManager, "TimePickerDialog")
    }

    /**
     * Completes the date then time sequence; milliseconds are not changed.
     */
    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        activityDateCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
        activityDateCalendar[Calendar.MINUTE] = minute
        activityDateCalendar[Calendar.SECOND] = second

        binding.activityDate.text =
            Utils.formatDateTime(this, activityDateCalendar.time)
    }

    ////////////////////// Methods for adding location on the activity. /////////////////////

    fun onAddLocationClicked() {
        // The map screen gets the first thing's id and the current location, which is empty when
        // none has been set.
        addLocationLauncher.launch(MapSetActivityLocationActivityInputs(vm.thingIdList!![0], location))
    }

    /**
     * Replaces the location and redraws the map; an empty result leaves the view unchanged because
     * showLocationMapFragment returns early.
     */
    private fun handleAddLocationResult(location: DoubleArray) {
        this.location = location
        showLocationMapFragment()
    }

    /**
     * Shows the map and the visibility switch and hides the add button. Any existing map fragment
     * is removed and a new one added with the coordinates as its argument, so the map always shows
     * the latest location.
     */
    private fun showLocationMapFragment() {
        if (location.isEmpty()) {
            return
        }

        binding.locationMapFragment.visibility = View.VISIBLE
        binding.showLocationSwitchLayout.visibility = View.VISIBLE
        binding.addLocationButton.visibility = View.GONE

        val mapFragment = supportFragmentManager.findFragmentById(R.id.location_map_fragment)
        if (mapFragment != null) {
            supportFragmentManager.beginTransaction().remove(mapFragment).commit()
        }

        val bundle = Bundle()
        bundle.putDoubleArray(Constants.ARG_ACTIVITY_LOCATION, location)

        supportFragmentManager.beginTransaction()
            .add(R.id.location_map_fragment, ActivityLocationMapFragment::class.java, bundle)
            .commit()
    }

    private fun showErrorMessageAlert(message: String?) {
        val errorDialog = Utils.createErrorDialog(this, "", message)
        errorDialog.show()
    }

    /**
     * Asks the ViewModel whether value, notes, date, location or visibility differ; if they do, a
     * dialog offers to keep editing or discard. Discarding deletes photos without an activity id,
     * then finishes with RESULT_CANCELED.
     */
    fun onActivityBackPressed() {
        Timber.i("Back pressed")

        // Check to see if the user has saved the form or not.
        // If they haven't saved the form, then should be shown a prompt before being closed.
        if (vm.hasActivityBeenUpdated(
                valueToSave,
                binding.notesInput.text.toString(), activityDateCalendar.time,
                location, isDismissed, realm
            )
        ) {
            // The message tells apart discarding edits to a stored activity and discarding a new
            // one.
            val dialogMessage = if (vm.activityId != null) {
                getString(R.string.dialog_discard_changes_activity_message)
            } else {
                getString(R.string.dialog_discard_activity_message)
            }

            val dialog = Utils.createDialog(
                this,
                "",
                dialogMessage,
                getString(R.string.dialog_discard_activity_continue_editing_button_text),
                getString(R.string.dialog_discard_activity_discard_button_text),
                { dialogInterface: DialogInterface, _ -> dialogInterface.dismiss() }) { dialogInterface: DialogInterface, _ ->
                vm.deleteActivityPhotosWithoutActivityId(realm)
                setResult(RESULT_CANCELED, intent)
                finish()
                dialogInterface.dismiss()
            }
            dialog.show()
        } else {
            // Nothing changed, so the screen closes at once with RESULT_CANCELED.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }

    /**
     * Opens the full description of the current activity type, reached by tapping the title's info
     * icon.
     */
    private fun showDescriptionDetail() {
        val intent = Intent(this, DescriptionDetailActivity::class.java)
        intent.putExtra(Constants.ARG_ACTIVITY_TYPE_ID, vm.activityTypeId)
        startActivity(intent)
    }
}
