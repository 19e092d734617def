/*
 * Puts a String under lastUsernameKey in the caller's MutablePreferences, so it joins the caller's
 * other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setLastUsernameEdit(preferences: MutablePreferences, value: String) {
    preferences[lastUsernameKey] = value
}
