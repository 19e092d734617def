/*
 * Creates the Retrofit API used for every server call. get reads the server URL from
 * DataStoreManager, normalises it to end in one slash, and builds a fresh OkHttpClient whose
 * interceptor adds the stored User's token to each request. Responses and request bodies go
 * through one shared Gson that honours ExcludeFromJsonSerialisation, and callbacks are delivered
 * on the main thread. Nothing is cached between get calls.
 */
package com.raltetia.sectormentor.network

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.raltetia.sectormentor.SectormentorApp
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Builds the API for the server chosen in Settings (the stored server URL, e.g.
 * "https://app.example"). Each get() reads the URL again, so a new RestClient after a server
 * change talks to the new server.
 */
class RestClient(private val context: Context) {

    /**
     * Builds a new OkHttpClient, with its own connection pool, on every call. Holding one API for
     * a batch of calls reuses connections that separate get calls would not.
     */
    fun get(): API {
        val serverUrl = DataStoreManager(context).getServerUrl(SectormentorApp.SERVER_PRODUCTION)
        // Retrofit resolves the API's relative paths against a base URL ending in "/".
        val baseUrl = serverUrl.trimEnd('/') + "/"

        // Added as an application interceptor, so it runs once per call, and the token is read
        // when each request is sent rather than when get was called.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthorizationInterceptor())
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // Callbacks update Realm and the screens, so they run on the main thread. Retrofit
            // picks this executor by itself only when it detects the Dalvik VM.
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(API::class.java)
    }

    /**
     * Adds "Authorization: <token type> <access token>" from the stored User when one is logged
     * in; without a User (the login call itself) the request goes out unchanged. The User is read
     * when each request is sent, on OkHttp's thread, with that thread's own Realm instance.
     */
    private class AuthorizationInterceptor : Interceptor {
        /**
         * The header is looked up per request, so logging in or out takes effect on the next call
         * without building a new client.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val header = readAuthorizationHeader()
            val request = if (header != null) {
                chain.request().newBuilder().header("Authorization", header).build()
            } else {
                chain.request()
            }
            return chain.proceed(request)
        }

        private fun readAuthorizationHeader(): String? {
            // Each lookup opens and closes its own instance; the finally block also runs on the
            // early returns below.
            val realm = Realm.getDefaultInstance()
            try {
                // Only the first stored User is used. When none is stored, nobody is logged in.
                val user = realm.where(User::class.java).findFirst() ?: return null
                val tokenType = user.tokenType
                val accessToken = user.accessToken
                if (tokenType.isNullOrEmpty() || accessToken.isNullOrEmpty()) {
                    Timber.w("Stored user %s has no token", user.username)
                    return null
                }
                // For example, tokenType "Bearer" and accessToken "abc" give "Bearer abc".
                return "$tokenType $accessToken"
            } finally {
                realm.close()
            }
        }
    }

    companion object {
        /**
         * Limit for opening the connection, separate from the longer read and write limits.
         */
        private const val CONNECT_TIMEOUT_SECONDS = 30L

        // Photo uploads on a slow field connection need more than OkHttp's default 10 s.
        private const val READ_WRITE_TIMEOUT_SECONDS = 120L

        /**
         * Gson for requests and responses: field names from @SerializedName, fields marked
         * @ExcludeFromJsonSerialisation left out of request bodies (they are still read from
         * responses), and no fields of Realm's own classes in either direction.
         */
        val gson: Gson = GsonBuilder()
            .addSerializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean =
                    f.getAnnotation(ExcludeFromJsonSerialisation::class.java) != null

                // No whole type is excluded; only fields are filtered.
                override fun shouldSkipClass(clazz: Class<*>): Boolean = false
            })
            .setExclusionStrategies(object : ExclusionStrategy {
                // The test is on the class that declares each field. A model's own fields are kept
                // even when the object is a Realm proxy from an io.realm package, while fields
                // declared by that proxy or by Realm's base classes are dropped.
                override fun shouldSkipField(f: FieldAttributes): Boolean =
                    f.declaringClass.name.startsWith("io.realm.")

                // As above, only fields are filtered, never whole types.
                override fun shouldSkipClass(clazz: Class<*>): Boolean = false
            })
            .create()
    }
}
