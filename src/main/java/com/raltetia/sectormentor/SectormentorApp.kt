/*
 * Sets up process-wide services when the application starts: the default Realm configuration with
 * its schema version and migration, Hawk storage, a stored server URL, and logging through
 * Crashlytics. The order of these steps matters in one visible way. No Timber tree is planted
 * until configLogging runs, so the Realm schema version line logged in initRealm never reaches
 * Crashlytics.
 */
package com.raltetia.sectormentor

import android.app.Application

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.hawk.Hawk
import com.raltetia.sectormentor.model.realm.RealmMigrations
import com.raltetia.sectormentor.utils.DataStoreManager

import io.realm.Realm
import io.realm.RealmConfiguration

import timber.log.Timber

class SectormentorApp : Application() {

    override fun onCreate() {
        super.onCreate()
        initRealm()
        initHawk()
        initServerURL()
        configLogging()
    }

    private fun initServerURL() {
        val dataStore = DataStoreManager(this)
        // Production is written only when no URL is stored yet, so a server chosen earlier is kept
        // across restarts.
        if (dataStore.nullableServerUrl == null) {
            dataStore.setServerUrl(SERVER_PRODUCTION)
        }
    }

    private fun initHawk() {
        Hawk.init(this).build()
    }

    private fun initRealm() {
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .allowWritesOnUiThread(true)
            .schemaVersion(RealmMigrations.SCHEMA_VERSION)
            .migration(RealmMigrations(this))
            .build()

        Timber.i("Realm schema version: %s", config.schemaVersion)
        Realm.setDefaultConfiguration(config)
    }

    private fun configLogging() {
        Timber.plant(CrashlyticsTree())
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    companion object {
        const val SERVER_PRODUCTION = "https://prod.server.example"
        const val SERVER_TEST = "https://test.server.example"
        const val SERVER_DEVELOP = "https://develop.server.example"
    }
}
