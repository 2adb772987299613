/*
 * Stateless helpers that convert dp to pixels, look up colours and build the drawables, text views
 * and touch effects that screens assemble in code. Each helper takes its Context or View as an
 * argument and keeps nothing between calls. The top-level Context.dpf extension forwards to
 * UiKt.dpf so that callers can write ctx.dpf(8f).
 */
package com.selnedor.hub

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat

/** The small helpers every screen is built with in code: sizes, colours, shapes, texts, touch feedback. */
object UiKt {
    /** dp to whole pixels, rounded. */
    @JvmStatic
    fun dp(ctx: Context, v: Int): Int = (v * ctx.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Unrounded, unlike dp, for radii and other float sizes; 8f at density 2.625 gives 21.0.
     */
    @JvmStatic
    fun dpf(ctx: Context, v: Float): Float = v * ctx.resources.displayMetrics.density

    @JvmStatic
    fun col(ctx: Context, id: Int): Int = ContextCompat.getColor(ctx, id)

    /** A rounded rectangle in [fill]; a stroke is drawn only when [strokeWidth] is above 0. */
    @JvmStatic
    fun rounded(fill: Int, radius: Float, stroke: Int, strokeWidth: Int): GradientDrawable =
        GradientDrawable().apply {
            // The colour is an ARGB int, not a resource id; pass it through col() first when
            // starting from a resource.
            setColor(fill)
            cornerRadius = radius
            if (strokeWidth > 0) setStroke(strokeWidth, stroke)
        }

    /** A GhostText (emoji shown as the app's glyphs) of [size] sp. */
    @JvmStatic
    fun label(ctx: Context, text: CharSequence?, size: Float, color: Int, bold: Boolean, center: Boolean): GhostText =
        GhostText(ctx).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            setTextColor(color)
            if (bold) typeface = Typeface.DEFAULT_BOLD
            if (center) gravity = Gravity.CENTER
        }

    /** Touch ripple drawn over the view; bounded by the view's outline unless [borderless]. */
    @JvmStatic
    fun rippleForeground(v: View, borderless: Boolean) {
        // A null mask lets the translucent white ripple spread past the bounds; the white
        // ColorDrawable mask only marks where it may draw, and its colour never shows.
        v.foreground = RippleDrawable(ColorStateList.valueOf(0x33FFFFFF),
            null, if (borderless) null else ColorDrawable(Color.WHITE))
        // Clips the whole view, ripple included, to its outline, so a rounded background also
        // rounds the ripple.
        if (!borderless) v.clipToOutline = true
        // A view that is not clickable would not take the pressed state, and the ripple would
        // never show.
        v.isClickable = true
    }

    /** Shrinks the view to [scale] while a finger is on it. */
    @JvmStatic
    fun pressable(v: View, scale: Float) {
        v.setOnTouchListener { view, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> view.animate().scaleX(scale).scaleY(scale).setDuration(90).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    view.animate().scaleX(1f).scaleY(1f).setDuration(140).start()
            }
            // Returning false leaves the event unconsumed, so the view's own click handling and
            // ripple still run after the scale animation starts.
            false
        }
    }
}

fun Context.dpf(v: Float): Float = UiKt.dpf(this, v)
