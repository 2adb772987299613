/*
 * Lets install status reach the code waiting on it: expect registers a one-shot latch per package,
 * release counts it down once and removes it, and post also passes the result to onResult on the
 * main thread.
 */
package com.selnedor.hub

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

object InstallEvents {
    @Volatile var screenVisible = false
    @Volatile var onResult: ((pkg: String, ok: Boolean, message: String?) -> Unit)? = null

    private val waiting = ConcurrentHashMap<String, CountDownLatch>()
    private val main = Handler(Looper.getMainLooper())

    /**
     * A second expect for the same package replaces the earlier latch in the map.
     */
    fun expect(pkg: String): CountDownLatch = CountDownLatch(1).also { waiting[pkg] = it }

    fun release(pkg: String) {
        waiting.remove(pkg)?.countDown()
    }

    fun post(pkg: String, ok: Boolean, message: String?) {
        release(pkg)
        main.post { onResult?.invoke(pkg, ok, message) }
    }
}
