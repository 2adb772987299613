package com.selnedor.hub

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * "What's New" — where a brand-new app is announced.
 *
 * A single long-lived cursor (the newest app publish time already seen) decides
 * what counts as new, and it only ever moves **forward on an explicit "show me"**,
 * never from a background check:
 *
 *  - [unseen]   = apps published strictly after the cursor — the persistent
 *                 "new" set. Nothing drops off until the user opens the tab.
 *  - [open]     = the user looked: advance the cursor past everything shown and
 *                 remember the pre-advance cursor so those entries (and their
 *                 NEW badge) stay highlighted while they read.
 *  - the first run ever seeds the cursor to a fortnight back, so the tab doesn't
 *    open empty or re-announce the whole catalog.
 */
object WhatsNew {

    const val EXTRA = "whats_new"

    /**
     * 14 × 24 × 3600 = 1,209,600 seconds.
     */
    private const val FIRST_LOOK = 14L * 24 * 3600   // backfill window on first run
    private const val SEEN = "seen"       // newest app publish the user has looked at
    private const val NOTIFIED = "notified" // newest app publish already notified

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("whats_new", Context.MODE_PRIVATE)

    /**
     * Epoch seconds. Every cursor here is compared directly against entry.published, so both must
     * use this unit.
     */
    private fun now() = System.currentTimeMillis() / 1000

    /** Cursor: seed a fortnight back on first run so the tab is a real digest. */
    private fun seen(ctx: Context): Long {
        val p = prefs(ctx)
        // Only the very first read seeds the cursor. Once stored, it is never re-derived from the
        // clock.
        if (!p.contains(SEEN))
            p.edit().putLong(SEEN, now() - FIRST_LOOK).apply()
        return p.getLong(SEEN, 0L)
    }

    /**
     * Everything published after the last look, newest first — i.e. the "new" set.
     * Does not filter on install or download state.
     */
    @JvmStatic
    fun unseen(ctx: Context, apps: List<AppStatus>): List<AppStatus> {
        val cut = seen(ctx)
        // Strictly after, so an app published exactly at the cursor counts as already seen.
        return apps.filter { it.entry.published > cut }.sortedByDescending { it.entry.published }
    }

    /**
     * The user opened the tab: the cursor advances to the newest app in [apps].
     * [highlightSince] is set to the *pre-advance* cursor so the app cards keep
     * their NEW marker while the user reads. A card counts as NEW iff
     * `entry.published > highlightSince`.
     */
    @JvmStatic
    fun open(ctx: Context, apps: List<AppStatus>) {
        val before = seen(ctx)
        // An empty list leaves both the cursor and the highlight untouched.
        val newest = apps.maxOfOrNull { it.entry.published } ?: return
        // The cursor never moves backward. When nothing is newer, highlightSince keeps whatever
        // value it already had.
        if (newest <= before) return
        // highlightSince lives only in memory and starts at Long.MAX_VALUE. Nothing is highlighted
        // until open advances the cursor in this process.
        highlightSince = before   // keep the "before the look" set highlighted this session
        prefs(ctx).edit().putLong(SEEN, newest).apply()
    }

    /** Anything published after this gets NEW highlighting. */
    private var highlightSince = Long.MAX_VALUE
    /**
     * A versionCode of 0 or 1 counts as a brand-new app. Anything higher is labelled an update.
     */
    private fun isNewApp(e: HubEntry) = e.versionCode <= 1  // brand-new app, not an update

    /** Glass-card "new things" banner at the top of the home feed (null when all looked). */
    @JvmStatic
    fun banner(a: MainActivity, apps: List<AppStatus>): View? {
        val ctx: Context = a
        val new = unseen(ctx, apps)
        if (new.isEmpty()) return null

        return LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = UiKt.rounded(UiKt.col(ctx, R.color.glass), UiKt.dpf(ctx, 22f),
                UiKt.col(ctx, R.color.accent), UiKt.dp(ctx, 1))
            setPadding(UiKt.dp(ctx, 16), UiKt.dp(ctx, 14), UiKt.dp(ctx, 14), UiKt.dp(ctx, 14))
            UiKt.rippleForeground(this, false)
            UiKt.pressable(this, 0.98f)
            setOnClickListener { show(a) }

            addView(UiKt.label(ctx, "✦", 22f, UiKt.col(ctx, R.color.accent), false, false),
                LinearLayout.LayoutParams(UiKt.dp(ctx, 34), ViewGroup.LayoutParams.WRAP_CONTENT))

            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                // unseen sorts newest first, so this is the newest unseen entry.
                val first = new.first().entry
                addView(UiKt.label(ctx,
                    if (new.size == 1) (if (isNewApp(first)) "New: ${first.name}"
                        else "${first.name} ${first.versionName} is out")
                    else "${new.size} new things in Ghost Hub",
                    16f, UiKt.col(ctx, R.color.text), true, false))
                // Show *what* is new — the change note for one update, the app
                // names for several — clamped to two lines.
                val detail = if (new.size == 1)
                    // Falls back to the description when the entry lists no changes.
                    first.changes.firstOrNull() ?: first.description
                else new.joinToString(" · ") { "${it.entry.name} ${it.entry.versionName}" }
                addView(UiKt.label(ctx, detail, 13f, UiKt.col(ctx, R.color.text2), false, false)
                    .apply {
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(0, UiKt.dp(ctx, 2), 0, 0)
                    })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            addView(UiKt.label(ctx, "See ›", 14f, UiKt.col(ctx, R.color.accent), true, false)
                .apply { setPadding(UiKt.dp(ctx, 10), 0, 0, 0) })

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = UiKt.dp(ctx, 14) }
        }
    }

    /** Open the tab (also what "See ›" does): switch the filter and re-render
     *  without advancing the cursor, so the tab's contents highlight as NEW. */
    @JvmStatic
    fun show(a: MainActivity) {
        a.filter = MainActivity.Filter.WHATS_NEW
        a.animateNext = true
        a.render()
    }

    /**
     * The tab body: every published app, newest first, with the *new* ones wearing
     * a tinted border and a "NEW" badge. Whether a card is new is purely
     * "published after the last look" ([highlightSince]) — not install/download state.
     */
    @JvmStatic
    fun render(a: MainActivity, box: LinearLayout, apps: List<AppStatus>) {
        // Entries with no publish time (zero or less) are left out of the tab.
        val items = apps.filter { it.entry.published > 0 }
            .sortedByDescending { it.entry.published }
        if (items.isEmpty()) {
            box.addView(UiKt.label(a,
                "Nothing new yet. New apps and updates show up here.",
                15f, UiKt.col(a, R.color.text2), false, false).apply {
                gravity = Gravity.CENTER; setPadding(0, UiKt.dp(a, 28), 0, UiKt.dp(a, 10))
            })
            return
        }
        items.forEachIndexed { i, st ->
            val isNew = st.entry.published > highlightSince
            val row = card(a, st, isNew)
            box.addView(row)
            // Cards animate in only while animateNext is set, and this loop does not clear it.
            if (a.animateNext) {
                row.alpha = 0f; row.translationY = UiKt.dpf(a, 20f)
                // Cards fade in 40 ms apart, so the fifth card (i = 4) starts at 160 ms.
                row.animate().alpha(1f).translationY(0f).setStartDelay(i * 40L)
                    .setDuration(280).start()
            }
        }
    }

    private fun card(a: MainActivity, st: AppStatus, isNew: Boolean): View {
        val e = st.entry
        val tint = a.tintFor(e)
        val ctx: Context = a
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // A NEW card keeps the tint's RGB but forces alpha to 0x99, so tint 0xFF3366CC becomes
            // a 0x993366CC border.
            background = UiKt.rounded(UiKt.col(ctx, R.color.glass), UiKt.dpf(ctx, 22f),
                if (isNew) (tint and 0xFFFFFF) or 0x99000000.toInt()
                else UiKt.col(ctx, R.color.stroke), UiKt.dp(ctx, 1))
            setPadding(UiKt.dp(ctx, 14), UiKt.dp(ctx, 14), UiKt.dp(ctx, 14), UiKt.dp(ctx, 14))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = UiKt.dp(ctx, 12) }
            UiKt.rippleForeground(this, false); setOnClickListener { a.showDetails(st) }

            addView(LinearLayout(ctx).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(ctx).apply { setImageResource(a.iconFor(e)) },
                    LinearLayout.LayoutParams(UiKt.dp(ctx, 48), UiKt.dp(ctx, 48)))
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(UiKt.dp(ctx, 12), 0, UiKt.dp(ctx, 8), 0)
                    addView(UiKt.label(ctx, e.name, 17f, UiKt.col(ctx, R.color.text), true, false).apply {
                        maxLines = 1; ellipsize = TextUtils.TruncateAt.END
                    })
                    addView(UiKt.label(ctx,
                        "${if (isNewApp(e)) "New app" else "Update"} · ${e.versionName} · ${a.ago(e.published)}",
                        12.5f, UiKt.col(ctx, R.color.text2), false, false))
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                // The badge uses the same highlightSince test as the tinted border, so the two
                // always agree.
                if (isNew) addView(UiKt.label(ctx, "NEW", 11f, UiKt.col(ctx, R.color.on_accent),
                    true, false).apply {
                    background = UiKt.rounded(UiKt.col(ctx, R.color.accent), UiKt.dpf(ctx, 10f), 0, 0)
                    setPadding(UiKt.dp(ctx, 8), UiKt.dp(ctx, 3), UiKt.dp(ctx, 8), UiKt.dp(ctx, 3))
                    letterSpacing = 0.08f
                })
            })

            (e.changes.ifEmpty { listOf(e.description) }).take(4).forEach { line ->
                addView(UiKt.label(ctx, "•  $line", 14f, UiKt.col(ctx, R.color.text2), false, false)
                    .apply { setPadding(UiKt.dp(ctx, 4), UiKt.dp(ctx, 8), 0, 0) })
            }

            addView(a.actionPill(st, false),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiKt.dp(ctx, 42)).apply { topMargin = UiKt.dp(ctx, 14) })
        }
    }

    /**
     * Best-effort "a new app just appeared" notification from the background
     * check. The what's-new cursor is left untouched here, so opening the tab
     * still highlights the app NEW via [unseen]/[open]. Notifies once per new app
     * via its own high-water mark ([NOTIFIED]).
     */
    @JvmStatic
    fun notifyNewApps(ctx: Context, apps: List<AppStatus>) {
        val p = prefs(ctx)
        val notified = p.getLong(NOTIFIED, 0L)
        // A stored 0 means unset. The first run records the current time and returns, so apps
        // already in the catalog never trigger a notification.
        if (notified <= 0L) {   // first run: seed the high-water mark, never ping the backlog
            p.edit().putLong(NOTIFIED, now()).apply(); return
        }
        val fresh = apps.filter {
            // Only brand-new, not-installed apps that Keys.allowed accepts qualify. Updates to
            // existing apps never notify here.
            it.state == InstallState.NOT_INSTALLED &&
                it.entry.published > notified && isNewApp(it.entry) &&
                Keys.allowed(ctx, it.entry.pkg)
        }
        if (fresh.isEmpty()) return
        // The mark advances before the permission check and the post. Apps skipped while
        // notifications are off, or lost to a failed post, are never notified later.
        p.edit().putLong(NOTIFIED, fresh.maxOf { it.entry.published }).apply()

        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return
        // The fixed request code 7 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras each time.
        val open = PendingIntent.getActivity(ctx, 7,
            Intent(ctx, MainActivity::class.java).putExtra(EXTRA, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val title = if (fresh.size == 1) "New in Ghost Hub: ${fresh[0].entry.name}"
            else "${fresh.size} new Ghost apps"
        val text = if (fresh.size == 1) fresh[0].entry.description
            else fresh.joinToString(", ") { it.entry.name }
        // Any exception from posting is swallowed, and the high-water mark stays advanced.
        runCatching {
            // The fixed id 44 means a newer notification replaces the previous one rather than
            // stacking; Notes' "updated by itself" note has 43.
            NotificationManagerCompat.from(ctx).notify(44,
                NotificationCompat.Builder(ctx, HubApp.CHANNEL)
                    .setSmallIcon(R.drawable.ic_hub)
                    .setContentTitle(GhostIcons.plain(title))
                    .setContentText(GhostIcons.plain(text))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(GhostIcons.plain(text)))
                    .setAutoCancel(true).setContentIntent(open).build())
        }
    }
}
