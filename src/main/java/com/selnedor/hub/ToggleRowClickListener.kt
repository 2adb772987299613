package com.selnedor.hub

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * ref is a shared mutable Boolean, so a change made through it is seen by every holder of the same
 * ref.
 */
internal class ToggleRowClickListener(val ref: Ref.BooleanRef, val layout: LinearLayout, val function: (Any?) -> Any?, val frame: FrameLayout, val activity: MainActivity, val row: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // The row captured at construction and the clicked view are passed as separate arguments.
        MainActivity.toggleRowClick(ref, layout, function, frame, activity, row, view)
    }
}
