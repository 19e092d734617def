/*
 * Removes the expanded blocks entry from the given mutable preferences; a missing entry is
 * ignored.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun DataStoreManager.deleteExpandedBlocksEdit(preferences: MutablePreferences) {
    preferences.remove(expandedBlocksKey)
}
