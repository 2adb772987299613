/*
 * Paints a layered, animated night sky and keeps redrawing it on each animation frame while the
 * view is shown. onSizeChanged builds the size-dependent gradients and seeds the stars and ghosts
 * from a fixed random seed, so the same size always gives the same layout. onDraw then paints the
 * sky, aurora, stars, moon, ghosts and fog in that order, each layer over the earlier ones. Uptime
 * seconds drive the oscillations, a capped frame delta drives the ghosts rising, and scroll shifts
 * each layer by its own factor.
 */
package com.selnedor.hub

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.SystemClock
import android.view.View
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

/**
 * Animated night-sky background: gradient sky, aurora fields, twinkling stars, a moon,
 * drifting ghosts and fog. [scroll] shifts the layers at different rates for parallax.
 */
class HauntedSky(ctx: Context) : View(ctx) {

    /**
     * The setter invalidates so a scroll change redraws even when the frame loop has stopped.
     */
    var scroll = 0f
        set(v) { field = v; invalidate() }

    private class Star(val x: Float, val y: Float, val r: Float, val speed: Float, val phase: Float)
    /**
     * y is mutable because onDraw advances each ghost's own rise every frame; x is the base column
     * it sways around.
     */
    private class Wisp(var y: Float, val x: Float, val r: Float, val speed: Float,
                       val phase: Float, val alpha: Int, val color: Int, val depth: Float)
    /**
     * fx and fy place the centre as fractions of width and height; size is the gradient radius as
     * a fraction of the larger view side.
     */
    private class Aurora(val fx: Float, val fy: Float, val size: Float,
                         val color: Int, val speed: Float, val phase: Float) {
        /**
         * Each aurora owns its paint and matrix because its shader's local matrix is moved every
         * frame.
         */
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val matrix = Matrix()
    }

    private val stars   = ArrayList<Star>()
    private val wisps   = ArrayList<Wisp>()
    private val auroras = listOf(                       // drifting colour fields
        Aurora(0.15f, 0.12f, 0.90f, 0x3372E2F7, 0.07f, 0.0f),
        Aurora(0.85f, 0.35f, 0.80f, 0x338B7CF6, 0.05f, 2.0f),
        Aurora(0.30f, 0.75f, 0.90f, 0x26F27FB8, 0.06f, 4.0f),
    )

    private val sky       = Paint()
    private val starPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val moonGlow  = Paint(Paint.ANTI_ALIAS_FLAG)
    private val moon      = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFF1EEDC.toInt() }
    private val crater    = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x1A4A4460 }
    private val ghostP    = Paint(Paint.ANTI_ALIAS_FLAG)
    private val eyeP      = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF14203A.toInt() }
    private val shineP    = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val fogP      = Paint(Paint.ANTI_ALIAS_FLAG)

    private val ghost   = Path()
    private val fog     = Path()
    private val moonM   = Matrix()          // reused per-frame to shade without allocating

    /**
     * Zero means no previous frame, which onDraw treats as a delta of zero.
     */
    private var lastFrame = 0L              // for wall-clock (dt) based motion

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A zero dimension returns early and leaves the earlier shaders and lists as they were.
        if (w == 0 || h == 0) return
        sky.shader = LinearGradient(0f, 0f, 0f, h.toFloat(),
            intArrayOf(0xFF0A1022.toInt(), 0xFF0F1116.toInt(), 0xFF170F26.toInt()),
            floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)

        // The fixed seed repeats the same sequence on every resize. Stars span 1.4 times the
        // height so that some wait off-screen in the wrap cycle used by onDraw.
        val r = Random(7)
        stars.clear()
        repeat(110) {
            stars.add(Star(r.nextFloat() * w, r.nextFloat() * h * 1.4f,
                context.dpf(0.6f + r.nextFloat() * 1.4f), 0.6f + r.nextFloat() * 2f,
                r.nextFloat() * 6.28f))
        }

        wisps.clear()
        val palette = intArrayOf(0xFFFFFFFF.toInt(), 0xFF72E2F7.toInt(), 0xFFB9A8FF.toInt())
        repeat(8) { i ->
            val s = 0.4f + r.nextFloat() * 0.6f   // depth: bigger = nearer
            wisps.add(Wisp(r.nextFloat() * h, r.nextFloat() * w,
                context.dpf(10f + 16f * s), context.dpf(8f + 14f * s), r.nextFloat() * 6.28f,
                (26 + 44 * s).toInt(), palette[i % palette.size], s))
        }

        // The gradients are centred at the origin and moved into place per frame; the end colour
        // keeps the RGB with zero alpha, so each field fades to transparent.
        for (a in auroras) a.paint.shader = RadialGradient(
            0f, 0f, a.size * maxOf(w, h), a.color, a.color and 0x00FFFFFF, Shader.TileMode.CLAMP)
        moonGlow.shader = RadialGradient(0f, 0f, context.dpf(120f), 0x40F4E9C1, 0x00F4E9C1, Shader.TileMode.CLAMP)
        fogP.shader = LinearGradient(0f, h * 0.78f, 0f, h.toFloat(),
            0x00B9A8FF, 0x2EB9A8FF, Shader.TileMode.CLAMP)
    }

    override fun onDraw(c: Canvas) {
        val now = SystemClock.uptimeMillis()
        val t = now / 1000f
        // The delta is capped at 0.1s, so a 500ms stall advances the ghosts only as far as 100ms
        // would.
        val dt = if (lastFrame == 0L) 0f else ((now - lastFrame) / 1000f).coerceAtMost(0.1f)
        lastFrame = now
        val w = width.toFloat(); val h = height.toFloat()

        c.drawRect(0f, 0f, w, h, sky)

        // aurora — faint colour fields drifting slowly
        for (a in auroras) {
            // x sways by ±0.12 of the width, so fx 0.15 ranges over 0.03 to 0.27 of w. y sways 1.3
            // times faster and rises slightly with scroll.
            val x = (a.fx + 0.12f * sin(a.speed * t + a.phase)) * w
            val y = (a.fy + 0.08f * sin(a.speed * t * 1.3f + a.phase)) * h - scroll * 0.05f
            // Translating the local matrix puts the gradient centre at (x, y); the full-view rect
            // shows the whole field.
            a.matrix.setTranslate(x, y); a.paint.shader.setLocalMatrix(a.matrix)
            c.drawRect(0f, 0f, w, h, a.paint)
        }

        // twinkling stars — parallax with scroll, slower than the content, wrapped
        for (s in stars) {
            val cycle = h * 1.4f
            // The double modulo keeps the result in [0, cycle) even for a negative remainder. With
            // h=1000, y=100 and scroll=2500: -100 becomes 1300, which is greater than h, so the
            // star is skipped.
            val sy = ((s.y - scroll * 0.08f) % cycle + cycle) % cycle
            if (sy > h) continue
            // Alpha swings between 60 and 255.
            starPaint.alpha = (60 + 195 * abs(sin(s.speed * t + s.phase))).toInt()
            c.drawCircle(s.x, sy, s.r, starPaint)
        }

        // the moon — top-right, drifting with scroll, with a soft glow
        val mx = w * 0.82f
        val my = context.dpf(92f) - scroll * 0.18f
        // Once the centre is at or above -140dp, the 120dp glow lies entirely above the top edge,
        // so the moon is skipped.
        if (my > -context.dpf(140f)) {
            moonM.setTranslate(mx, my); moonGlow.shader.setLocalMatrix(moonM)
            c.drawCircle(mx, my, context.dpf(120f), moonGlow)
            val mr = context.dpf(26f)
            c.drawCircle(mx, my, mr, moon)
            c.drawCircle(mx - mr * 0.35f, my - mr * 0.20f, mr * 0.22f, crater)
            c.drawCircle(mx + mr * 0.30f, my + mr * 0.30f, mr * 0.15f, crater)
            c.drawCircle(mx + mr * 0.10f, my - mr * 0.45f, mr * 0.10f, crater)
        }

        // ghosts — parallax a touch of their own with scroll (nearer = more), wrapped
        for (g in wisps) {
            // When a ghost rises past -3r it re-enters at h+3r, fully below the bottom edge.
            g.y -= g.speed * dt
            if (g.y < -g.r * 3f) g.y = h + g.r * 3f
            val gx = g.x + sin(t * 0.7f + g.phase) * context.dpf(18f)
            val cycle = h + g.r * 6f
            // The result lies in [-3r, h+3r), letting a ghost leave either edge before it wraps;
            // depth 1 moves 0.30px per scroll pixel.
            val gy = (((g.y - scroll * 0.30f * g.depth) % cycle) + cycle) % cycle - g.r * 3f
            // Setting the colour also sets alpha, so alpha must be applied after it.
            ghostP.color = g.color; ghostP.alpha = g.alpha
            drawGhost(c, gx, gy, g.r, sin(t * 1.4f + g.phase) * 8f)
        }

        // fog — a gradient band plus a wavy sheet
        c.drawRect(0f, h * 0.78f, w, h, fogP)
        fog.reset()
        fog.moveTo(0f, h)
        val step = context.dpf(12f)
        var px = 0f
        // Running past w makes the last vertex reach the right edge before the path closes along
        // the bottom.
        while (px <= w + 20f) {
            // The wave is centred at 0.9h with a 10dp amplitude.
            val py = h * 0.9f + sin(px / context.dpf(60f) + t * 0.5f) * context.dpf(10f)
            fog.lineTo(px, py); px += step
        }
        fog.lineTo(w, h); fog.close()
        // This reuses the ghost paint; each ghost sets its colour again on the next frame.
        ghostP.color = 0xFFB9A8FF.toInt(); ghostP.alpha = 22
        c.drawPath(fog, ghostP)

        // keep animating only while visible; screen-off / hidden stops the loop
        // cleanly (no queue build-up) and re-arms via onVisibilityChanged
        if (isShown) postInvalidateOnAnimation()
    }

    private fun drawGhost(c: Canvas, cx: Float, cy: Float, r: Float, tilt: Float) {
        // The rotation is about the ghost's centre, and restore at the end keeps it from affecting
        // later layers.
        c.save(); c.rotate(tilt, cx, cy)
        ghost.reset()
        ghost.moveTo(cx - r, cy)
        // Sweeping 180° clockwise from the left point through the top draws the upper half-circle.
        ghost.arcTo(cx - r, cy - r, cx + r, cy + r, 180f, 180f, false)   // dome
        ghost.lineTo(cx + r, cy + r * 1.2f)
        // pitch is r/3, so three scallops of two pitches each span the full width 2r.
        val n = 3; val pitch = (r * 2f) / (n * 2f)
        for (i in 0 until n) {                                            // tail scallops
            val sx = cx + r - pitch * 2f * i
            ghost.quadTo(sx - pitch * 0.5f, cy + r * 1.65f, sx - pitch, cy + r * 1.425f)
            ghost.quadTo(sx - pitch * 1.5f, cy + r * 1.2f, sx - pitch * 2f, cy + r * 1.425f)
        }
        ghost.close()
        c.drawPath(ghost, ghostP)

        // Eyes use three times the body alpha, capped: 70 gives 210, and 90 caps at 255.
        val a = (ghostP.alpha * 3).coerceAtMost(255)
        eyeP.alpha = a; shineP.alpha = a
        for (s in floatArrayOf(-1f, 1f)) {
            val ex = cx + s * r * 0.375f; val ey = cy + r * 0.075f
            c.drawOval(ex - r * 0.155f, ey - r * 0.205f, ex + r * 0.155f, ey + r * 0.205f, eyeP)
            c.drawCircle(ex + r * 0.125f, ey - r * 0.095f, r * 0.055f, shineP)
        }
        c.restore()
    }

    override fun onVisibilityChanged(v: View, visibility: Int) {
        super.onVisibilityChanged(v, visibility)
        // Resetting lastFrame gives the first frame back a zero delta instead of a jump.
        if (visibility == VISIBLE) { lastFrame = 0L; invalidate() }   // coming back on → resume, no dt spike
    }
}
