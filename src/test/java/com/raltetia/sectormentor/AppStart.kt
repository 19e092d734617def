/*
 * Launches the app once on a fixed 411 by 891 dp screen at xhdpi, with native graphics so the
 * screenshot holds real pixels, and prints the class and texts of the screen in front.
 */
package com.raltetia.sectormentor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a launcher tap does (README: `mvn -B test -Dtest=AppStart`): prints the
 * screen in front and its texts, and saves a screenshot of it as target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val activity = AppDriver.launch()
        println("In front: ${activity.javaClass.simpleName}")
        println("Texts: ${AppDriver.texts(activity)}")
        // The path is relative to the directory the test runs in.
        AppDriver.screenshot(activity, File("target/app-start.png"))
        println("Screenshot: target/app-start.png")
    }
}
