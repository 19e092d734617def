/*
 * Robolectric tests that act as an older install. They write a Realm file at an old schema version
 * through DynamicRealm, or put old Hawk entries, and then let the app or its default Realm
 * configuration open them. They check what the schema migration and the move to DataStore leave
 * behind. One test asks RealmMigrations for a step past the current version, to pin its error. The
 * last test logs through Timber and reads Robolectric's captured log under the report tag.
 */
package com.raltetia.sectormentor.ui

import android.util.Log
import com.orhanobut.hawk.Hawk
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.RealmMigrations
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/** An older install starting the app: Realm schema migration, Hawk to DataStore, logging. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    /**
     * A getter, so each read after launch goes through a new DataStoreManager.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)

    /** The app's database file as an older version of the app left it. */
    private fun oldStore(version: Long, write: (DynamicRealm) -> Unit) =
        DynamicRealm.getInstance(RealmConfiguration.Builder().schemaVersion(version).build()).use { it.executeTransaction(write) }

    /**
     * A User row keyed by name, which may be null. That lets a test make the nameless duplicate
     * the version 2 migration merges.
     */
    private fun DynamicRealm.user(name: String?, token: String?) =
        createObject("User", name).apply { setString("accessToken", token) }

    /**
     * Creates one class in the old schema with the given fields. A primary key, if any, is added
     * by the caller.
     */
    private fun DynamicRealm.table(name: String, vararg fields: Pair<String, Class<*>>) =
        schema.create(name).apply { fields.forEach { (field, type) -> addField(field, type) } }

    /**
     * In these field-type shorthands, Kotlin's Int, Long and Boolean classes are the Java
     * primitives, which makes those fields required in Realm. javaObjectType is used where a field
     * must be nullable.
     */
    private val text = String::class.java
    private val int = Int::class.java
    private val long = Long::class.java
    private val flag = Boolean::class.java

    /**
     * The user class shared by both old layouts here, with a ThingPhoto class that holds only an
     * id.
     */
    private fun DynamicRealm.oldUsers() {
        table("User", "username" to text, "accessToken" to text, "refreshToken" to text, "tokenType" to text,
            "expiresIn" to int, "scope" to text).addPrimaryKey("username")
        table("ThingPhoto", "id" to int)
    }

    /** The classes as version 7 of the schema had them: the later steps' fields are missing. */
    private fun DynamicRealm.version7Classes() {
        oldUsers()
        table("Farm", "id" to int, "name" to text, "type" to text, "thingNameSingular" to text, "thingNamePlural" to text,
            "sampleNameSingular" to text, "sampleNamePlural" to text).addPrimaryKey("id")
        // Property is kept in a value so Thing can hold a list of it.
        val property = table("Property", "id" to int, "propertyTypeId" to int, "value" to text,
            "thingId" to Int::class.javaObjectType, "updateNeeded" to flag).addPrimaryKey("id")
        table("PropertyType", "id" to int, "name" to text, "valueType" to text, "thingType" to text, "deleted" to flag,
            "lastUpdated" to long).addPrimaryKey("id").addRealmListField("options", text)
        table("Thing", "id" to int, "name" to text, "type" to text, "tagUUID" to text, "parentId" to Int::class.javaObjectType,
            "lastUpdated" to Long::class.javaObjectType, "deleted" to flag, "updateNeeded" to flag,
            "latitude" to Double::class.javaObjectType, "longitude" to Double::class.javaObjectType)
            .addPrimaryKey("id").addRealmListField("properties", property)
        // Built with schema.create directly, since both text fields need the REQUIRED attribute
        // and the class has no primary key.
        val option = schema.create("ActivityTypeOption").addField("value", text, FieldAttribute.REQUIRED)
            .addField("label", text, FieldAttribute.REQUIRED)
        table("ActivityType", "id" to int, "name" to text, "valueType" to text, "thingType" to text, "lastUpdated" to long,
            "deleted" to flag).addPrimaryKey("id").addRealmListField("options", option)
        table("Activity", "id" to int, "date" to long, "thingId" to int, "activityTypeId" to int, "username" to text,
            "value" to text, "notes" to text, "isUploaded" to flag, "deleted" to flag, "lastUpdated" to long).addPrimaryKey("id")
    }

    @Test
    fun version7DatabaseIsMigratedAndHomeOpensOnItsFarm() {
        dataStore.setLastUpdate(1_700_000_000)
        // A version 7 file with farm 1, block 101 and sample 104 under it. It lacks the later
        // fields such as colour and farmId.
        oldStore(7) { realm ->
            realm.version7Classes()
            realm.user("anna", "token")
            realm.createObject("Farm", 1).apply {
                listOf("name" to "Hillside Farm", "type" to "soils", "thingNameSingular" to "Paddock", "thingNamePlural" to "Paddocks",
                    "sampleNameSingular" to "Sample", "sampleNamePlural" to "Samples").forEach { (field, value) -> setString(field, value) }
            }
            realm.createObject("Thing", 101).apply { setString("name", "North Paddock"); setString("type", Thing.THING_TYPE) }
            realm.createObject("Thing", 104).apply { setString("name", "Soil 1"); setString("type", Thing.SAMPLE_TYPE); set("parentId", 101) }
        }

        // launch() runs the launcher, which opens and migrates the file. It must end on
        // HomeActivity with farm 1 as the active farm.
        assertEquals(HomeActivity::class.java, AppDriver.launch().javaClass)

        assertEquals(1, dataStore.nullableActiveFarmId)
        Realm.getDefaultInstance().use { realm ->
            val things = realm.where(Thing::class.java).findAll().associateBy { it.id }
            // Each thing type gets its own colour, and the sample gets farmId 1, the only farm in
            // the file.
            assertEquals("3688BF", things[101]!!.colour)
            assertEquals("8E4ED6", things[104]!!.colour)
            assertEquals(1, things[104]!!.farmId)
            // Steps 11 and 14: the moved sync time is cleared, so the next sync downloads everything.
            assertNull(realm.where(Farm::class.java).findFirst()!!.lastSyncDate)
        }
    }

    @Test
    fun version2DatabaseMergesTheUserWithoutAName() {
        // A version 2 file with a named user without a token and a nameless user holding one.
        oldStore(2) { realm ->
            realm.oldUsers()
            realm.user("anna", null)
            realm.user(null, "token-of-the-duplicate")
        }

        // The app's own configuration opens it (no farm at version 2, so the launcher would log out).
        Realm.getDefaultInstance().use { realm ->
            val user = realm.where(User::class.java).findAll().single()
            // A single user must be left, with the first user's name and the nameless user's
            // token.
            assertEquals("anna" to "token-of-the-duplicate", user.username to user.accessToken)
        }
    }

    @Test
    fun migrationWithoutAStepToTheNewVersionFails() {
        // An empty file already at the current version, followed by a migration asked to go one
        // step further.
        oldStore(RealmMigrations.SCHEMA_VERSION) {}
        DynamicRealm.getInstance(RealmConfiguration.Builder().schemaVersion(RealmMigrations.SCHEMA_VERSION).build()).use { realm ->
            val error = assertThrows(IllegalStateException::class.java) {
                RealmMigrations(AppDriver.app).migrate(realm, RealmMigrations.SCHEMA_VERSION, RealmMigrations.SCHEMA_VERSION + 1)
            }
            // The expected message puts SCHEMA_VERSION at 23, so the step asked for is 23 to 24.
            assertEquals("Realm migration missing from v23 to v24", error.message)
        }
    }

    @Test
    fun hawkPreferencesMoveIntoTheDataStoreAtStart() {
        // Each Hawk key feeds one DataStore value that is checked after launch.
        Hawk.put("hawkActiveFarmId", 3)
        Hawk.put("hawkServerUrl", "https://old.server.example")
        Hawk.put("hawkSettingOptimisePhoto", false)
        Hawk.put("hawkLastUpdate", 1_700_000_000L)
        Hawk.put("hawkExpandedTHING", setOf("101"))
        Hawk.put("hawkExpandedSAMPLE", setOf("102", "103"))
        Hawk.put("hawkLastUsername", "anna")
        Hawk.put("hawkMapShowMarkers", false)
        Hawk.put("hawkMapShowBlocks", false)
        Hawk.put("hawkShowHelpGuide", false)

        // The move happens while the app starts.
        AppDriver.launch()

        val moved = DataStoreManager(AppDriver.app)
        assertEquals(3, moved.nullableActiveFarmId)
        assertEquals("https://old.server.example", moved.nullableServerUrl)
        assertFalse(moved.optimisePhotos)
        assertEquals(1_700_000_000L, moved.nullableLastUpdate)
        assertEquals(setOf("101"), moved.expandedBlocks)
        assertEquals(setOf("102", "103"), moved.expandedSamples)
        assertEquals("anna", moved.nullableLastUsername)
        assertFalse(moved.mapShowMarkers || moved.mapShowBlocks || moved.showHelpGuide)
        // Every Hawk entry is removed once moved.
        assertEquals(0L, Hawk.count())
    }

    @Test
    fun loggedErrorReachesCrashlyticsAsAnException() {
        val error = IllegalStateException("sync failed")
        // The error and its throwable must show up in the captured log under the report tag, and
        // the debug line must not.
        Timber.e(error, "while syncing")
        Timber.d("debug lines stay local")

        val reports = ShadowLog.getLogsForTag("Crashlytics")
        // Compared by identity, so the very exception logged must be the one reported.
        assertTrue(reports.any { it.type == Log.ERROR && it.throwable === error })
        assertTrue(reports.none { "debug lines" in it.msg })
    }
}
