/*
 * Logs a user in against the remote server and downloads the farms of their account, turning each
 * asynchronous Retrofit result into one of three callbacks. A response with a success code goes to
 * onSuccess with its body. Any other code goes to onError with the HTTP code, after the error body
 * has been logged. A call that gets no response goes to onFailure with the throwable. getFarms
 * reads a User from Realm to build the header, so authentication must have stored one first.
 */
package com.raltetia.sectormentor.ui.login

import android.content.Context
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.network.API
import com.raltetia.sectormentor.network.RestClient
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

class LoginInteractor {

    // API header for authenticated requests
    private var header: String? = null

    // Authenticates the user against the remote server
    fun authenticate(context: Context, username: String?, password: String?,
                     listener: LoginViewModel.AuthenticateResultListener) {
        // Uses the OAuth password grant, which exchanges the username and password for a token
        // that is returned as a User.
        RestClient(context).get().authenticate(username, password,
                "YOUR_OAUTH_CLIENT_ID", "YOUR_OAUTH_CLIENT_SECRET", "password").enqueue(object: Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {

                if (response.isSuccessful) {

                    // Login successful
                    Timber.i("Authenticated successfully")
                    // A successful response is assumed to carry a User body. The username is
                    // passed as typed, alongside that body.
                    listener.onSuccess(username, response.body()!!)

                } else {

                    // Error logging in
                    try {
                        // Reading the error body can throw IOException. It is caught below, so
                        // onError is still called.
                        val errorMsg = response.errorBody()!!.string()
                        when (response.code()) {
                            // A 400 is treated as wrong credentials and logged only at info level.
                            // Every other code is logged as an error.
                            HttpURLConnection.HTTP_BAD_REQUEST -> Timber.i("Login error. Invalid credentials given. Response: %s", errorMsg)
                            else -> Timber.e("Login ERROR CODE: %s response: %s", response.code(), errorMsg)
                        }
                    } catch (e: IOException) {
                        Timber.e("Login ERROR CODE: %s unable to parse response", response.code())
                    }
                    // Reached whether or not the error body could be read.
                    listener.onError(response.code())
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                // Transport problems, such as no connection or a timeout, arrive here instead of
                // in onResponse.
                Utils.logOnApiCallFailure(t)
                listener.onFailure(t)
            }

        })
    }

    // Builds the header to be used for authenticated API calls
    private fun generateHeader(realm: Realm): String {
        // Requires at least one User in Realm, and uses the first one found. If none is stored,
        // the `!!` throws.
        val user = realm.where(User::class.java).findFirst()!!
        // For example, tokenType "Bearer" and accessToken "abc" produce "Bearer abc".
        return String.format(Locale.getDefault(), "%s %s", user.tokenType, user.accessToken)
    }

    // Downloads a list of the client's farms from the remote server
    fun getFarms(context: Context, realm: Realm, onCallResult: LoginViewModel.OnCallResult<List<Farm>>) {
        val api: API = RestClient(context).get()
        // Built only on the first call and then reused by this instance.
        if (header == null) header = generateHeader(realm)
        api.getFarms(Constants.SECTORMENTOR).enqueue(object : Callback<List<Farm>> {
            override fun onResponse(call: Call<List<Farm>>, response: Response<List<Farm>>) {
                if (response.isSuccessful) {
                    // The body can be null here, and it is passed on unchanged.
                    onCallResult.onSuccess(response.body())
                } else {
                    try {
                        val errorMsg = response.errorBody()!!.string()
                        Timber.e("Download Farms ERROR CODE: %s response: %s", response.code(), errorMsg)
                    } catch (e: IOException) {
                        Timber.e("Download Farms ERROR CODE: %s unable to parse response", response.code())
                    }
                    onCallResult.onError(response.code())
                }
            }
            override fun onFailure(call: Call<List<Farm>>, t: Throwable) {
                Utils.logOnApiCallFailure(t)
                onCallResult.onFailure(t)
            }
        })
    }
}
