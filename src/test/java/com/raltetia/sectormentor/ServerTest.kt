/*
 * JUnit builds a new instance per test, so each test gets its own running StubServer; its URL is
 * stored before the test, and it stops afterwards.
 */
package com.raltetia.sectormentor

import com.raltetia.sectormentor.utils.DataStoreManager
import org.junit.After
import org.junit.Before
import server.StubServer

/** A test against a stub server of its own, which the app is pointed at before it starts. */
abstract class ServerTest {
    protected val server = StubServer(0).start()

    @Before
    fun pointAppAtServer() = DataStoreManager(AppDriver.app).setServerUrl(server.url())

    @After
    fun stopServer() = server.stop()
}
