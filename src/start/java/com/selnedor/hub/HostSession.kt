/*
 * Commit refuses while the session's output stream is still open, and otherwise only stores the
 * status receiver, so no result is broadcast at commit time and the session waits for a later
 * answer.
 */
package com.selnedor.hub

import android.content.IntentSender
import android.content.pm.PackageInstaller
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers

/**
 * The host's installer session (robolectric.properties names it): a commit waits for
 * [Host.answer], as the system's installer does, where Robolectric's own session answers at once
 * with a status broadcast that carries no status.
 */
@Implements(PackageInstaller.Session::class)
class HostSession : ShadowPackageInstaller.ShadowSession() {
    @Implementation
    public override fun commit(statusReceiver: IntentSender) {
        // A commit with the stream still open throws, as it would on the system installer, so
        // callers must close their copy first.
        if (ReflectionHelpers.getField(this, "outputStreamOpen")) throw SecurityException("OutputStream still open")
        ReflectionHelpers.setField(this, "statusReceiver", statusReceiver)
    }
}
