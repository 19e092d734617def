/*
 * Puts a Boolean under mapShowMarkersKey in the caller's MutablePreferences, so it joins the
 * caller's other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setMapShowMarkersEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[mapShowMarkersKey] = value
}
