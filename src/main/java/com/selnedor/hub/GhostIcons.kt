/*
 * Turns a CharSequence into a SpannableStringBuilder in which known emoji are covered by IconSpan
 * drawings and regional-indicator pairs by CountrySpan badges, while the characters stay in place.
 * The ICONS table drives apply, which scans the text and attaches spans, as well as drawableFor
 * and plain, which look up or strip the same glyphs. init must run first to store an application
 * Context; until then apply returns its input unchanged. mayHaveEmoji is a cheap pre-check used by
 * apply and plain. At each position apply tries flagAt before the icon lookup, so a flag pair is
 * claimed whole.
 */
package com.selnedor.hub

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Replaces display-bound emoji with app drawables at display time, and
 * regional-indicator flag pairs with country-code badges. Strings keep
 * normal emoji; the conversion happens when the text is shown.
 */
object GhostIcons {

    /** emoji → (line drawable, fill drawable or 0, 1 if drawn in its own
     *  colours instead of tinted with the text colour). */
    private val ICONS: Map<String, IntArray> = hashMapOf(
        "🔒" to intArrayOf(R.drawable.gi_lock, R.drawable.gi_lock_fill, 0),
        "📋" to intArrayOf(R.drawable.gi_clipboard, R.drawable.gi_clipboard_fill, 0),
        "🔑" to intArrayOf(R.drawable.gi_key, R.drawable.gi_key_fill, 0),
        "🛠" to intArrayOf(R.drawable.gi_tools, R.drawable.gi_tools_fill, 0),
        "📱" to intArrayOf(R.drawable.gi_phone, R.drawable.gi_phone_fill, 0),
        "🎮" to intArrayOf(R.drawable.gi_gamepad, R.drawable.gi_gamepad_fill, 0),
        "⚡" to intArrayOf(R.drawable.gi_bolt, R.drawable.gi_bolt_fill, 0),
        "📶" to intArrayOf(R.drawable.gi_wifi, 0, 0),
        "🔔" to intArrayOf(R.drawable.gi_bell, R.drawable.gi_bell_fill, 0),
        "✅" to intArrayOf(R.drawable.gi_check, R.drawable.gi_check_fill, 0),
        "⬇" to intArrayOf(R.drawable.gi_download, 0, 0),
        "📥" to intArrayOf(R.drawable.gi_download, 0, 0),
        "⬆" to intArrayOf(R.drawable.gi_upload, 0, 0),
        "🔍" to intArrayOf(R.drawable.gi_search, R.drawable.gi_search_fill, 0),
        "🌐" to intArrayOf(R.drawable.gi_globe, R.drawable.gi_globe_fill, 0),
        "🕘" to intArrayOf(R.drawable.gi_history, 0, 0),
        "🧹" to intArrayOf(R.drawable.gi_broom, R.drawable.gi_broom_fill, 0),
        "⛔" to intArrayOf(R.drawable.gi_stop, R.drawable.gi_stop_fill, 0),
        "✦" to intArrayOf(R.drawable.gi_sparkle, R.drawable.gi_sparkle_fill, 0),
        "👻" to intArrayOf(R.drawable.gi_ghost, R.drawable.gi_ghost_fill, 0),
        "🛡" to intArrayOf(R.drawable.gi_shield, R.drawable.gi_shield_fill, 0),
        "★" to intArrayOf(R.drawable.gi_star, R.drawable.gi_star_fill, 0),
        "⭐" to intArrayOf(R.drawable.gi_star, R.drawable.gi_star_fill, 0),
        "☆" to intArrayOf(R.drawable.gi_star_outline, 0, 0),
        "🔥" to intArrayOf(R.drawable.gi_flame, R.drawable.gi_flame_fill, 0),
        "🍪" to intArrayOf(R.drawable.gi_cookie, R.drawable.gi_cookie_fill, 0),
        "🔗" to intArrayOf(R.drawable.gi_link, 0, 0),
        "⚠" to intArrayOf(R.drawable.gi_warning, R.drawable.gi_warning_fill, 0),
        "↩" to intArrayOf(R.drawable.gi_undo, 0, 0),
        "🦆" to intArrayOf(R.drawable.gi_duck, R.drawable.gi_duck_fill, 0),
        "📚" to intArrayOf(R.drawable.gi_books, R.drawable.gi_books_fill, 0),
        "▶" to intArrayOf(R.drawable.gi_play, R.drawable.gi_play_fill, 0),
        "📰" to intArrayOf(R.drawable.gi_news, R.drawable.gi_news_fill, 0),
        "💬" to intArrayOf(R.drawable.gi_chat, R.drawable.gi_chat_fill, 0),
        "🗺" to intArrayOf(R.drawable.gi_map, R.drawable.gi_map_fill, 0),
        "➕" to intArrayOf(R.drawable.gi_plus, R.drawable.gi_plus_fill, 0),
        "📖" to intArrayOf(R.drawable.gi_book, R.drawable.gi_book_fill, 0),
        "🖥" to intArrayOf(R.drawable.gi_desktop, R.drawable.gi_desktop_fill, 0),
        "🖨" to intArrayOf(R.drawable.gi_printer, R.drawable.gi_printer_fill, 0),
        "🔠" to intArrayOf(R.drawable.gi_text_size, 0, 0),
        "⚙" to intArrayOf(R.drawable.gi_gear, R.drawable.gi_gear_fill, 0),
        "ℹ" to intArrayOf(R.drawable.gi_info, R.drawable.gi_info_fill, 0),
        "🕶" to intArrayOf(R.drawable.gi_incognito, R.drawable.gi_incognito_fill, 0),
        "✏" to intArrayOf(R.drawable.gi_pencil, R.drawable.gi_pencil_fill, 0),
        "🗑" to intArrayOf(R.drawable.gi_trash, R.drawable.gi_trash_fill, 0),
        "💾" to intArrayOf(R.drawable.gi_save, R.drawable.gi_save_fill, 0),
        "🎲" to intArrayOf(R.drawable.gi_dice, R.drawable.gi_dice_fill, 0),
        "🧭" to intArrayOf(R.drawable.gi_compass, R.drawable.gi_compass_fill, 0),
        "🔁" to intArrayOf(R.drawable.gi_repeat, 0, 0),
        "📌" to intArrayOf(R.drawable.gi_pushpin, R.drawable.gi_pushpin_fill, 0),
        "📍" to intArrayOf(R.drawable.gi_location, R.drawable.gi_location_fill, 0),
        "🎧" to intArrayOf(R.drawable.gi_headphones, R.drawable.gi_headphones_fill, 0),
        "🌡" to intArrayOf(R.drawable.gi_thermometer, R.drawable.gi_thermometer_fill, 0),
        "🛰" to intArrayOf(R.drawable.gi_satellite, R.drawable.gi_satellite_fill, 0),
        "📡" to intArrayOf(R.drawable.gi_radar, R.drawable.gi_radar_fill, 0),
        "\uE005" to intArrayOf(R.drawable.gi_translate, 0, 0),
        "\uE001" to intArrayOf(R.drawable.gi_qr_scan, R.drawable.gi_qr_scan_fill, 0),
        "\uE002" to intArrayOf(R.drawable.gi_qr_code, R.drawable.gi_qr_code_fill, 0),
        "\uE003" to intArrayOf(R.drawable.gi_home_add, R.drawable.gi_home_add_fill, 0),
        "\uE006" to intArrayOf(R.drawable.gi_read_later, R.drawable.gi_read_later_fill, 0),
        "\uE007" to intArrayOf(R.drawable.gi_speaker, R.drawable.gi_speaker_fill, 0),
        "\uE004" to intArrayOf(R.drawable.gi_dark, R.drawable.gi_dark_fill, 0),
        // — Weather pictographs (no fill twin; drawn in their own colours)
        "☀" to intArrayOf(R.drawable.gi_w_sun, 0, 1),
        "🌙" to intArrayOf(R.drawable.gi_w_moon, 0, 1),
        "☁" to intArrayOf(R.drawable.gi_w_cloud, 0, 1),
        "🌤" to intArrayOf(R.drawable.gi_w_sun_cloud, 0, 1),
        "⛅" to intArrayOf(R.drawable.gi_w_sun_cloud, 0, 1),
        "🌦" to intArrayOf(R.drawable.gi_w_sun_rain, 0, 1),
        "🌧" to intArrayOf(R.drawable.gi_w_rain, 0, 1),
        "🌨" to intArrayOf(R.drawable.gi_w_snow, 0, 1),
        "❄" to intArrayOf(R.drawable.gi_w_snowflake, 0, 1),
        "⛈" to intArrayOf(R.drawable.gi_w_thunder, 0, 1),
        "🌫" to intArrayOf(R.drawable.gi_w_fog, 0, 1),
        "☔" to intArrayOf(R.drawable.gi_w_umbrella, 0, 1),
        "🌂" to intArrayOf(R.drawable.gi_w_umbrella, 0, 1)
    )

    /**
     * Longest key in UTF-16 chars, which bounds the lookahead in apply; with the keys shown it is
     * 2, since a supplementary-plane emoji takes a surrogate pair.
     */
    private val MAX_LEN = ICONS.keys.maxOf { it.length }

    /**
     * Written by init and read by apply; Volatile makes the write visible to other threads. It
     * holds the application context, not the caller's.
     */
    @Volatile private var appContext: Context? = null

    /** Idempotent; callers do not need to understand context caching. */
    @JvmStatic
    fun init(ctx: Context) {
        if (appContext == null) appContext = ctx.applicationContext
    }

    /** Replaces every known emoji with a drawable span and every flag pair with a country badge. */
    @JvmStatic
    fun apply(text: CharSequence?): CharSequence? {
        // Without init there is no context to load drawables from, so text passes through
        // untouched.
        val ctx = appContext ?: return text
        // Null, empty and text with no char at or above 0x2100 are returned as the same object,
        // without copying.
        if (text == null || text.isEmpty() || !mayHaveEmoji(text)) return text
        // Spans go on a copy; the input itself is returned when nothing matched.
        val sb = SpannableStringBuilder(text)
        var i = 0
        var changed = false
        while (i < sb.length) {
            // A flag pair takes four chars, which are two surrogate pairs. For example, the German
            // flag yields "DE" and i advances by 4.
            val flag = flagAt(sb, i)
            if (flag != null) {
                sb.setSpan(CountrySpan(flag), i, i + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                i += 4
                changed = true
                continue
            }
            // Longest key first; variation selectors are ignored when matching
            var matchLen = 0
            var drawables: IntArray? = null
            // Example: at a warning sign followed by U+FE0F, the window of len 2 becomes the key
            // for the warning sign once the selector is stripped, so the match already covers the
            // selector.
            for (len in minOf(MAX_LEN, sb.length - i) downTo 1) {
                val key = sb.subSequence(i, i + len).toString().replace("\uFE0F", "")
                drawables = ICONS[key]
                if (drawables != null) { matchLen = len; break }
            }
            // No key starts here, so move one char. This can step onto the low half of a surrogate
            // pair, whose windows match no key.
            if (drawables == null) { i++; continue }
            // A U+FE0F right after the match is absorbed into the span. Example: the lock emoji
            // followed by U+FE0F matches with len 2 (its surrogate pair), and end becomes i + 3.
            val end = if (i + matchLen < sb.length && sb[i + matchLen] == '\uFE0F') i + matchLen + 1 else i + matchLen
            // Each IconSpan loads its own drawables through the stored context.
            sb.setSpan(IconSpan(ctx, drawables), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i = end
            changed = true
        }
        return if (changed) sb else text
    }

    /** Applies [apply] to each item; null results become empty text. */
    @JvmStatic
    fun applyAll(items: Array<CharSequence?>): Array<CharSequence?> =
        Array(items.size) { apply(items[it]) ?: "" }

    /** Line drawable for a single emoji, or 0 if there is none. */
    @JvmStatic
    fun drawableFor(emoji: String?): Int {
        // Null input yields 0. Any U+FE0F in the string is removed before the lookup, as in apply.
        val key = emoji?.replace("\uFE0F", "") ?: return 0
        // Index 0 is the line drawable; the fill and colour slots are not exposed here.
        return ICONS[key]?.get(0) ?: 0
    }

    /**
     * Removes known icon glyphs, regional indicators, pictographs, variation
     * selectors and ZWJs, then collapses leading and repeated whitespace.
     */
    @JvmStatic
    fun plain(text: CharSequence?): String? {
        if (text == null) return null
        val s = text.toString()
        // Text with no char at or above 0x2100 is returned as a String without filtering.
        if (!mayHaveEmoji(s)) return s
        val out = StringBuilder()
        var i = 0
        while (i < s.length) {
            // Walks by code point, so a surrogate pair is tested as one glyph and an emoji like
            // the lock is looked up whole in ICONS.
            val cp = Character.codePointAt(s, i)
            val count = Character.charCount(cp)
            val glyph = String(Character.toChars(cp))
            val country = cp in 0x1F1E6..0x1F1FF
            val symbol = cp in 0x1F300..0x1FAFF
            // A code point is kept only if it is not an ICONS key, not U+FE0F or U+200D, and
            // outside both the regional-indicator range and 0x1F300..0x1FAFF.
            if (glyph !in ICONS && cp != 0xFE0F && cp != 0x200D && !country && !symbol) out.append(glyph)
            i += count
        }
        // The regex drops leading whitespace and every whitespace char that follows another, so
        // each run shrinks to its first char; trim then clears the end. Example: lock emoji,
        // space, "Lock" becomes " Lock" after filtering and "Lock" after this step.
        return out.toString().replace(Regex("^\\s+|(?<=\\s)\\s+"), "").trim()
    }

    private fun mayHaveEmoji(s: CharSequence): Boolean {
        // Every surrogate half is above 0x2100, so any supplementary-plane character passes; pure
        // ASCII returns false.
        for (i in 0 until s.length) if (s[i].code >= 0x2100) return true
        return false
    }

    /** Draws a two-letter country code as a rounded badge in place of a flag emoji. */
    class CountrySpan(private val code: String) : ReplacementSpan() {
        /**
         * Width is the code measured at badge size plus 0.7 of the outer text size. fm is left
         * untouched, so line height stays the font's.
         */
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (badgePaint(paint).measureText(code) + paint.textSize * 0.7f).toInt()

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val badgePaint = badgePaint(paint)
            // Badge width is the measured code plus 0.6 of the text size, starting at x.
            val width = badgePaint.measureText(code) + paint.textSize * 0.6f
            // This is the vertical centre of the text rather than its baseline: ascent is
            // negative, so adding half of ascent plus descent moves up from y. Example: y=100,
            // ascent=-30, descent=8 gives 89.
            val baseline = y + (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
            val height = paint.textSize * 0.95f
            val rect = RectF(x, baseline - height / 2f, x + width, baseline + height / 2f)
            // Fill and stroke use the text colour at 16% and 45% of its alpha; with alpha 255
            // those are 40 and 114.
            val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = paint.color; alpha = (paint.alpha * 0.16f).toInt() }
            val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = paint.color
                alpha = (paint.alpha * 0.45f).toInt()
                style = Paint.Style.STROKE
                strokeWidth = paint.textSize * 0.07f
            }
            // Corner radius is 0.3 of the badge height. The stroke is drawn after the fill, so the
            // outline lies on top.
            canvas.drawRoundRect(rect, height * 0.3f, height * 0.3f, fill)
            canvas.drawRoundRect(rect, height * 0.3f, height * 0.3f, stroke)
            val fm = badgePaint.fontMetrics
            // Centres the code horizontally in the badge, and vertically on the same centre line
            // by offsetting half the badge font's ascent plus descent.
            canvas.drawText(code, x + (width - badgePaint.measureText(code)) / 2f, baseline - (fm.ascent + fm.descent) / 2f, badgePaint)
        }

        /**
         * A new Paint is built on each call from the span's paint, with the same colour and alpha,
         * a bold default face and 0.62 of the text size.
         */
        private fun badgePaint(paint: Paint): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = paint.color
            alpha = paint.alpha
            textSize = paint.textSize * 0.62f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            letterSpacing = 0.06f
        }
    }

    /** Returns the two-letter region code if a regional-indicator pair starts at [i], else null. */
    private fun flagAt(s: CharSequence, i: Int): String? {
        // Needs four chars from i and a high surrogate at i. The second code point is read at i +
        // 2, which treats the first as a full surrogate pair.
        if (i + 3 < s.length && s[i].isHighSurrogate()) {
            val first = Character.codePointAt(s, i)
            val second = Character.codePointAt(s, i + 2)
            if (first in 0x1F1E6..0x1F1FF && second in 0x1F1E6..0x1F1FF) {
                return buildString {
                    // Regional indicators run parallel to A..Z starting at 0x1F1E6, so subtracting
                    // that base gives the letter offset.
                    append((first - 0x1F1E6 + 'A'.code).toChar())
                    append((second - 0x1F1E6 + 'A'.code).toChar())
                }
            }
        }
        return null
    }

    /** Draws an optional fill drawable under a line drawable, sized to 1.2× the text size. */
    class IconSpan(ctx: Context, icon: IntArray) : ReplacementSpan() {
        /**
         * mutate gives this span its own drawable state, so the tint set in draw does not reach
         * other drawables loaded from the same resource.
         */
        private val line: Drawable = DrawableCompat.wrap(
            ContextCompat.getDrawable(ctx, icon[0])!!.mutate())
        /**
         * A 0 in the second slot means there is no fill layer.
         */
        private val fill: Drawable? =
            if (icon[1] != 0) ContextCompat.getDrawable(ctx, icon[1]) else null
        /**
         * A 1 in the third slot keeps the drawable's own colours and skips the tint.
         */
        private val colour: Boolean = icon[2] == 1

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int,
                             fm: Paint.FontMetricsInt?): Int {
            // Width is 1.2 times the text size. fm receives the paint's own metrics, so line
            // height follows the font rather than the icon.
            val s = (paint.textSize * 1.2f).toInt()
            fm?.let {
                val f = paint.fontMetricsInt
                it.ascent = f.ascent; it.descent = f.descent
                it.top = f.top; it.bottom = f.bottom
            }
            return s
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int,
                          x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val size = (paint.textSize * 1.2f).toInt()
            val f = paint.fontMetricsInt
            // The icon square is centred on the text's vertical centre. Example: textSize 30 gives
            // size 36; with y=100, ascent=-30 and descent=8, mid is 89 and the square spans
            // 71..107.
            val mid = y + (f.ascent + f.descent) / 2
            val left = x.toInt()
            val ty = mid - size / 2
            // The tint is reapplied on every draw, so it follows the current paint colour.
            if (!colour) DrawableCompat.setTint(line, paint.color)
            fill?.setBounds(left, ty, left + size, ty + size)
            fill?.alpha = paint.alpha            // fade with the run, if ever
            // The fill is drawn first, so the line drawable sits on top of it.
            fill?.draw(canvas)
            line.setBounds(left, ty, left + size, ty + size)
            line.alpha = paint.alpha
            line.draw(canvas)
        }
    }
}
