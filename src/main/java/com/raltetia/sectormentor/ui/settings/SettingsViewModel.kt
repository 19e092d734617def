/*
 * Clears local state tied to a server: all Realm objects in one transaction, then the stored
 * last-update, active farm, expanded blocks and expanded samples.
 */
package com.raltetia.sectormentor.ui.settings

import androidx.lifecycle.ViewModel
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm

class SettingsViewModel : ViewModel() {

    fun wipeDatabase(realm: Realm, dataStore: DataStoreManager) {
        realm.executeTransaction { it.deleteAll() }
        dataStore.deleteLastUpdate()
        dataStore.deleteActiveFarmId()
        dataStore.deleteExpandedBlocks()
        dataStore.deleteExpandedSamples()
    }
}
