/*
 * Puts a Boolean under showHelpGuideKey in the caller's MutablePreferences, so it joins the
 * caller's other edits.
 */
package com.raltetia.sectormentor.utils

import androidx.datastore.preferences.core.MutablePreferences

suspend fun DataStoreManager.setShowHelpGuideEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[showHelpGuideKey] = value
}
