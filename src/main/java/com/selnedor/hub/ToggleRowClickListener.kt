package com.selnedor.hub

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * on is a shared mutable Boolean, so a change made through it is seen by every holder of the same
 * ref.
 */
internal class ToggleRowClickListener(val on: Ref.BooleanRef, val track: LinearLayout, val function: (Any?) -> Any?, val knob: FrameLayout, val activity: MainActivity, val row: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // The row captured at construction and the clicked view are passed as separate arguments.
        MainActivity.toggleRowClick(on, track, function, knob, activity, row, view)
    }
}
