/*
 * Puts a Boolean under optimisePhotosKey in the caller's MutablePreferences, so it joins the
 * caller's other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setOptimisePhotosEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[optimisePhotosKey] = value
}
