/*
 * Every scroll change passes the held HauntedSky, the view, and current and previous offsets to
 * MainActivity.onCreateScroll.
 */
package com.selnedor.hub

import android.view.View

internal class ScrollChangeListener(val sky: HauntedSky) : View.OnScrollChangeListener {
    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        MainActivity.onCreateScroll(sky, view, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
