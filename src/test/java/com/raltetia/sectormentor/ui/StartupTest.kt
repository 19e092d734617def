/*
 * Launches the app on a fresh database with no server and checks which screen comes to the front.
 * An empty database leads to login. A stored user whose active farm id points at no Farm row is
 * logged out: the User row and the active farm id are both cleared, and login is shown.
 */
package com.raltetia.sectormentor.ui

import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher routes to the screen that the stored state calls for. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun emptyDatabaseOpensLogin() {
        val front = AppDriver.launch()
        assertEquals(LoginActivity::class.java, front.javaClass)
    }

    @Test
    fun activeFarmWithoutFarmRowLogsOutAndStartsAgain() {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.insert(User("jo")) } }
        // Farm 7 is set as active, but no Farm row with that id is inserted.
        DataStoreManager(AppDriver.app).activeFarmId = 7

        val front = AppDriver.launch()

        assertEquals(LoginActivity::class.java, front.javaClass)
        Realm.getDefaultInstance().use { assertNull(it.where(User::class.java).findFirst()) }
        assertNull(DataStoreManager(AppDriver.app).nullableActiveFarmId)
    }
}
