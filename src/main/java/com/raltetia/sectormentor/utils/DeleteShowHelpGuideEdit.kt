/*
 * Removes the show help guide entry from the given mutable preferences; a missing entry is
 * ignored.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun DataStoreManager.deleteShowHelpGuideEdit(preferences: MutablePreferences) {
    preferences.remove(showHelpGuideKey)
}
