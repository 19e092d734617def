/*
 * Puts a String under serverUrlKey in the caller's MutablePreferences, so it joins the caller's
 * other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setServerUrlEdit(preferences: MutablePreferences, value: String) {
    preferences[serverUrlKey] = value
}
