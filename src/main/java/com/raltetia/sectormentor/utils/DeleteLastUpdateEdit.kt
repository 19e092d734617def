/*
 * Removes the last update entry from the given mutable preferences; a missing entry is ignored.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun DataStoreManager.deleteLastUpdateEdit(preferences: MutablePreferences) {
    preferences.remove(lastUpdateKey)
}
