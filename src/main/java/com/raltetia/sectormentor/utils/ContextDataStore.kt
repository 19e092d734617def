/*
 * Gives every Context one shared preferences DataStore. The getter resolves the file through the
 * application context and returns the cached store for that path, creating it under a lock on
 * first use.
 */
package com.raltetia.sectormentor.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * Name of the preferences file, kept under files/datastore/settings.preferences_pb. Renaming it
 * orphans every stored setting.
 */
private const val DATA_STORE_NAME = "settings"

/**
 * One DataStore per preferences file. DataStore allows only one active instance per file, so the
 * instance is created once and shared by every DataStoreManager. The map is keyed by the file's
 * path rather than held in a single field, so an application with another files directory (a new
 * test environment) gets its own store instead of the first one's cached values.
 */
private val dataStores = HashMap<String, DataStore<Preferences>>()

/**
 * The app's preference DataStore, read and written by DataStoreManager. Behaves as the
 * preferencesDataStore delegate with the same name: same file, one instance per file.
 */
val Context.dataStore: DataStore<Preferences>
    get() {
        val file = applicationContext.preferencesDataStoreFile(DATA_STORE_NAME)
        // The lock makes the check and the creation one step, so two threads asking at once still
        // get a single instance for the file.
        return synchronized(dataStores) {
            dataStores.getOrPut(file.absolutePath) {
                // produceFile returns the file already resolved above, so the store does not hold
                // on to the Context that first asked for it.
                PreferenceDataStoreFactory.create(produceFile = { file })
            }
        }
    }
