/*
 * Stores the given Int under the active farm id key, replacing any earlier value.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun DataStoreManager.setActiveFarmIdEdit(preferences: MutablePreferences, value: Int) {
    preferences[activeFarmIdKey] = value
}
