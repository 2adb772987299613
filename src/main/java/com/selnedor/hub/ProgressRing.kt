/*
 * Draws a faint ring track with a coloured arc over it: a clockwise fill from the top for a
 * progress fraction, or a spinning quarter arc when progress is negative. set() switches modes and
 * colour; onDraw eases the fill.
 */
package com.selnedor.hub

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs
import kotlin.math.min

class ProgressRing(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val stroke = 3.5f * density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = 0x33FFFFFF }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; color = 0xFF72E2F7.toInt() }
    private val box = RectF()
    private var shown = 0f
    /**
     * Negative at first, so before set() the quarter arc is drawn but does not spin.
     */
    private var target = -1f
    private var spin = 0f
    private val spinner = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 900; repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { spin = it.animatedValue as Float; invalidate() }
    }
    // A negative progress shows the indeterminate spinning arc.
    fun set(progress: Float, color: Int) {
        arc.color = color
        target = progress
        if (progress >= 0f) spinner.cancel() else if (!spinner.isStarted) spinner.start()
        invalidate()
    }
    override fun onDetachedFromWindow() { spinner.cancel(); super.onDetachedFromWindow() }
    override fun onDraw(c: Canvas) {
        // Shrinks by one stroke so the centred stroke stays inside: a 100px view with a 7px stroke
        // uses a 93px circle.
        val d = min(width, height) - stroke
        box.set((width - d) / 2f, (height - d) / 2f, (width + d) / 2f, (height + d) / 2f)
        c.drawArc(box, 0f, 360f, false, track)
        if (target < 0f) {
            c.drawArc(box, spin - 90f, 90f, false, arc)
            return
        }
        // Moves 30% of the remaining gap per frame, so 0 toward 1 shows 0.3 then 0.51; within
        // 0.002 it snaps and stops redrawing.
        shown += (target - shown) * 0.3f
        if (abs(target - shown) > 0.002f) postInvalidateOnAnimation() else shown = target
        c.drawArc(box, -90f, 360f * shown, false, arc)
    }
}
