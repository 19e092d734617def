/*
 * Stores the given string set under the expanded blocks key, replacing the whole earlier set; an
 * empty set is kept as an empty entry rather than removed.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun DataStoreManager.setExpandedBlocksEdit(preferences: MutablePreferences, value: Set<String>) {
    preferences[expandedBlocksKey] = value
}
