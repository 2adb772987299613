/*
 * Holds no state; the launcher's Boolean result goes to MainActivity.handlePermResult with no
 * activity instance.
 */
package com.selnedor.hub

import androidx.activity.result.ActivityResultCallback

internal class PermLauncherCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        MainActivity.handlePermResult(result)
    }
}
