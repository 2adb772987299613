/*
 * Inset changes are handed to MainActivity.onCreateInsets along with the captured activity and
 * layout.
 */
package com.selnedor.hub

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class InsetsListener(val view: View, val activity: MainActivity, val layout: LinearLayout) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
        // The field is read as this.view because the parameter has the same name; the framework's
        // view and insets follow it.
        return MainActivity.onCreateInsets(this.view, activity, layout, view, compat)
    }
}
