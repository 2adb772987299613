/*
 * Every test here builds on this class. Before each test it starts a fresh HTTP server on the
 * directory named by hub.stubs and points the phone at it, and afterwards it stops the server.
 * Helpers read the screen and the open dialog as text.
 */
package com.selnedor.hub

import android.app.Application
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Each test's phone (Host.phone) with the hub pointed at stubs/ served on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class Stubbed {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val stubs = File(System.getProperty("hub.stubs")!!)
    lateinit var server: HttpServer

    @Before
    fun phone() {
        // The static flag is reset so a value left by an earlier test doesn't carry over.
        InstallEvents.screenVisible = false
        server = Host.serve(stubs)
        Host.phone(app, Host.address(server))
    }

    @After
    fun stop() = server.stop(0)

    fun texts(a: MainActivity) = Host.texts(a.window.decorView)

    fun dialogTexts() = Host.texts(Host.dialog()!!.window!!.decorView)
}
