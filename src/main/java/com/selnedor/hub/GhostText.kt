/*
 * A TextView that routes all set text through GhostIcons.apply, so emoji and flags are shown as
 * icons and badges.
 */
package com.selnedor.hub

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class GhostText @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : AppCompatTextView(ctx, attrs) {
    init { GhostIcons.init(ctx) }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The superclass constructor may call this before init runs.
        GhostIcons.init(context)
        super.setText(GhostIcons.apply(text), type)
    }
}
