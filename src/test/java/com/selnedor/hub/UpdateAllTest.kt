/*
 * Checks that Update all installs one app at a time, with the hub last, and goes on after a
 * failure. Also checks that a stale list is loaded again before the confirmation is shown.
 */
package com.selnedor.hub

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateAllTest : Stubbed() {
    @Test
    fun updateAllInstallsOneAfterAnotherTheHubLastAndGoesOnAfterAFailure() {
        val a = Host.launch().get()
        Host.tapText(a.window.decorView, "Update all")
        assertTrue(dialogTexts().contains("Update 2 apps?"))
        Host.button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Host.idleUntil { Host.committed(app).isNotEmpty() })
        assertEquals(listOf("com.selnedor.weather"), Host.committed(app))
        // Weather's commit is answered as failed, and only after that does the hub's own commit
        // begin.
        Host.answer(app, false) { null }
        assertTrue(Host.idleUntil { Host.committed(app) == listOf("com.selnedor.hub") })
        Host.answerAll(a, true)
        val t = texts(a)
        assertTrue(t.any { it.startsWith("Ghost Weather wasn't installed. INSTALL_FAILED") })
        assertTrue(t.any { it.startsWith("Update available · 1.4") })
        assertTrue(t.any { it.startsWith("Up to date · 3.4") })
    }

    @Test
    fun aStaleCatalogIsLoadedAgainBeforeAskingToUpdate() {
        val a = Host.launch().get()
        val updates = a.apps.filter { it.state == InstallState.UPDATE }
        // Weather reaches 1.4 outside the list, so after the refresh only the hub still needs an
        // update.
        Host.install(app, "com.selnedor.weather", 7, "1.4")
        RefreshThenRunnable(updates, a, InstallListFunction(a.repo.server, a)).run()
        assertTrue(Host.idleUntil { Host.dialog() != null })
        assertTrue(dialogTexts().contains("Update Ghost Hub?"))
    }
}
