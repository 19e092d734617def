/*
 * Hosts the home screen: a bottom navigation bar switches between four fragments (map, activities,
 * samples and blocks), and a sync item and public actions start sync, clean-database, write-tag
 * and logout flows through HomeViewModel. onCreate gives the view model its context, API client,
 * analytics, fragment manager and this activity as listener, then labels the tabs from the active
 * farm and builds or re-finds the fragments. Sync and clean share the isSyncing and isCleaning
 * flags, which reject overlapping requests; each flow shows a non-cancellable loading dialog and
 * holds a wake lock until endSync or showBeginSyncErrorDialogue ends it. After a sync,
 * onSyncCompleted opens the select farm screen, resets the active farm or rebuilds the fragments,
 * and defers the rebuild to onResume if instance state has already been saved.
 */
package com.raltetia.sectormentor.ui.home

import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityHomeBinding
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.network.RestClient
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.activities.ActivitiesFragment
import com.raltetia.sectormentor.ui.blocks_list.BlocksListFragment
import com.raltetia.sectormentor.ui.map.HomeMapFragment
import com.raltetia.sectormentor.ui.samples_list.SamplesListFragment
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.ui.startup_transition.StartupTransitionActivity
import com.raltetia.sectormentor.ui.write_tag.WriteTagActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Keeps references to the four tab fragments, which stay added but hidden, so switching tabs only
 * changes which one is visible.
 */
open class HomeActivity : BaseActivity() {
    private val vm: HomeViewModel by viewModels()
    lateinit var binding: ActivityHomeBinding

    private var loadingDialogTitle: TextView? = null
    private var loadingDialogMessage: TextView? = null
    private var loadingDialog: AlertDialog? = null

    /**
     * isCleaning and isSyncing are checked together by syncClicked and cleanDatabase, so only one
     * of the two flows can start at a time; showBeginSyncErrorDialogue and onSyncCompleted clear
     * them.
     */
    private var isCleaning = false
    private var isSyncing = false
    /**
     * Set when a sync finishes after state was saved, because the fragment rebuild cannot be
     * committed then; onResume consumes it.
     */
    private var pendingUiRefresh = false
    /**
     * Saved in onSaveInstanceState; setCurrentFragment treats null or an unknown value as the map
     * tab.
     */
    private var currentFragmentTag: String? = null

    /**
     * Assigned only through setCurrentFragment or showFragment, so it must be set before
     * showFragment or syncClicked use the fragments.
     */
    private lateinit var currentFragment: Fragment
    private lateinit var mapFragment: HomeMapFragment
    private lateinit var activitiesFragment: ActivitiesFragment
    private lateinit var blocksFragment: BlocksListFragment
    private lateinit var samplesFragment: SamplesListFragment

    /**
     * Holds the lock from the last setWakeLock call so that releaseWakeLock can free it.
     */
    private var syncWakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Inject dependencies into viewModel
        val restClient = RestClient(this)
        // The view model needs these before beginSync or cleanDatabaseClicked can be called, so
        // they are set before any fragment or menu item can start a flow.
        vm.context = this
        vm.listener = this
        vm.api = restClient.get()
        vm.interactor = HomeInteractor()
        vm.mFirebaseAnalytics = mFirebaseAnalytics
        vm.systemsService = getSystemService(SEARCH_SERVICE) as SearchManager
        vm.componentName = componentName
        vm.supportFragmentManager = supportFragmentManager

        // onFarmLoaded accepts a null farm and falls back to the generic tab titles.
        vm.farm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        onFarmLoaded(vm.farm)

        if (savedInstanceState != null) {
            Timber.i("Restoring HomeActivity from savedInstanceState.")
            // A state saved mid-sync leads to a full rebuild instead of reusing the restored
            // fragments. isSyncing itself is not restored, so it starts out false.
            if (savedInstanceState.getBoolean(Constants.ARG_IS_SYNCING)) {
                Timber.i("Reinitialising HomeActivity fragments after app closed in background while syncing.")
                initializeFragments()
            } else {
                Timber.i("Restoring HomeActivity fragments after app closed in background.")
                currentFragmentTag = savedInstanceState.getString(Constants.ARG_CURRENT_FRAGMENT_TAG)
                // Uses non-null casts, so all four fragments must have been restored by the
                // FragmentManager under their tags.
                restoreFragmentReferences()
            }
        } else {
            initializeFragments()
        }

        // Returning false leaves the selection unchanged. Every item except sync is blocked until
        // a first sync, while sync itself stays reachable so that first sync can happen.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            if (item.itemId != R.id.sync_nav_bar && !hasBeenSyncedOrShowAlert()) {
                return@setOnItemSelectedListener false
            }
            when (item.itemId) {
                R.id.map_nav_bar -> {
                    currentFragmentTag = Constants.MAP_FRAGMENT
                    showFragment(mapFragment)
                    true
                }
                R.id.activities_nav_bar -> {
                    currentFragmentTag = Constants.ACTIVITIES_FRAGMENT
                    showFragment(activitiesFragment)
                    true
                }
                R.id.samples_nav_bar -> {
                    currentFragmentTag = Constants.SAMPLES_FRAGMENT
                    showFragment(samplesFragment)
                    true
                }
                R.id.blocks_nav_bar -> {
                    currentFragmentTag = Constants.BLOCKS_FRAGMENT
                    showFragment(blocksFragment)
                    true
                }
                R.id.sync_nav_bar -> {
                    // Just perform the action
                    syncClicked()
                    // Sync is an action, not a tab, so the current tab stays highlighted.
                    false // Don't select the menu item
                }
                else -> false
            }
        }
    }

    /**
     * Rebuilds all four fragments in one transaction: it removes everything the manager holds,
     * adds each new fragment under its tag, hides it, then shows only the current one.
     */
    private fun initializeFragments() {
        val ft = supportFragmentManager.beginTransaction()
        // Remove existing fragments
        val existingFragments = supportFragmentManager.fragments.toList()
        for (fragment in existingFragments) {
            ft.remove(fragment)
        }
        mapFragment = HomeMapFragment()
        ft.add(R.id.home_fragment_container, mapFragment, Constants.MAP_FRAGMENT)
        ft.hide(mapFragment)

        activitiesFragment = ActivitiesFragment()
        ft.add(R.id.home_fragment_container, activitiesFragment, Constants.ACTIVITIES_FRAGMENT)
        ft.hide(activitiesFragment)

        blocksFragment = BlocksListFragment()
        ft.add(R.id.home_fragment_container, blocksFragment, Constants.BLOCKS_FRAGMENT)
        ft.hide(blocksFragment)

        samplesFragment = SamplesListFragment()
        ft.add(R.id.home_fragment_container, samplesFragment, Constants.SAMPLES_FRAGMENT)
        ft.hide(samplesFragment)

        // Must run after the four fields are assigned, because it reads them to choose the
        // fragment to show.
        setCurrentFragment()
        ft.show(currentFragment)
        ft.commit()
    }

    private fun restoreFragmentReferences() {
        mapFragment = supportFragmentManager.findFragmentByTag(Constants.MAP_FRAGMENT) as HomeMapFragment
        activitiesFragment = supportFragmentManager.findFragmentByTag(Constants.ACTIVITIES_FRAGMENT) as ActivitiesFragment
        blocksFragment = supportFragmentManager.findFragmentByTag(Constants.BLOCKS_FRAGMENT) as BlocksListFragment
        samplesFragment = supportFragmentManager.findFragmentByTag(Constants.SAMPLES_FRAGMENT) as SamplesListFragment
        setCurrentFragment()
    }

    private fun setCurrentFragment() {
        // Example: on a fresh start the tag is null, so the tag becomes MAP_FRAGMENT and the map
        // is shown.
        when (currentFragmentTag) {
            Constants.ACTIVITIES_FRAGMENT -> currentFragment = activitiesFragment
            Constants.BLOCKS_FRAGMENT -> currentFragment = blocksFragment
            Constants.SAMPLES_FRAGMENT -> currentFragment = samplesFragment
            else -> {
                // Default to map if tag is null or unknown
                currentFragmentTag = Constants.MAP_FRAGMENT
                currentFragment = mapFragment
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        Timber.i("$currentFragmentTag tab displayed")
        // Tapping the active tab again calls its onTabReselected instead of running a transaction.
        if (fragment == currentFragment) {
            // Re-selecting same tab
            when (fragment) {
                is HomeMapFragment -> fragment.onTabReselected()
                is ActivitiesFragment -> fragment.onTabReselected()
                is BlocksListFragment -> fragment.onTabReselected()
                is SamplesListFragment -> fragment.onTabReselected()
            }
        } else {
            // Hides the previous fragment and shows the new one, so each fragment keeps its state
            // across tab switches.
            val ft = supportFragmentManager.beginTransaction()
            ft.hide(currentFragment)
            ft.show(fragment)
            ft.commit()
            currentFragment = fragment
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshes analytics default parameters on every resume, so later events carry the
        // current farm's account details.
        val currentFarm = Utils.getActiveFarm(realm, dataStore.activeFarmId)
        val bundle = Bundle().apply {
            putString("account_id", currentFarm.id.toString())
            putString("account_name", currentFarm.name)
            putString("account_class", "farm")
            putString("account_type", currentFarm.accountType)
            putString("app_type", currentFarm.type)
        }
        mFirebaseAnalytics.setDefaultEventParameters(bundle)
        mFirebaseAnalytics.logEvent("home_view", bundle)
        // Runs the rebuild that updateHomeAfterSyncCompleted deferred because state had been
        // saved.
        if (pendingUiRefresh) {
            Timber.i("Reinitialising HomeActivity fragments after app minimised when sync completed.")
            initializeFragments()
            pendingUiRefresh = false
        }

        Timber.i("HomeActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.i("Calling onSavedInstanceState.")
        // Both values are read back in onCreate to choose between restoring and rebuilding the
        // fragments.
        outState.putString(Constants.ARG_CURRENT_FRAGMENT_TAG, currentFragmentTag)
        outState.putBoolean(Constants.ARG_IS_SYNCING, isSyncing)
        super.onSaveInstanceState(outState)
    }

    private fun onFarmLoaded(farm: Farm?) {
        // Default to "Samples" and "Blocks" if farm is unavailable
        val samplesTitle = if (farm != null) farm.sampleNamePlural else getString(R.string.samples)
        val blocksTitle = if (farm != null) farm.thingNamePlural else getString(R.string.blocks)

        binding.bottomNavigation.menu.findItem(R.id.blocks_nav_bar).title = blocksTitle
        binding.bottomNavigation.menu.findItem(R.id.samples_nav_bar).title = samplesTitle
    }

    // Check that the user has synced at least once - prevent any actions before that.
    fun hasBeenSyncedOrShowAlert(): Boolean {
        // Blocks an action only when no sync has ever finished and none is running. The dialog's
        // confirm button starts a sync and the method returns false, so the caller drops its
        // action. During a first sync it returns true.
        return if (dataStore.nullableLastUpdate == null && !isSyncing) {
            Utils.createSimpleDialog(
                this,
                getString(R.string.no_data_title),
                getString(R.string.no_data_message),
                getString(R.string.no_data_sync_now),
                getString(R.string.cancel_text)
            ) { dialog, _ ->
                syncClicked()
                dialog?.dismiss()
            }.show()
            Timber.i("Prompted the user to do a first sync")
            false
        } else {
            true
        }
    }

    fun writeTag() {
        if (hasBeenSyncedOrShowAlert()) {
            startActivity(Intent(this, WriteTagActivity::class.java))
        }
    }

    private fun syncClicked() {
        // isSyncing is set before the connectivity check and cleared again if there is no
        // connection, so a failed check leaves no flag raised.
        if (!isSyncing && !isCleaning) {
            isSyncing = true
            // Guard against network connection,
            // if it doesn't exist then notify the user.
            if (!Utils.deviceIsConnected(this)) {
                Utils.createErrorDialog(
                    this,
                    "",
                    getString(R.string.error_no_internet_connected)
                ).show()
                isSyncing = false
                return
            }
            isCleaning = false
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, "id-sync")
                putString(FirebaseAnalytics.Param.ITEM_NAME, "Sync")
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)

            // The loading dialog and wake lock come first, and the map's jobs and listeners are
            // cleaned up before the view model starts syncing with this date.
            val currentDate = Date()
            val message = getString(R.string.progress_dialog_syncing_message)
            showLoadingDialog(message)
            setWakeLock()
            mapFragment.cleanupJobsAndListeners()
            vm.beginSync(realm, currentDate)
        } else {
            Timber.i("Discarding additional sync click as already syncing or cleaning.")
        }
    }

    fun logout() {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, "id-logout")
            putString(FirebaseAnalytics.Param.ITEM_NAME, "Logout")
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
        // The last username is saved before the user is logged out, then the whole task is
        // replaced by the startup screen.
        Utils.saveLastUsername(realm, dataStore)
        Utils.logoutUser(realm, dataStore)
        showLogin()
    }

    fun cleanDatabase() {
        // isCleaning is raised before the confirmation dialog, so a sync cannot start while the
        // dialog is open; Cancel clears it again.
        if (!isSyncing && !isCleaning) {
            // Guard against network connection,
            // if it doesn't exist then notify the user.
            if (!Utils.deviceIsConnected(this)) {
                Utils.createErrorDialog(
                    this,
                    "",
                    getString(R.string.error_no_internet_connected)
                ).show()
                return
            }
            isCleaning = true
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, "id-clean-sync")
                putString(FirebaseAnalytics.Param.ITEM_NAME, "Clean sync")
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
            Utils.createDialog(
                this,
                "",
                getString(R.string.clean_database_warning),
                getString(R.string.cancel_text),
                getString(R.string.continue_text),
                { dialog, _ ->
                    isCleaning = false
                    dialog.dismiss()
                },
                { _, _ ->
                    val message = getString(R.string.progress_dialog_cleaning_message)
                    // Continue runs the clean, then onDatabaseCleaned starts a sync. isCleaning
                    // stays true, so onSyncCompleted later sends the user to the select farm
                    // screen.
                    showLoadingDialog(message)
                    setWakeLock()
                    mapFragment.cleanupJobsAndListeners()
                    vm.cleanDatabaseClicked(realm)
                    onDatabaseCleaned()
                }
            ).show()
        } else {
            Timber.i("Discarding additional clean database click as already cleaning or syncing.")
        }
    }

    private fun showLogin() {
        val intent = Intent(this, StartupTransitionActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK empties the back stack, and finishAffinity also closes this
            // activity's task.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        ActivityCompat.finishAffinity(this)
    }

    /**
     * Raises isSyncing for the sync that follows a clean, so another sync or clean request is
     * discarded while it runs.
     */
    private fun onDatabaseCleaned() {
        isSyncing = true
        val currentDate = Date()
        vm.beginSync(realm, currentDate)
    }

    private fun showLoadingDialog(title: String) {
        // Inflate custom layout
        val dialogView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)

        // The text passed in goes to the message view; the title view is only filled later by
        // updateLoadingDialogTitle.
        loadingDialogTitle = dialogView.findViewById(R.id.loadingTitle)
        loadingDialogMessage = dialogView.findViewById<TextView?>(R.id.loadingMessage)?.apply {
            text = title
        }
        loadingDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // The text views are cleared so that later progress updates do nothing once the dialog is
        // gone.
        loadingDialogTitle = null
        loadingDialogMessage = null
    }

    open fun updateLoadingDialogTitle(farmName: String, currentIndex: Int, totalFarms: Int) {
        // Example: farm "North", currentIndex 2, totalFarms 3 gives the formatted title with
        // "North", 2 and 3; with a single farm only "North" is shown.
        loadingDialogTitle?.visibility = View.VISIBLE
        loadingDialogTitle?.text =
            if (totalFarms > 1) {
                getString(
                    R.string.progress_dialog_farm_sync_title,
                    farmName,
                    currentIndex,
                    totalFarms
                )
            } else {
                farmName
            }
    }

    open fun updateLoadingDialog(code: String, farm: Farm, currentIndex: Int = 0, total: Int = 0) {
        // Maps a progress code to its message. Some messages use the farm's lowercased plural
        // names, and an unknown code gives an empty message.
        val baseMessage = when (code) {
            Constants.DIALOG_DOWNLOAD_ACTIVITY_TYPES ->
                getString(R.string.progress_dialog_download_activity_types)

            Constants.DIALOG_DOWNLOAD_ACTIVITY_TYPE_CATEGORIES ->
                getString(R.string.progress_dialog_download_activity_type_categories)

            Constants.DIALOG_DOWNLOAD_PROPERTY_TYPES ->
                getString(R.string.progress_dialog_download_property_types)

            Constants.DIALOG_DOWNLOAD_THINGS ->
                String.format(
                    Locale.getDefault(),
                    getString(R.string.progress_dialog_download_things),
                    farm.thingNamePlural.lowercase(Locale.getDefault()),
                    farm.sampleNamePlural.lowercase(Locale.getDefault())
                )

            Constants.DIALOG_DOWNLOAD_ACTIVITIES ->
                getString(R.string.progress_dialog_download_activities)

            Constants.DIALOG_DOWNLOAD_ACTIVITY_PHOTOS ->
                getString(R.string.progress_dialog_download_activity_photos)

            Constants.DIALOG_DOWNLOAD_FARMS ->
                getString(R.string.progress_dialog_download_farms)

            Constants.DIALOG_DOWNLOAD_ATTACHMENTS ->
                getString(R.string.progress_dialog_download_attachments)

            Constants.DIALOG_UPLOAD_SAMPLES ->
                String.format(
                    Locale.getDefault(),
                    getString(R.string.progress_dialog_upload_samples),
                    farm.sampleNamePlural.lowercase(Locale.getDefault())
                )

            Constants.DIALOG_UPLOAD_ACTIVITIES ->
                getString(R.string.progress_dialog_upload_activities)

            Constants.DIALOG_UPLOAD_ACTIVITY_PHOTOS ->
                getString(R.string.progress_dialog_upload_activity_photos)

            Constants.DIALOG_UPLOAD_BLOCKS ->
                String.format(
                    Locale.getDefault(),
                    getString(R.string.progress_dialog_upload_blocks),
                    farm.thingNamePlural.lowercase(Locale.getDefault())
                )

            Constants.DIALOG_UPLOAD_THING_DETAILS ->
                String.format(
                    Locale.getDefault(),
                    getString(R.string.progress_dialog_upload_thing_details),
                    farm.sampleNamePlural.lowercase(Locale.getDefault()),
                    farm.thingNamePlural.lowercase(Locale.getDefault())
                )

            Constants.DIALOG_UPDATE_ACTIVITIES ->
                getString(R.string.progress_dialog_update_activities)

            else ->
                ""
        }

        // Append progress if available
        val message = if (total > 0) "$baseMessage ($currentIndex/$total)" else baseMessage
        // Example: code DIALOG_UPLOAD_ACTIVITIES with currentIndex 4 and total 10 shows the upload
        // message followed by " (4/10)"; with total 0 no counter is added.
        loadingDialogMessage?.text = message
    }

    open fun endSync(syncTimestamp: Long, errors: List<String>) {
        // The wake lock is released on both the success and error paths.
        releaseWakeLock()
        if (errors.isEmpty()) {
            Timber.i("Sync successful")
            // syncTimestamp is in seconds. Example: 1000 becomes Date(1000 *
            // MILLISECONDS_IN_A_SECOND).
            val setTime = Date(syncTimestamp * Constants.MILLISECONDS_IN_A_SECOND)
            Timber.i("Setting last sync timestamp to %d (%s)", syncTimestamp, setTime)
            // The camera position is saved only when a previous sync exists, before the new
            // timestamp is stored.
            if (dataStore.nullableLastUpdate != null) {
                // User has done a successful sync before successfully syncing now.
                mapFragment.saveMapCameraPosition()
            }
            dataStore.setLastUpdate(syncTimestamp)
            onSyncCompleted(true)
        } else {
            // Only the first error is shown. onSyncCompleted(false) waits for the dialog's button,
            // so the loading dialog and flags stay in place until then.
            Timber.i("Sync unsuccessful: ${errors[0]}")
            val title = getString(R.string.sync_error_title)
            val listener = DialogInterface.OnClickListener { _, _ ->
                onSyncCompleted(false)
            }
            Utils.createInfoDialogWithListener(this, title, errors[0], listener).show()
        }
    }

    private fun onSyncCompleted(syncSuccessful: Boolean) {
        // Clearing isSyncing here lets new sync or clean requests through once the completion path
        // has run.
        isSyncing = false
        // A sync that followed a clean always ends on the select farm screen, replacing this task.
        if (isCleaning) {
            isCleaning = false
            Timber.i("Showing select farm screen after cleaning database")
            startActivity(Intent(this, SelectFarmActivity::class.java))
            ActivityCompat.finishAffinity(this)
        } else {
            val activeFarmId = dataStore.activeFarmId
            // The active farm is looked up in Realm after sync; if it no longer exists, the active
            // farm is reset instead of refreshing the home screen.
            if (realm.where(Farm::class.java).equalTo("id", activeFarmId)
                    .findFirst() == null) {
                // Either the user's access has been revoked from the active farm
                // Or the farm has been deactivated,
                Timber.i(
                    "Resetting active farm because farm with id=%d has been deactivated or user no longer has access.",
                    activeFarmId
                )
                resetActiveFarm(syncSuccessful)
            } else {
                updateHomeAfterSyncCompleted(syncSuccessful)
            }
        }
    }

    /**
     * The stored active farm id is cleared first. With exactly one farm left, that farm becomes
     * active and its saved camera position is cleared; with zero or several farms, the user goes
     * to the select farm screen with ARG_FARM_RESET set.
     */
    private fun resetActiveFarm(syncSuccessful: Boolean) {
        dataStore.deleteActiveFarmId()
        val farms = vm.getFarms(realm)

        if (farms.size == 1) { // Reset active account to the only remaining farm.
            val activeFarm = farms[0]
            Timber.i("Redirecting to only remaining account farm: ${activeFarm.name}")
            dataStore.activeFarmId = activeFarm.id
            vm.mapCameraPosition = null
            // The message names the farm that was chosen automatically, so the user sees why the
            // home screen changed.
            val message = String.format(getString(R.string.single_active_farm_reset_info), activeFarm.name)
            Utils.createErrorDialog(this, "", message).show()
            updateHomeAfterSyncCompleted(syncSuccessful)
        } else {
            Timber.i("Redirecting to select farm screen after active farm reset")
            val selectFarmIntent = Intent(this, SelectFarmActivity::class.java).apply {
                putExtra(Constants.ARG_FARM_RESET, true)
            }
            startActivity(selectFarmIntent)
            ActivityCompat.finishAffinity(this)
        }
    }

    @Suppress("SameParameterValue")
    private fun updateHomeAfterSyncCompleted(syncSuccessful: Boolean) {
        Timber.i("Updating home screen after sync completed")
        val currentRealm = realm
        // Reloads the active farm, since sync may have changed its names or data.
        vm.farm = Utils.getActiveFarm(currentRealm, dataStore.activeFarmId)
        onFarmLoaded(vm.farm)
        // A fragment transaction committed after state is saved throws IllegalStateException, so
        // the rebuild waits for onResume.
        if (supportFragmentManager.isStateSaved) {
            Timber.i("Setting pendingUiRefresh flag to reinitialise HomeActivity fragments when app is opened again.")
            pendingUiRefresh = true
        } else {
            Timber.i("Reinitialising HomeActivity fragments after sync completed")
            initializeFragments()
        }
        vm.cleanDatastoreExpandedCategories(currentRealm)
        dismissLoadingDialog()
        // The success snackbar is shown only for a successful sync; a failed one has already shown
        // its error dialog.
        if (syncSuccessful) {
            Utils.showSuccessSnackbar(
                this,
                binding.coordinatorLayout,
                getString(R.string.sync_done),
                binding.bottomNavigation
            )
        }
    }

    /**
     * When the dialog is confirmed, farm data is deleted first and then logout returns the user to
     * the startup screen.
     */
    open fun onNoActiveFarmsCleanDatabase(realm: Realm) {
        Utils.createInfoDialogWithListener(
            this,
            "",
            getString(R.string.dialog_logout_user_with_inactive_accounts)
        ) { dialog: DialogInterface, _: Int ->
            Utils.deleteFarmsData(this, realm, dataStore)
            dialog.dismiss()
            logout()
        }.show()
    }

    fun showBeginSyncErrorDialogue(message: String) {
        // Resets both flags, the dialog and the wake lock, so a sync that could not begin leaves
        // nothing blocking the next attempt.
        isSyncing = false
        isCleaning = false
        dismissLoadingDialog()
        releaseWakeLock()
        Timber.w("User shown dialogue %s for %s", getString(R.string.sync_error_title), message)
        Utils.createErrorDialog(
            this,
            getString(R.string.sync_error_title),
            message
        ).show()
    }

    private fun setWakeLock() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen is off. The 60-minute timeout
        // frees it even if release is never called.
        val wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "HomeActivity::syncWakeLock"
        )
        Timber.i("Starting sync wake lock.")
        wakeLock.acquire(60 * 60 * 1000L /*60 minutes*/)
        syncWakeLock = wakeLock

        // Screen stays on for sync length
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * A lock that has already timed out is no longer held, and releasing it would throw; the
     * isHeld check avoids that. The keep-screen-on flag is cleared in either case.
     */
    private fun releaseWakeLock() {
        syncWakeLock?.let {
            if (it.isHeld) {
                Timber.i("Releasing sync WakeLock.")
                it.release()
            } else {
                Timber.w("WakeLock already released, skipping release.")
            }
        }
        // Screen is allowed to dim / sleep
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
