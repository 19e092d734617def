/*
 * Stores app settings as typed keys in the Preferences DataStore reached through
 * `context.dataStore`, and wraps each key in plain blocking calls. On construction it copies any
 * value still held in Hawk under an older key into DataStore, then deletes that Hawk entry. Every
 * setter, getter and delete runs a suspend DataStore call inside `runBlocking`, so it returns only
 * after the write or read has finished. Reads take the first emission of the data flow, which is
 * the current snapshot. The properties at the end forward to the same functions, so both forms
 * share one stored value per key.
 */
package com.raltetia.sectormentor.utils

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Each new instance repeats the migration, but after a successful copy the Hawk key is gone and
 * that step does nothing. Hawk must already be initialised when this is constructed, because
 * `init` calls it.
 */
class DataStoreManager(private val context: Context) {

    /**
     * These strings are the names stored on disk; renaming one leaves the old value unread and the
     * getter falls back to its default or null.
     */
    internal val activeFarmIdKey = intPreferencesKey("dataStoreActiveFarmId")
    internal val serverUrlKey = stringPreferencesKey("dataStoreServerUrl")
    internal val optimisePhotosKey = booleanPreferencesKey("dataStoreOptimisePhotos")
    internal val lastUpdateKey = longPreferencesKey("dataStoreLastUpdate")

    /**
     * The set keys store a whole `Set<String>` as a single value.
     */
    internal val expandedBlocksKey = stringSetPreferencesKey("dataStoreExpandedBlocks")
    internal val expandedSamplesKey = stringSetPreferencesKey("dataStoreExpandedSamples")
    internal val lastUsernameKey = stringPreferencesKey("dataStoreLastUsername")
    internal val mapShowMarkersKey = booleanPreferencesKey("dataStoreMapShowMarkers")
    internal val mapShowBlocksKey = booleanPreferencesKey("dataStoreMapShowBlocks")
    internal val showHelpGuideKey = booleanPreferencesKey("dataStoreShowHelpGuide")

    /**
     * Kotlin runs initialisers in source order, so the key properties above exist before these
     * setter calls use them; moving this block above the keys would run the setters with null
     * keys.
     */
    init {
        // Migrate from Hawk to DataStore
        if (Hawk.contains("hawkActiveFarmId")) {
            // If Hawk holds null for the key, `let` is skipped and the entry is not deleted, so
            // this check runs again on every construction. The delete comes only after the
            // DataStore write returns, so if the write throws, the Hawk value stays in place.
            Hawk.get<Int?>("hawkActiveFarmId")?.let {
                setActiveFarmId(it)
                Hawk.delete("hawkActiveFarmId")
            }
        }
        if (Hawk.contains("hawkServerUrl")) {
            Hawk.get<String?>("hawkServerUrl")?.let {
                setServerUrl(it)
                Hawk.delete("hawkServerUrl")
            }
        }
        if (Hawk.contains("hawkSettingOptimisePhoto")) {
            Hawk.get<Boolean?>("hawkSettingOptimisePhoto")?.let {
                setOptimisePhotos(it)
                Hawk.delete("hawkSettingOptimisePhoto")
            }
        }
        if (Hawk.contains("hawkLastUpdate")) {
            Hawk.get<Long?>("hawkLastUpdate")?.let {
                setLastUpdate(it)
                Hawk.delete("hawkLastUpdate")
            }
        }
        // This Hawk key name differs from the DataStore name, yet its value goes to
        // `expandedBlocksKey`.
        if (Hawk.contains("hawkExpandedTHING")) {
            Hawk.get<Set<String>?>("hawkExpandedTHING")?.let {
                setExpandedBlocks(it)
                Hawk.delete("hawkExpandedTHING")
            }
        }
        if (Hawk.contains("hawkExpandedSAMPLE")) {
            Hawk.get<Set<String>?>("hawkExpandedSAMPLE")?.let {
                setExpandedSamples(it)
                Hawk.delete("hawkExpandedSAMPLE")
            }
        }
        if (Hawk.contains("hawkLastUsername")) {
            Hawk.get<String?>("hawkLastUsername")?.let {
                setLastUsername(it)
                Hawk.delete("hawkLastUsername")
            }
        }
        if (Hawk.contains("hawkMapShowMarkers")) {
            Hawk.get<Boolean?>("hawkMapShowMarkers")?.let {
                setMapShowMarkers(it)
                Hawk.delete("hawkMapShowMarkers")
            }
        }
        if (Hawk.contains("hawkMapShowBlocks")) {
            Hawk.get<Boolean?>("hawkMapShowBlocks")?.let {
                setMapShowBlocks(it)
                Hawk.delete("hawkMapShowBlocks")
            }
        }
        if (Hawk.contains("hawkShowHelpGuide")) {
            Hawk.get<Boolean?>("hawkShowHelpGuide")?.let {
                setShowHelpGuide(it)
                Hawk.delete("hawkShowHelpGuide")
            }
        }
    }

    // ACTIVE FARM ID
    fun setActiveFarmId(value: Int) {
        // `edit` suspends until the change is written, and `runBlocking` holds the calling thread
        // for that whole time.
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[activeFarmIdKey] = value
            }
        }
    }

    fun getActiveFarmId(): Int {
        return runBlocking {
            // The cast fails and throws when no id is stored, such as on first run or after
            // `deleteActiveFarmId`. Use `getNullableActiveFarmId` where absence is possible.
            context.dataStore.data.first()[activeFarmIdKey] as Int
        }
    }

    fun getNullableActiveFarmId(): Int? {
        return runBlocking {
            context.dataStore.data.first()[activeFarmIdKey]
        }
    }

    /**
     * After this call `getActiveFarmId` throws, while the nullable form returns null.
     */
    fun deleteActiveFarmId() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(activeFarmIdKey)
            }
        }
    }

    // SERVER URL
    fun setServerUrl(value: String) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[serverUrlKey] = value
            }
        }
    }

    /**
     * The fallback is not written back. With nothing stored, `getServerUrl("a")` returns "a" and a
     * later `getNullableServerUrl()` still returns null.
     */
    fun getServerUrl(defaultValue: String): String {
        return runBlocking {
            context.dataStore.data.first()[serverUrlKey] ?: defaultValue
        }
    }

    fun getNullableServerUrl(): String? {
        return runBlocking {
            context.dataStore.data.first()[serverUrlKey]
        }
    }

    // OPTIMISE PHOTOS
    fun setOptimisePhotos(value: Boolean) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[optimisePhotosKey] = value
            }
        }
    }

    /**
     * A missing value reads as false.
     */
    fun getOptimisePhotos(): Boolean {
        return runBlocking {
            context.dataStore.data.first()[optimisePhotosKey] ?: false
        }
    }

    // LAST UPDATE
    fun setLastUpdate(value: Long) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[lastUpdateKey] = value
            }
        }
    }

    /**
     * Only a nullable read exists here; null means the value was never set or was deleted.
     */
    fun getNullableLastUpdate(): Long? {
        return runBlocking {
            context.dataStore.data.first()[lastUpdateKey]
        }
    }

    fun deleteLastUpdate() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(lastUpdateKey)
            }
        }
    }

    // EXPANDED BLOCKS
    fun setExpandedBlocks(value: Set<String>) {
        // This replaces the stored set as a whole. Adding one item takes a read and then this
        // write, in two separate blocking calls, and nothing joins them into one transaction.
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[expandedBlocksKey] = value
            }
        }
    }

    fun getExpandedBlocks(): Set<String> {
        return runBlocking {
            // A missing key reads as an empty set, so callers cannot tell "never saved" from
            // "saved empty".
            context.dataStore.data.first()[expandedBlocksKey] ?: emptySet()
        }
    }

    fun deleteExpandedBlocks() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(expandedBlocksKey)
            }
        }
    }

    // EXPANDED SAMPLES
    fun setExpandedSamples(value: Set<String>) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[expandedSamplesKey] = value
            }
        }
    }

    /**
     * Same empty-set fallback as the expanded blocks.
     */
    fun getExpandedSamples(): Set<String> {
        return runBlocking {
            context.dataStore.data.first()[expandedSamplesKey] ?: emptySet()
        }
    }

    fun deleteExpandedSamples() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(expandedSamplesKey)
            }
        }
    }

    // LAST USERNAME
    fun setLastUsername(value: String) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[lastUsernameKey] = value
            }
        }
    }

    /**
     * Null means no username has been stored since the last delete.
     */
    fun getNullableLastUsername(): String? {
        return runBlocking {
            context.dataStore.data.first()[lastUsernameKey]
        }
    }

    fun deleteLastUsername() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(lastUsernameKey)
            }
        }
    }

    // MAP SHOW MARKERS
    fun setMapShowMarkers(value: Boolean) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[mapShowMarkersKey] = value
            }
        }
    }

    /**
     * A missing value reads as true, unlike the photo and help-guide flags, which default to
     * false.
     */
    fun getMapShowMarkers(): Boolean {
        return runBlocking {
            context.dataStore.data.first()[mapShowMarkersKey] ?: true
        }
    }

    /**
     * Removing the key makes the getter return its default of true, not false.
     */
    fun deleteMapShowMarkers() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(mapShowMarkersKey)
            }
        }
    }

    // MAP SHOW BLOCKS
    fun setMapShowBlocks(value: Boolean) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[mapShowBlocksKey] = value
            }
        }
    }

    fun getMapShowBlocks(): Boolean {
        return runBlocking {
            // Like the markers flag, this defaults to true when unset.
            context.dataStore.data.first()[mapShowBlocksKey] ?: true
        }
    }

    fun deleteMapShowBlocks() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(mapShowBlocksKey)
            }
        }
    }

    // SHOW HELP GUIDE
    fun setShowHelpGuide(value: Boolean) {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences[showHelpGuideKey] = value
            }
        }
    }

    fun getShowHelpGuide(): Boolean {
        return runBlocking {
            // Defaults to false, so the guide flag counts as off until it is set.
            context.dataStore.data.first()[showHelpGuideKey] ?: false
        }
    }

    /**
     * After removal the getter reports false again.
     */
    fun deleteShowHelpGuide() {
        runBlocking {
            context.dataStore.edit { preferences ->
                preferences.remove(showHelpGuideKey)
            }
        }
    }

    // The same values as properties, the form most callers use (JVM names apart from the functions).
    var activeFarmId: Int
        @JvmName("activeFarmIdProperty") get() = getActiveFarmId()
        @JvmName("activeFarmIdProperty") set(value) = setActiveFarmId(value)
    /**
     * Read-only: clear this value through `deleteActiveFarmId`, since there is no setter.
     */
    val nullableActiveFarmId: Int?
        @JvmName("nullableActiveFarmIdProperty") get() = getNullableActiveFarmId()
    /**
     * Only the nullable server URL is offered as a property; the default-taking form needs its
     * argument, so it stays a function.
     */
    val nullableServerUrl: String?
        @JvmName("nullableServerUrlProperty") get() = getNullableServerUrl()
    /**
     * Each access of these properties runs a fresh blocking read or write, so reading one twice
     * reads DataStore twice.
     */
    var optimisePhotos: Boolean
        @JvmName("optimisePhotosProperty") get() = getOptimisePhotos()
        @JvmName("optimisePhotosProperty") set(value) = setOptimisePhotos(value)
    val nullableLastUpdate: Long?
        @JvmName("nullableLastUpdateProperty") get() = getNullableLastUpdate()
    /**
     * Assigning a set here stores it whole, with the same semantics as `setExpandedBlocks`.
     */
    var expandedBlocks: Set<String>
        @JvmName("expandedBlocksProperty") get() = getExpandedBlocks()
        @JvmName("expandedBlocksProperty") set(value) = setExpandedBlocks(value)
    var expandedSamples: Set<String>
        @JvmName("expandedSamplesProperty") get() = getExpandedSamples()
        @JvmName("expandedSamplesProperty") set(value) = setExpandedSamples(value)
    val nullableLastUsername: String?
        @JvmName("nullableLastUsernameProperty") get() = getNullableLastUsername()
    /**
     * The getter inherits the default of true when the key is unset.
     */
    var mapShowMarkers: Boolean
        @JvmName("mapShowMarkersProperty") get() = getMapShowMarkers()
        @JvmName("mapShowMarkersProperty") set(value) = setMapShowMarkers(value)
    var mapShowBlocks: Boolean
        @JvmName("mapShowBlocksProperty") get() = getMapShowBlocks()
        @JvmName("mapShowBlocksProperty") set(value) = setMapShowBlocks(value)
    /**
     * Setting false stores an explicit false, which stays in place until `deleteShowHelpGuide`
     * removes it.
     */
    var showHelpGuide: Boolean
        @JvmName("showHelpGuideProperty") get() = getShowHelpGuide()
        @JvmName("showHelpGuideProperty") set(value) = setShowHelpGuide(value)
}
