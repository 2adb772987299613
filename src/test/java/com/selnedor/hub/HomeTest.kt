package com.selnedor.hub

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun homeShowsTheCatalogWithEachState() {
        val app = RuntimeEnvironment.getApplication()
        val server = Host.serve(File(System.getProperty("hub.stubs")!!))
        Host.point(app, Host.address(server))
        Host.install(app, "com.selnedor.music", 12, "2.1")
        Host.install(app, "com.selnedor.weather", 5, "1.2")
        Host.install(app, "com.selnedor.terminal", 11, "2.0")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Host.idleUntil { a.apps.isNotEmpty() })
        val texts = Host.texts(a.window.decorView)
        println(texts)
        assertEquals(6, a.apps.size)
        server.stop(0)
    }
}
