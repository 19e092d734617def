/*
 * Puts a Boolean under mapShowBlocksKey in the caller's MutablePreferences, so it joins the
 * caller's other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setMapShowBlocksEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[mapShowBlocksKey] = value
}
