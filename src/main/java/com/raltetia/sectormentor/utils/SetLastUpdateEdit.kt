/*
 * Puts a Long under lastUpdateKey in the caller's MutablePreferences, so the write is kept only
 * when the caller's edit commits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setLastUpdateEdit(preferences: MutablePreferences, value: Long) {
    preferences[lastUpdateKey] = value
}
