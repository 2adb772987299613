/*
 * Each click runs the stored function; its result and the clicked view are ignored.
 */
package com.selnedor.hub

import android.view.View

internal class FunctionClickListenerAlt(val function: () -> Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        function()
    }
}
