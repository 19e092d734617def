/*
 * Runs the login flow. It shows a loading dialog, authenticates, stores the returned user in
 * Realm, then downloads the account's farms and reconciles them with local data. It picks one of
 * three cases from the last stored username and the local farms: switching from another user, the
 * first login on the device, or the same user returning. When switching, pending uploads from the
 * previous user hand the choice to the activity's unsynced-data dialog. Otherwise the old farms
 * are deleted, local settings are reset and the new farms are saved. saveFarms closes every path
 * that completes the login, and error paths dismiss the dialog and show the error. Both interactor
 * and listener must be assigned before login is called.
 */
package com.raltetia.sectormentor.ui.login

import android.content.Context
import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import timber.log.Timber

// ViewModel for Login Activity
class LoginViewModel: ViewModel() {

    // Callback for authentication results
    interface AuthenticateResultListener {
        fun onSuccess(username: String?, user: User)
        fun onError(errorCode: Int)
        fun onFailure(exception: Throwable)
    }

    // Callback for API call results
    interface OnCallResult<in T> {
        /**
         * The type parameter is not used here. The result is always a nullable list of nullable
         * Farm.
         */
        fun onSuccess(result: List<Farm?>?)
        fun onError(errorCode: Int)
        fun onFailure(exception: Throwable)
    }

    /**
     * If this lateinit property is read before it is assigned, it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interactor: LoginInteractor
    lateinit var listener: LoginActivity

    // Initiates login process
    fun login(context: Context, realm: Realm, username: String?, password: String?) {

        // Display progress bar
        listener.showLoadingDialog()

        // Check username/password with remote server
        interactor.authenticate(context, username, password, object : AuthenticateResultListener {

            // Success
            override fun onSuccess(username: String?, user: User) {
                // The typed username is stored on the user so later logins can compare against it.
                user.username = username
                realm.executeTransaction {
                    it.insertOrUpdate(user)
                }
                // Runs after the transaction commits, because getFarms builds its header from the
                // stored User.
                checkLoggingWithSameUsername(context, realm, user)
            }

            // Error
            override fun onError(errorCode: Int) {
                listener.dismissLoadingDialog()
                listener.showError(errorCode)
            }

            // Failure
            override fun onFailure(exception: Throwable) {
                listener.dismissLoadingDialog()
                listener.showError(exception)
            }
        })
    }

    // Checks last username with one entered
    private fun checkLoggingWithSameUsername(context: Context, realm: Realm, user: User) {
        interactor.getFarms(context, realm, object : OnCallResult<List<Farm>?> {

            // Success. Sync farms with local db
            override fun onSuccess(result: List<Farm?>?) {
                if (result == null) return

                // If no farms, then user shouldn't be logged in. Show error.
                if (result.isEmpty()) {
                    Timber.i("User %s is trying to log in but has no farms", user.username)
                    listener.dismissLoadingDialog()
                    // An account with no farms is logged straight back out before the error dialog
                    // is shown.
                    Utils.logoutUser(realm, listener.dataStore)
                    val errorDialog = Utils.createErrorDialog(context, context.getString(R.string.login_error_title), context.getString(R.string.no_accounts_msg))
                    errorDialog.show()
                    return
                }

                // Null entries in the list yield null ids.
                val farmIds = Array(result.size) { result[it]?.id }
                // These are local farms whose id is not in the account's list, whether they belong
                // to another user or were removed from this account.
                val farmsFromOtherAccounts: List<Farm> = realm.where(Farm::class.java).not().`in`("id", farmIds).findAll()
                val totalFarms: List<Farm> = realm.where(Farm::class.java).findAll()
                // saveFarms deletes this value on every save.
                val lastUsername = listener.dataStore.nullableLastUsername

                when {
                    // Check the case where there is previous user info stored from a different user.
                    lastUsername != null && user.username != lastUsername -> {

                        Timber.i("Switching from user=%s to user=%s", lastUsername, user.username)

                        val farmsFromOtherAccountsIds = Array(farmsFromOtherAccounts.size) { farmsFromOtherAccounts[it].id }
                        val notUploadedItems = Utils.getNumItemsPendingUploadForGroupOfFarms(realm, farmsFromOtherAccountsIds)

                        // Saving is deferred. The activity's dialog receives both farm lists so it
                        // can decide what to do.
                        if (notUploadedItems > 0) {
                            Timber.i("Unsynced data for user=%s so showing alert to user.", lastUsername)
                            listener.showUnsyncedDataDialog(notUploadedItems, lastUsername, result, farmsFromOtherAccounts)

                        } else {
                            Timber.i("No unsynced data from user=%s so deleting other account farms from db.", lastUsername)
                            resetAppForNewUser(realm, farmsFromOtherAccounts)
                            saveFarms(realm, result)
                        }
                    }
                    // First login for any user on this device.
                    lastUsername == null && totalFarms.isEmpty() -> {
                        Timber.i("First login for any user on this device. Username: %s", user.username)
                        resetAppForNewUser(realm, null)
                        saveFarms(realm, result)
                    }
                    // Otherwise, logging back in for the same user. Save farms (there may be new ones).
                    else -> {

                        Timber.i("User %s from previous session is logging back in.", user.username)
                        // Delete local data of farms no longer in the account, unless they have pending uploads.
                        for (farm in farmsFromOtherAccounts) {
                            // Counted per farm, so only farms with nothing pending upload are
                            // deleted. Farms with pending uploads keep their data.
                            val notUploadedItemsFromFarm = Utils.getNumItemsPendingUploadForGroupOfFarms(realm, arrayOf(farm.id))
                            if (notUploadedItemsFromFarm == 0L) {
                                Utils.deleteFarmData(realm, farm)
                            }
                        }

                        // Clear the last update when the account has farms not yet stored locally.
                        val totalFarmIds = Array(totalFarms.size) { totalFarms[it].id }
                        // For example, local ids [1,2] and account ids [1,2,3] fail containsAll,
                        // so the last-update value is deleted.
                        if (!totalFarmIds.toList().containsAll(farmIds.toList())) {
                            listener.dataStore.deleteLastUpdate()
                        }
                        saveFarms(realm, result)
                    }
                }
            }

            // Error
            override fun onError(errorCode: Int) {
                listener.dismissLoadingDialog()
                listener.showError(errorCode)
            }

            // Failure
            override fun onFailure(exception: Throwable) {
                listener.dismissLoadingDialog()
                listener.showError(exception)
            }
        })
    }

    // Prepares app for new user by clearing away data from other user accounts
    fun resetAppForNewUser(realm: Realm, otherAccountFarms: List<Farm?>?) {
        // Clears the stored settings tied to the previous session and turns the help guide back
        // on.
        listener.dataStore.deleteLastUpdate()
        listener.dataStore.deleteExpandedSamples()
        listener.dataStore.deleteExpandedBlocks()
        listener.dataStore.deleteActiveFarmId()
        listener.dataStore.deleteMapShowMarkers()
        listener.dataStore.deleteMapShowBlocks()
        listener.dataStore.showHelpGuide = true

        // A null list, as on first login, skips deletion. Entries must not be null, or the `!!`
        // throws.
        otherAccountFarms?.forEach {
            Utils.deleteFarmData(realm, it!!)
        }
    }

    // Saves farm data in local db
    fun saveFarms(realm: Realm, userFarms: List<Farm?>?) {
        listener.dataStore.deleteLastUsername()
        realm.executeTransaction { realmTransaction ->

            userFarms?.forEach {
                // The farm is looked up locally so its lastSyncDate carries over to the downloaded
                // copy. Without this, insertOrUpdate would overwrite it with the server's value.
                val farm = realm.where(Farm::class.java).equalTo("id", it?.id).findFirst()
                if (farm != null && it != null) {
                    it.lastSyncDate = farm.lastSyncDate
                }
                if (it != null) {
                    realmTransaction.insertOrUpdate(it)
                }
            }
        }

        // executeTransaction runs synchronously, so the farms are already stored when success is
        // reported.
        listener.dismissLoadingDialog()
        listener.onLoginSuccess()
    }
}
