/*
 * Checks rules of Repo and Keys against small loopback servers. The tests cover how the address's
 * user part reaches the Authorization header and how a refusal or an unreadable catalog becomes a
 * message or an IOException. They also cover how a file path resolves against the index location,
 * and which package names are allowed.
 */
package com.selnedor.hub

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

class RulesTest : Stubbed() {
    /**
     * Port 0 lets the system pick a free port. Every path gets the same status code and body.
     */
    private fun answering(code: Int, body: String): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(code, body.length.toLong()); ex.responseBody.write(body.toByteArray()); ex.close() }
            start()
        }

    @Test
    fun keysAuthorizeWithTheAddressesUserPartOnly() {
        val echo = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                val auth = (ex.requestHeaders.getFirst("Authorization") ?: "none").toByteArray()
                ex.sendResponseHeaders(401, auth.size.toLong()); ex.responseBody.write(auth); ex.close()
            }
            start()
        }
        for ((user, sent) in listOf("ghost:s%3Acret@" to "Basic Z2hvc3Q6czpjcmV0", "" to "none")) {
            // The first case puts a user part with a percent-escaped character in the address, and
            // the second has no user part at all.
            val e = runCatching { Repo("http://${user}localhost:${echo.address.port}/", Repo.Source.STABLE).load(app) }.exceptionOrNull()
            assertTrue(e!!.message!!.endsWith("(401): $sent"))
        }
        echo.stop(0)
    }

    @Test
    fun aRefusalIsToldInWordsWithTheServersShortReplyButNoHtml() {
        for ((body, text) in listOf("key expired" to "The server refused access. Check the server address and its key (403): key expired",
            "<html>Forbidden</html>" to "The server refused access. Check the server address and its key (403).")) {
            val s = answering(403, body)
            val e = runCatching { Repo(Host.address(s), Repo.Source.STABLE).load(app) }.exceptionOrNull()
            assertEquals(text, e!!.message)
            s.stop(0)
        }
    }

    @Test
    fun anUnreadableCatalogIsAnIOException() {
        // apps holds a number instead of a list, and loading it must fail with IOException.
        val s = answering(200, "{\"apps\": 3}")
        assertTrue(runCatching { Repo(Host.address(s), Repo.Source.STABLE).load(app) }.exceptionOrNull() is IOException)
        s.stop(0)
    }

    @Test
    fun filesResolveBesideTheirIndex() {
        val beta = Repo("http://localhost:1/hub/", Repo.Source.BETA)
        // The result is hub/apk/a.apk only because ../ climbs out of the directory holding the
        // beta index, which therefore sits one level below hub/.
        assertEquals("http://localhost:1/hub/apk/a.apk", beta.urlFor(HubEntry.from(org.json.JSONObject(
            """{"package": "p", "name": "n", "file": "../apk/a.apk"}"""))))
    }

    @Test
    fun onlyTheHubsFamilyIsAnnounced() {
        assertTrue(Keys.allowed(app, "com.selnedor.dice"))
        // Sharing a prefix isn't enough: selnedorx must be refused, as must an unrelated domain.
        assertFalse(Keys.allowed(app, "com.selnedorx.dice"))
        assertFalse(Keys.allowed(app, "org.other.dice"))
    }
}
