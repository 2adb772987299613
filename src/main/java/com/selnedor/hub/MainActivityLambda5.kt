package com.selnedor.hub

import android.view.View

/**
 * Carries the staleness and items captured at render time into the later click.
 */
class MainActivityLambda5(private val stale: Boolean, private val activity: MainActivity, private val items: List<*>) : View.OnClickListener {
    override fun onClick(v: View?) = MainActivity.renderHeroLambda99Lambda98(stale,activity,items,v)
}
