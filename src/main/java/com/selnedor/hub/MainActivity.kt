package com.selnedor.hub

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.io.IOException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/** The hub's one screen: header, catalog list, What's New tab, and the sheets and dialogs over it. */
class MainActivity : AppCompatActivity() {

    enum class Filter(val label: String) {
        ALL("All"),
        UPDATES("Updates"),
        INSTALLED("Installed"),
        WHATS_NEW("What's New"),
    }

    var query = ""
    @Volatile var apps: List<AppStatus> = emptyList()
    var filter = Filter.ALL
    var animateNext = false

    lateinit var repo: Repo
    val handler = Handler(Looper.getMainLooper())
    /** Progress of each download in flight, by APK address; -1 while waiting or installing. */
    val busy = HashMap<String, Int>()
    private val pills = HashMap<String, MutableList<Pair<TextView, ProgressRing>>>()
    private val heroFilter = HeroStatusFunction()
    private val installResult = MainActivityLambda51(this)
    @Volatile private var loaded: Result<List<AppStatus>>? = null
    private var loadedAt = 0L
    private var then: ((Any?) -> Any?)? = null
    private var message: View? = null

    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var box: LinearLayout
    private lateinit var fab: TextView
    private lateinit var serverLabel: TextView
    private lateinit var sourceChip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        repo = Repo.from(this)
        val root = FrameLayout(this)
        val sky = HauntedSky(this)
        root.addView(sky, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(96))
            addView(buildHeader())
            box = LinearLayout(this@MainActivity).apply { orientation = LinearLayout.VERTICAL }
            addView(box)
        }
        val scroll = ScrollView(this).apply {
            isFillViewport = true
            setOnScrollChangeListener(ScrollChangeListener(sky))
            addView(layout)
        }
        swipe = SwipeRefreshLayout(this).apply {
            setOnRefreshListener(RefreshListener(this@MainActivity))
            setColorSchemeColors(col(R.color.accent))
            setProgressBackgroundColorSchemeColor(col(R.color.card))
            addView(scroll)
        }
        root.addView(swipe, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        fab = text("", 15f, R.color.on_accent, true).apply {
            background = UiKt.rounded(col(R.color.accent), UiKt.dpf(this@MainActivity, 26f), 0, 0)
            gravity = Gravity.CENTER
            setPadding(dp(22), 0, dp(22), 0)
            elevation = UiKt.dpf(this@MainActivity, 6f)
            visibility = View.GONE
            UiKt.rippleForeground(this, false)
            setOnClickListener { it.post(MainActivityLambda49(this@MainActivity)) }
        }
        root.addView(fab, FrameLayout.LayoutParams(WRAP_CONTENT, dp(52), Gravity.BOTTOM or Gravity.END)
            .apply { setMargins(0, 0, dp(20), dp(20)) })
        ViewCompat.setOnApplyWindowInsetsListener(root, InsetsListener(root, this, layout))
        setContentView(root)

        val ask = registerForActivityResult(ActivityResultContracts.RequestPermission(), PermLauncherCallback())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notesAllowed == null &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) ask.launch(Manifest.permission.POST_NOTIFICATIONS)
        if (intent.getBooleanExtra(WhatsNew.EXTRA, false)) filter = Filter.WHATS_NEW
        UpdateReceiver.schedule(this)
        refresh()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra(WhatsNew.EXTRA, false)) WhatsNew.show(this)
    }

    override fun onResume() {
        super.onResume()
        InstallEvents.screenVisible = true
        InstallEvents.onResult = installResult
        Notes.seen(this)
        handler.post(ReReadRunnable(this))
    }

    override fun onPause() {
        InstallEvents.screenVisible = false
        super.onPause()
    }

    /** Results that come while the screen is covered (the installer's own dialog) still reach it. */
    override fun onDestroy() {
        if (InstallEvents.onResult === installResult) InstallEvents.onResult = null
        super.onDestroy()
    }

    // ---- small builders over UiKt

    private fun dp(v: Int) = UiKt.dp(this, v)
    private fun col(id: Int) = UiKt.col(this, id)
    private fun text(s: CharSequence?, size: Float, color: Int, bold: Boolean = false) =
        UiKt.label(this, s, size, col(color), bold, false)

    private fun button(s: String, fill: Int, color: Int, click: View.OnClickListener) =
        UiKt.label(this, s, 15f, col(color), true, true).apply {
            background = UiKt.rounded(col(fill), UiKt.dpf(this@MainActivity, 21f), col(R.color.stroke), if (fill == R.color.glass) dp(1) else 0)
            setPadding(dp(16), 0, dp(16), 0)
            UiKt.rippleForeground(this, false)
            setOnClickListener(click)
        }

    private fun sheet() = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = UiKt.rounded(col(R.color.panel), UiKt.dpf(this@MainActivity, 28f), col(R.color.stroke), dp(1))
        setPadding(dp(20), dp(18), dp(20), dp(28))
    }

    private fun show(dialog: BottomSheetDialog, sheet: View) {
        dialog.setContentView(ScrollView(this).apply { addView(sheet) })
        dialog.show()
    }

    private fun buildHeader(): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val a = this@MainActivity
        addView(LinearLayout(a).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(ImageView(a).apply { setImageResource(R.drawable.ic_logo) }, LinearLayout.LayoutParams(dp(40), dp(40)))
            addView(LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(10), 0, dp(6), 0)
                addView(text(getString(R.string.app_name), 24f, R.color.text, true))
                serverLabel = text("", 12.5f, R.color.text3).apply {
                    maxLines = 1; ellipsize = TextUtils.TruncateAt.END
                    setOnClickListener(ServerClickListener(a))
                }
                addView(serverLabel)
            }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            sourceChip = text("", 13f, R.color.accent, true).apply {
                background = UiKt.rounded(col(R.color.glass), UiKt.dpf(a, 14f), col(R.color.stroke), dp(1))
                setPadding(dp(12), dp(6), dp(12), dp(6))
                UiKt.rippleForeground(this, false)
                setOnClickListener(MainActivityLambda8(a))
            }
            addView(sourceChip)
            for ((icon, action) in listOf(R.drawable.ic_refresh to MainActivityLambda7(a), R.drawable.ic_settings to MainActivityLambda6(a))) {
                addView(ImageView(a).apply {
                    setImageResource(icon)
                    contentDescription = if (icon == R.drawable.ic_refresh) "Refresh" else "Settings"
                    setPadding(dp(2), dp(9), dp(2), dp(9))
                    UiKt.rippleForeground(this, true)
                    setOnClickListener(FunctionClickListener(action))
                }, LinearLayout.LayoutParams(WRAP_CONTENT, dp(40)))
            }
        })
        addView(EditText(a).apply {
            hint = "🔍 Search Ghost apps"
            setSingleLine()
            setTextColor(col(R.color.text)); setHintTextColor(col(R.color.text3))
            background = UiKt.rounded(col(R.color.well), UiKt.dpf(a, 16f), col(R.color.stroke), dp(1))
            setPadding(dp(16), 0, dp(16), 0)
            addTextChangedListener(HeaderSearchWatcher(a))
        }, LinearLayout.LayoutParams(MATCH_PARENT, dp(48)).apply { topMargin = dp(14) })
        updateHeader()
    }

    private fun updateHeader() {
        serverLabel.text = runCatching { URL(repo.server).host }.getOrDefault(repo.server)
        sourceChip.text = "${repo.source.label} ▾"
    }

    // ---- loading

    fun refresh() {
        swipe.isRefreshing = true
        val repo = Repo.from(this)
        this.repo = repo
        updateHeader()
        thread(name = "catalog") {
            loaded = try { Result.success(repo.load(this)) } catch (e: IOException) { Result.failure(e) }
            runOnUiThread(RefreshRunnable(this))
        }
    }

    /** The apps again, those that [which] picks with the version installed now. */
    fun reRead(which: (AppStatus) -> Boolean) = apps.map { if (which(it)) AppStatus.of(this, it.entry) else it }

    fun statusFor(apkUrl: String): AppStatus? = apps.firstOrNull { repo.urlFor(it.entry) == apkUrl }

    fun showMessage(s: String, retry: Boolean) {
        message = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = UiKt.rounded(col(R.color.card), UiKt.dpf(this@MainActivity, 20f), col(R.color.warn_stroke), dp(1))
            setPadding(dp(16), dp(14), dp(16), dp(10))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(14) }
            addView(text(s, 15f, R.color.text))
            addView(text(if (retry) "↩ Try again" else "OK", 14f, R.color.accent, true).apply {
                setPadding(0, dp(10), dp(16), dp(4))
                setOnClickListener(MessageClickListener(retry, this@MainActivity))
            })
        }
        render()
    }

    // ---- the list

    fun render() {
        box.removeAllViews()
        pills.clear()
        message?.let { (it.parent as? ViewGroup)?.removeView(it); box.addView(it) }
        renderFloat()
        if (apps.isEmpty()) return
        if (filter != Filter.WHATS_NEW) WhatsNew.banner(this, apps)?.let { box.addView(it) }
        renderHero()
        renderChips()
        val found = apps.filter {
            query.isEmpty() || it.entry.name.contains(query, true) || it.entry.description.contains(query, true)
        }
        if (filter == Filter.WHATS_NEW) {
            WhatsNew.open(this, apps)
            WhatsNew.render(this, box, found)
        } else {
            val shown = found.filter {
                when (filter) {
                    Filter.UPDATES -> it.state == InstallState.UPDATE
                    Filter.INSTALLED -> it.state != InstallState.NOT_INSTALLED
                    else -> true
                }
            }.sortedWith(if (filter == Filter.UPDATES) RenderByPublishedComparator() else RenderByNameComparator())
            if (shown.isEmpty()) box.addView(text(
                if (query.isEmpty()) "Nothing here yet." else "No Ghost app matches “$query”.", 15f, R.color.text2
            ).apply { gravity = Gravity.CENTER; setPadding(0, dp(28), 0, dp(10)) })
            shown.forEachIndexed { i, st ->
                val row = row(st)
                box.addView(row)
                if (animateNext) {
                    row.alpha = 0f; row.translationY = UiKt.dpf(this, 20f)
                    row.animate().alpha(1f).translationY(0f).setStartDelay(i * 40L).setDuration(280).start()
                }
            }
        }
        animateNext = false
    }

    private fun stale() = System.currentTimeMillis() - loadedAt > STALE_MS

    /** The apps with an update, as the hero counts them. */
    private fun updates() = apps.filter { heroFilter(it) == true }

    private fun renderHero() {
        val updates = updates()
        if (updates.isEmpty()) return
        box.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = UiKt.rounded(col(R.color.glass), UiKt.dpf(this@MainActivity, 24f), col(R.color.accent_dim), dp(1))
            setPadding(dp(18), dp(16), dp(18), dp(16))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(14) }
            if (updates.size == 1) { UiKt.rippleForeground(this, false); setOnClickListener(DetailsClickListener(this@MainActivity, updates[0])) }
            addView(text(if (updates.size == 1) "⬆ ${updates[0].entry.name} ${updates[0].entry.versionName} is ready"
                else "⬆ ${updates.size} updates are ready", 18f, R.color.text, true))
            addView(text(updates.joinToString(" · ") { it.entry.name }, 13f, R.color.text2).apply {
                maxLines = 2; ellipsize = TextUtils.TruncateAt.END; setPadding(0, dp(4), 0, dp(12))
            })
            addView(button(if (updates.size == 1) "Update" else "Update all", R.color.accent, R.color.on_accent,
                MainActivityLambda5(stale(), this@MainActivity, updates)), LinearLayout.LayoutParams(MATCH_PARENT, dp(42)))
        })
    }

    private fun renderChips() {
        val row = LinearLayout(this)
        for (f in Filter.values()) {
            val n = when (f) {
                Filter.ALL -> 0
                Filter.UPDATES -> updates().size
                Filter.INSTALLED -> apps.count { it.state != InstallState.NOT_INSTALLED }
                Filter.WHATS_NEW -> WhatsNew.unseen(this, apps).size
            }
            val on = f == filter
            row.addView(UiKt.label(this, if (n > 0) "${f.label} $n" else f.label, 14f,
                col(if (on) R.color.on_accent else R.color.text2), on, true).apply {
                background = if (on) UiKt.rounded(col(R.color.accent), UiKt.dpf(this@MainActivity, 17f), 0, 0)
                    else UiKt.rounded(col(R.color.glass), UiKt.dpf(this@MainActivity, 17f), col(R.color.stroke), dp(1))
                setPadding(dp(14), 0, dp(14), 0)
                UiKt.rippleForeground(this, false)
                setOnClickListener(MainActivityLambda50(this@MainActivity, f))
            }, LinearLayout.LayoutParams(WRAP_CONTENT, dp(34)).apply { marginEnd = dp(8) })
        }
        box.addView(HorizontalScrollView(this).apply {
            isHorizontalScrollBarEnabled = false
            addView(row)
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })
    }

    private fun renderFloat() {
        val n = updates().size
        fab.text = "⬇ Update all · $n"
        fab.visibility = if (n > 0) View.VISIBLE else View.GONE
    }

    private fun stateText(st: AppStatus) = when (st.state) {
        InstallState.NOT_INSTALLED -> "Not installed"
        InstallState.UP_TO_DATE -> "Up to date"
        InstallState.UPDATE -> "Update available"
        InstallState.INSTALLED_NEWER -> "Newer installed"
    }

    private fun row(st: AppStatus): View = LinearLayout(this).apply {
        val e = st.entry
        val a = this@MainActivity
        gravity = Gravity.CENTER_VERTICAL
        background = UiKt.rounded(col(R.color.card), UiKt.dpf(a, 20f), col(R.color.stroke), dp(1))
        setPadding(dp(12), dp(12), dp(12), dp(12))
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(10) }
        UiKt.rippleForeground(this, false)
        setOnClickListener(MainActivityLambda48(a, st))
        addView(ImageView(a).apply {
            setImageResource(iconFor(e))
            background = UiKt.rounded((tintFor(e) and 0xFFFFFF) or 0x33000000, UiKt.dpf(a, 14f), 0, 0)
            setPadding(dp(8), dp(8), dp(8), dp(8))
        }, LinearLayout.LayoutParams(dp(52), dp(52)))
        addView(LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(12), 0, dp(8), 0)
            addView(text(e.name, 16.5f, R.color.text, true).apply { maxLines = 1; ellipsize = TextUtils.TruncateAt.END })
            addView(text("${stateText(st)} · ${e.versionName} · ${ago(e.published)}", 12.5f,
                if (st.state == InstallState.UPDATE) R.color.green else R.color.text2).apply { maxLines = 2 })
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(actionPill(st, true), LinearLayout.LayoutParams(dp(92), dp(36)))
    }

    fun iconFor(e: HubEntry): Int = ICONS[e.icon] ?: R.drawable.app_ghost

    fun tintFor(e: HubEntry): Int = col(TINTS[Math.floorMod(e.pkg.hashCode(), TINTS.size)])

    /** How long ago an epoch-seconds time was, in words. */
    fun ago(published: Long): String {
        val s = System.currentTimeMillis() / 1000 - published
        fun n(v: Long, unit: String) = "$v $unit${if (v == 1L) "" else "s"} ago"
        return when {
            s < 60 -> "just now"
            s < 3600 -> n(s / 60, "minute")
            s < 86_400 -> n(s / 3600, "hour")
            s < 30 * 86_400 -> n(s / 86_400, "day")
            s < 365 * 86_400 -> n(s / (30 * 86_400), "month")
            else -> n(s / (365 * 86_400), "year")
        }
    }

    /** The Install / Update / Open button of an app, with its ring while it downloads. */
    fun actionPill(st: AppStatus, small: Boolean): View {
        val url = repo.urlFor(st.entry)
        val fill = when (st.state) {
            InstallState.NOT_INSTALLED -> R.color.accent
            InstallState.UPDATE -> R.color.green
            else -> R.color.card_hi
        }
        val label = UiKt.label(this, when (st.state) {
            InstallState.NOT_INSTALLED -> "Install"
            InstallState.UPDATE -> "Update"
            else -> "Open"
        }, if (small) 14f else 15f, col(if (fill == R.color.card_hi) R.color.text else R.color.on_accent), true, true)
        val ring = ProgressRing(this).apply { visibility = View.GONE }
        pills.getOrPut(url) { ArrayList() }.add(label to ring)
        return FrameLayout(this).apply {
            background = UiKt.rounded(col(fill), UiKt.dpf(this@MainActivity, if (small) 18f else 21f), 0, 0)
            UiKt.rippleForeground(this, false)
            UiKt.pressable(this, 0.96f)
            setOnClickListener(PillClickListener(st, this@MainActivity, st.entry))
            addView(label, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(ring, FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER_VERTICAL or Gravity.START)
                .apply { marginStart = dp(8) })
            busy[url]?.let { showProgress(label, ring, it) }
        }
    }

    private fun showProgress(label: TextView, ring: ProgressRing, progress: Int) {
        ring.visibility = View.VISIBLE
        ring.set(if (progress >= 0) progress / 100f else -1f, col(R.color.accent))
        label.text = if (progress >= 0) "   $progress%" else "   …"
    }

    /** [apkUrl] is the APK address of the app; -1 shows the ring turning (waiting or installing). */
    fun onProgress(apkUrl: String, progress: Int) {
        busy[apkUrl] = progress
        pills[apkUrl]?.forEach { (label, ring) -> showProgress(label, ring, progress) }
    }

    // ---- details

    fun showDetails(status: AppStatus) {
        val e = status.entry
        val dialog = BottomSheetDialog(this)
        val installed = runCatching { packageManager.getPackageInfo(e.pkg, 0).versionName }.getOrNull()
        val sheet = sheet()
        sheet.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(ImageView(this@MainActivity).apply { setImageResource(iconFor(e)) }, LinearLayout.LayoutParams(dp(60), dp(60)))
            addView(LinearLayout(this@MainActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(14), 0, 0, 0)
                addView(text(e.name, 22f, R.color.text, true))
                addView(text(e.pkg, 12f, R.color.text3))
            })
        })
        sheet.addView(text("Offered ${e.versionName} · Installed ${installed ?: "none"}\n" +
            "${size(e.size)} · published ${ago(e.published)}", 13.5f, R.color.text2).apply { setPadding(0, dp(14), 0, 0) })
        val desc = text(e.description, 15f, R.color.text).apply {
            maxLines = 4; ellipsize = TextUtils.TruncateAt.END; setPadding(0, dp(14), 0, 0)
        }
        sheet.addView(desc)
        if (e.description.length > 160) sheet.addView(text("More", 14f, R.color.accent, true).apply {
            setPadding(0, dp(6), 0, 0)
            setOnClickListener(DetailsViewClickListener(dialog, desc, this@MainActivity, e))
        })
        if (e.changes.isNotEmpty()) {
            sheet.addView(text("What's new in ${e.versionName}", 16f, R.color.text, true).apply { setPadding(0, dp(16), 0, dp(4)) })
            val changes = text(bullets(e.changes.take(3)), 14f, R.color.text2)
            sheet.addView(changes)
            if (e.changes.size > 3) sheet.addView(text("All ${e.changes.size} changes", 14f, R.color.accent, true).apply {
                setPadding(0, dp(6), 0, 0)
                setOnClickListener(DetailsViewAltClickListener(dialog, changes, this@MainActivity, e))
            })
        }
        val main = actionPill(status, false).apply {
            setOnClickListener(DetailsDialogClickListener(dialog, DetailsStatusFunction(this@MainActivity, status)))
        }
        sheet.addView(main, LinearLayout.LayoutParams(MATCH_PARENT, dp(46)).apply { topMargin = dp(18) })
        sheet.addView(LinearLayout(this).apply {
            if (installed != null) addView(button("ℹ App info", R.color.glass, R.color.text,
                DetailsDialogClickListener(dialog, DetailsStatusAltFunction(this@MainActivity, status))),
                LinearLayout.LayoutParams(0, dp(42), 1f).apply { marginEnd = dp(8) })
            addView(button("🔗 Share", R.color.glass, R.color.text,
                DetailsDialogClickListener(dialog, DetailsEntryFunction(this@MainActivity, e))),
                LinearLayout.LayoutParams(0, dp(42), 1f).apply { marginEnd = dp(8) })
            addView(button("📋 Copy link", R.color.glass, R.color.text,
                DetailsEntryClickListener(dialog, this@MainActivity, e)), LinearLayout.LayoutParams(0, dp(42), 1f))
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(10) })
        show(dialog, sheet)
    }

    private fun bullets(lines: List<String>) = lines.joinToString("\n") { "•  $it" }

    private fun size(bytes: Long) =
        if (bytes >= 1_000_000) String.format("%.1f MB", bytes / 1_000_000.0) else "${(bytes + 999) / 1000} KB"

    // ---- install, update, open

    /** What an app's button does: install or update it, or open it; nothing while it downloads. */
    fun act(st: AppStatus) {
        if (busy.containsKey(repo.urlFor(st.entry))) return
        if (st.state == InstallState.NOT_INSTALLED || st.state == InstallState.UPDATE) install(st) else open(st.entry)
    }

    private fun open(e: HubEntry) {
        val launch = packageManager.getLaunchIntentForPackage(e.pkg)
        if (launch != null) startActivity(launch) else showMessage("${e.name} has no screen to open.", false)
    }

    /** False, after asking the user to allow it, while the hub may not install apps. */
    fun ensureCanInstall(): Boolean {
        if (packageManager.canRequestPackageInstalls()) return true
        AlertDialog.Builder(this)
            .setTitle("Allow Ghost Hub to install apps")
            .setMessage("Android asks once. Turn on “Allow from this source”, then come back and try again.")
            .setPositiveButton("Open settings", InstallDialogClickListener(this))
            .setNegativeButton("Not now", null)
            .show()
        return false
    }

    private fun install(st: AppStatus) {
        if (!ensureCanInstall()) return
        val url = repo.urlFor(st.entry)
        val metered = getSystemService(ConnectivityManager::class.java)?.isActiveNetworkMetered == true
        if (AutoUpdateJob.setting(this, AutoUpdateJob.WIFI_ONLY) && metered) AlertDialog.Builder(this)
            .setTitle("Not on Wi-Fi")
            .setMessage("Download ${st.entry.name} (${size(st.entry.size)}) over mobile data?")
            .setPositiveButton("Download", DownloadConfirmClickListener(this, url))
            .setNegativeButton("Not now", null)
            .show()
        else downloadAndInstallNow(this, url, st)
    }

    /** Downloads on this thread: the file, or the failure. */
    private fun fetch(repo: Repo, entry: HubEntry, progress: (Int) -> Any?): Result<File> = try {
        Result.success(Installer.download(this, repo, entry) { progress(it) })
    } catch (e: IOException) {
        Result.failure(e)
    }

    private fun installAll(list: List<AppStatus>) {
        val repo = repo
        for (st in list) onProgress(repo.urlFor(st.entry), -1)
        thread(name = "update-all") {
            for (st in list) {
                val url = repo.urlFor(st.entry)
                val result = InstallEvents.expect(st.entry.pkg)
                DownloadInstallRunnable(this, url, fetch(repo, st.entry, MainActivityLambda54(this, url))).run()
                result.await(10, TimeUnit.MINUTES)
            }
            runOnUiThread(ReReadItemsRunnable(list, this))
        }
    }

    // ---- settings, history, server, source

    private fun showSettings() {
        val dialog = BottomSheetDialog(this)
        val sheet = sheet()
        sheet.addView(text("⚙ Settings", 20f, R.color.text, true).apply { setPadding(0, 0, 0, dp(8)) })
        toggleRow(sheet, "🔁 Update apps by itself", "Apps that Ghost Hub installed are updated in the background.",
            AutoUpdateJob.AUTO_UPDATE, SettingsToggleFunction1(this))
        toggleRow(sheet, "📶 Only on Wi-Fi", "Background checks and downloads wait for Wi-Fi.",
            AutoUpdateJob.WIFI_ONLY, SettingsToggleFunction2(this))
        toggleRow(sheet, "🔔 New app notes", "A note when a brand-new Ghost app comes out.",
            AutoUpdateJob.NEW_APP_NOTES, SettingsToggleFunction3(this))
        val apk = File(cacheDir, "apk")
        for ((title, sub, action) in listOf(
            Triple("🕘 History", "Updates made through Ghost Hub", SettingsDialogFunction1(dialog, this)),
            Triple("🌐 Server", repo.server, SettingsDialogFunction2(dialog, this)),
            Triple("📚 Source", repo.source.label, MainActivityLambda45(dialog, this)),
            Triple("🧹 Downloaded files", size(apk.listFiles()?.sumOf { it.length() } ?: 0L), MainActivityLambda46(apk, this, dialog)),
        )) sheet.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(12), 0, dp(12))
            UiKt.rippleForeground(this, false)
            setOnClickListener(FunctionClickListenerAlt(action))
            addView(text(title, 16f, R.color.text, true))
            addView(text(sub, 13f, R.color.text2))
        })
        sheet.addView(UiKt.label(this, "Ghost Hub ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            12f, col(R.color.text3), false, true).apply { setPadding(0, dp(14), 0, 0) })
        show(dialog, sheet)
    }

    private fun toggleRow(sheet: LinearLayout, title: String, sub: String, key: String, function: (Any?) -> Any?) {
        val on = Ref.BooleanRef().apply { element = AutoUpdateJob.setting(this@MainActivity, key) }
        val row = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(0, dp(12), 0, dp(12)) }
        row.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(text(title, 16f, R.color.text, true))
            addView(text(sub, 13f, R.color.text2))
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        val track = LinearLayout(this).apply { setPadding(dp(3), dp(3), dp(3), dp(3)) }
        val knob = FrameLayout(this)
        track.addView(knob, LinearLayout.LayoutParams(dp(22), dp(22)))
        paintToggle(track, knob, on.element)
        row.addView(track, LinearLayout.LayoutParams(dp(50), dp(28)).apply { marginStart = dp(12) })
        row.setOnClickListener(ToggleRowClickListener(on, track, function, knob, this, row))
        sheet.addView(row)
    }

    fun paintToggle(track: LinearLayout, knob: FrameLayout, on: Boolean) {
        track.gravity = (if (on) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
        track.background = UiKt.rounded(col(if (on) R.color.accent else R.color.stroke), UiKt.dpf(this, 14f), 0, 0)
        knob.background = UiKt.rounded(col(if (on) R.color.on_accent else R.color.text2), UiKt.dpf(this, 11f), 0, 0)
        track.contentDescription = if (on) "on" else "off"
    }

    private fun showHistory() {
        val dialog = BottomSheetDialog(this)
        val sheet = sheet()
        sheet.addView(text("🕘 History", 20f, R.color.text, true).apply { setPadding(0, 0, 0, dp(8)) })
        val all = History.all(this)
        if (all.isEmpty()) sheet.addView(text("No updates yet. Updates made through Ghost Hub show up here.", 15f, R.color.text2))
        for (d in all) sheet.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(10), 0, dp(10))
            tag = d.pkg
            UiKt.rippleForeground(this, false)
            setOnClickListener(HistoryClickListener(this@MainActivity, dialog))
            addView(text(d.name, 16f, R.color.text, true))
            addView(text("${d.from ?: "new"} → ${d.to} · ${ago(d.time / 1000)}", 13f, R.color.text2))
        })
        if (all.isNotEmpty()) sheet.addView(text("🗑 Clear history", 15f, R.color.red, true).apply {
            setPadding(0, dp(16), 0, dp(4))
            setOnClickListener {
                History.clear(this@MainActivity)
                dialog.dismiss()
                showMessage("History cleared.", false)
            }
        })
        show(dialog, sheet)
    }

    fun showServerDialog() {
        val edit = EditText(this).apply {
            setText(repo.server)
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        }
        AlertDialog.Builder(this)
            .setTitle("Catalog server")
            .setMessage("The address Ghost Hub reads its catalog from.")
            .setView(FrameLayout(this).apply { setPadding(dp(20), 0, dp(20), 0); addView(edit) })
            .setPositiveButton("Save", ServerInputClickListener(edit, this))
            .setNeutralButton("Default", ServerResetClickListener(this))
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun showSourceDialog() {
        val sources = Repo.Source.values()
        AlertDialog.Builder(this)
            .setTitle("Catalog source")
            .setSingleChoiceItems(sources.map { it.label }.toTypedArray(), sources.indexOf(repo.source),
                SourceDialogClickListener(this, sources))
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Drops the list of the old server or source and loads the new one. */
    fun reload() {
        apps = emptyList()
        message = null
        render()
        refresh()
    }

    companion object {
        private const val STALE_MS = 10 * 60_000L
        private val TINTS = intArrayOf(R.color.accent, R.color.violet, R.color.green, R.color.yellow, R.color.red)
        private val ICONS = mapOf(
            "alarm" to R.drawable.app_alarm, "alerts" to R.drawable.app_alerts, "bot" to R.drawable.app_bot,
            "browser" to R.drawable.app_browser, "cookie" to R.drawable.app_cookie, "counter" to R.drawable.app_counter,
            "dice" to R.drawable.app_dice, "editor" to R.drawable.app_editor, "ghost" to R.drawable.app_ghost,
            "graphwar" to R.drawable.app_graphwar, "invest" to R.drawable.app_invest, "music" to R.drawable.app_music,
            "school" to R.drawable.app_school, "terminal" to R.drawable.app_terminal, "video" to R.drawable.app_video,
            "volume" to R.drawable.app_volume, "vpn" to R.drawable.app_vpn, "weather" to R.drawable.app_weather,
        )

        /** The answer to the notification permission in this process; null until asked. */
        @Volatile var notesAllowed: Boolean? = null

        private fun prefs(ctx: Context) = ctx.getSharedPreferences("hub", Context.MODE_PRIVATE)

        fun handlePermResult(result: Boolean) {
            notesAllowed = result
        }

        fun buildHeaderLambda30(activity: MainActivity): Any? = activity.showSettings()

        fun buildHeaderLambda31(activity: MainActivity): Any? = activity.refresh()

        fun onCreateScroll(sky: HauntedSky, view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            sky.scroll = scrollY.toFloat()
        }

        fun onCreateInsets(view: View, activity: MainActivity, layout: LinearLayout, v: View, compat: WindowInsetsCompat): WindowInsetsCompat {
            val bars = compat.getInsets(WindowInsetsCompat.Type.systemBars())
            layout.setPadding(layout.paddingLeft, bars.top + activity.dp(8), layout.paddingRight, bars.bottom + activity.dp(96))
            (activity.fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bars.bottom + activity.dp(20)
            activity.fab.requestLayout()
            return compat
        }

        fun onCreateServerClick(activity: MainActivity, view: View) = activity.showServerDialog()

        fun refreshDone(activity: MainActivity) {
            activity.swipe.isRefreshing = false
            val result = activity.loaded!!
            val error = result.exceptionOrNull()
            if (error != null) {
                activity.then = null
                val why = if (error is UnknownHostException) "No network, or no server of that name." else error.message ?: error
                activity.showMessage("Couldn't load the catalog from ${activity.serverLabel.text}. $why", true)
                return
            }
            activity.apps = result.getOrThrow()
            activity.loadedAt = System.currentTimeMillis()
            activity.message = null
            activity.render()
            activity.then?.let { activity.then = null; activity.handler.post(MainActivityLambda9(activity, it)) }
        }

        fun showMessageClick(retry: Boolean, activity: MainActivity, view: View) {
            activity.message = null
            if (retry) activity.refresh()
            activity.render()
        }

        /** Reads again which version of each app is installed; renders when any state changed. */
        fun reReadInstalledDone(activity: MainActivity) {
            val now = activity.reRead { true }
            if (now.map { it.state } == activity.apps.map { it.state }) return
            activity.apps = now
            activity.render()
        }

        fun reReadInstalledItems(items: List<*>, activity: MainActivity) {
            val pkgs = items.mapNotNull { (it as? AppStatus)?.entry?.pkg }.toSet()
            for (st in activity.apps) if (st.entry.pkg in pkgs) activity.busy.remove(activity.repo.urlFor(st.entry))
            activity.apps = activity.reRead { it.entry.pkg in pkgs }
            activity.render()
        }

        /** [pkg] is a package name; null re-reads every app. */
        fun refreshItem(activity: MainActivity, pkg: Any?) {
            activity.apps = activity.reRead { pkg == null || it.entry.pkg == pkg }
            activity.render()
        }

        /** Loads the catalog again, then hands [function] the apps of [items] that still have an update. */
        fun refreshThenRun(items: Any?, activity: MainActivity, function: (List<*>) -> Any?) {
            val pkgs = (items as? List<*>)?.mapNotNull { (it as? AppStatus)?.entry?.pkg }
            activity.then = { fresh -> function((fresh as List<*>).filter { pkgs == null || (it as AppStatus).entry.pkg in pkgs }) }
            activity.refresh()
        }

        fun refreshThenLambda194(activity: MainActivity, function: (Any?) -> Any?): Any? =
            function(activity.updates())

        fun heroStatus(status: AppStatus): Any? = status.state == InstallState.UPDATE

        /** Update all: a [stale] catalog is loaded again first. */
        fun renderHeroLambda99Lambda98(stale: Boolean, activity: MainActivity, items: List<*>, v: View?) {
            val next = InstallListFunction(activity.repo.server, activity)
            if (stale) activity.handler.post(RefreshThenRunnable(items, activity, next)) else next(items)
        }

        fun renderFloatLambda86(activity: MainActivity) =
            renderHeroLambda99Lambda98(activity.stale(), activity, activity.updates(), null)

        fun renderChipsLambda117Lambda115Lambda114(activity: MainActivity, filter: Filter, v: View?) {
            activity.filter = filter
            activity.animateNext = true
            activity.render()
        }

        fun actionPillClick(status: AppStatus, activity: MainActivity, entry: HubEntry, view: View) = activity.act(status)

        fun detailsDialogClick(dialog: BottomSheetDialog, function: () -> Any?, view: View) {
            dialog.dismiss()
            function()
        }

        fun detailsForStatus(activity: MainActivity, status: AppStatus): Any? = activity.act(status)

        /** The system's page of an installed app (storage, permissions, uninstall). */
        fun detailsAppInfo(activity: MainActivity, status: AppStatus): Any? = activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", status.entry.pkg, null)))

        /** Shares the app's name and download address. */
        fun detailsForEntry(activity: MainActivity, entry: HubEntry): Any? = activity.startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "${entry.name} ${entry.versionName}: ${activity.repo.urlFor(entry)}"), entry.name))

        /** Copies the app's download address; the button says so. */
        fun detailsEntryClick(dialog: BottomSheetDialog, activity: MainActivity, entry: HubEntry, view: View) {
            activity.getSystemService(ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText(entry.name, activity.repo.urlFor(entry)))
            (view as? TextView)?.text = "✅ Copied"
        }

        /** More / Less of the description. */
        fun detailsViewClickMore(dialog: BottomSheetDialog, textView: TextView, activity: MainActivity, entry: HubEntry, view: View) {
            val open = textView.maxLines == Int.MAX_VALUE
            textView.maxLines = if (open) 4 else Int.MAX_VALUE
            (view as? TextView)?.text = if (open) "More" else "Less"
        }

        /** All changes, or the first three again. */
        fun detailsViewClickChanges(dialog: BottomSheetDialog, textView: TextView, activity: MainActivity, entry: HubEntry, view: View) {
            val all = textView.tag == true
            textView.text = activity.bullets(if (all) entry.changes.take(3) else entry.changes)
            textView.tag = !all
            (view as? TextView)?.text = if (all) "All ${entry.changes.size} changes" else "Fewer changes"
        }

        fun ensureCanInstallClick(activity: MainActivity, di: DialogInterface, i: Int) {
            if (i != DialogInterface.BUTTON_POSITIVE) return
            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)))
        }

        fun confirmDownloadInstall(activity: MainActivity, apkUrl: String, di: DialogInterface, i: Int) {
            if (i != DialogInterface.BUTTON_POSITIVE) return
            val st = activity.statusFor(apkUrl) ?: return
            activity.handler.post(DownloadInstallNowRunnable(activity, apkUrl, st))
        }

        /** Asks before updating [items] from [server] one after another, the hub itself last. */
        fun confirmDownloadInstallList(server: String, activity: MainActivity, items: List<*>): Any? {
            val list = items.filterIsInstance<AppStatus>().filter { it.state == InstallState.UPDATE }
                .sortedWith(UpdateAllComparator(activity))
            if (list.isEmpty()) return activity.showMessage("Every Ghost app is up to date.", false)
            if (!activity.ensureCanInstall()) return null
            return AlertDialog.Builder(activity)
                .setTitle(if (list.size == 1) "Update ${list[0].entry.name}?" else "Update ${list.size} apps?")
                .setMessage(list.joinToString("\n") { "${it.entry.name} ${it.entry.versionName}" } + "\n\nFrom $server")
                .setPositiveButton("Update") { _, _ -> activity.installAll(list) }
                .setNegativeButton("Not now", null)
                .show()
        }

        fun downloadAndInstallNow(activity: MainActivity, apkUrl: String, status: AppStatus) {
            activity.onProgress(apkUrl, 0)
            val repo = activity.repo
            thread(name = "download") {
                DownloadInstallRunnable(activity, apkUrl, activity.fetch(repo, status.entry, MainActivityLambda52(activity, apkUrl))).run()
            }
        }

        fun downloadAndInstallLambda189Lambda181Lambda177(activity: MainActivity, apkUrl: String, progress: Int): Any? =
            activity.runOnUiThread(ProgressRunnable(activity, apkUrl, progress))

        fun downloadAndInstallLambda189Lambda181Lambda180(activity: MainActivity, apkUrl: String, progress: Int): Any? =
            activity.runOnUiThread(MainActivityLambda47(activity, apkUrl, progress))

        /** On the download's thread: installs the downloaded file, or reports the failure as the install's result. */
        fun finishDownloadAndInstall(activity: MainActivity, apkUrl: String, download: Result<File>) {
            val st = activity.statusFor(apkUrl) ?: return
            val error = download.exceptionOrNull() ?: try {
                activity.runOnUiThread(MainActivityLambda53(activity, apkUrl))
                Installer.install(activity, st.entry, download.getOrThrow())
                null
            } catch (e: IOException) {
                e
            }
            if (error != null) InstallEvents.post(st.entry.pkg, false, error.message ?: error.toString())
        }

        /** An install's result, on the main thread. */
        fun onResumeLambda20(activity: MainActivity, pkg: String, ok: Boolean, message: String?) {
            val st = activity.apps.firstOrNull { it.entry.pkg == pkg }
            if (st != null) activity.busy.remove(activity.repo.urlFor(st.entry))
            if (!ok) activity.showMessage("${st?.entry?.name ?: pkg} wasn't installed. ${message ?: "The installer stopped."}", false)
            activity.handler.post(RefreshItemRunnable(activity, pkg))
        }

        fun toggleRowClick(on: Ref.BooleanRef, track: LinearLayout, function: (Any?) -> Any?, knob: FrameLayout,
                           activity: MainActivity, row: View, view: View) {
            on.element = !on.element
            activity.paintToggle(track, knob, on.element)
            function(on.element)
        }

        /** Updating by itself: the background check is armed again with the new setting. */
        fun settingsToggleAutoUpdate(activity: MainActivity, checked: Boolean): Any? {
            prefs(activity).edit().putBoolean(AutoUpdateJob.AUTO_UPDATE, checked).apply()
            return UpdateReceiver.schedule(activity)
        }

        /** Only on Wi-Fi: the background check is armed again for the network it may use. */
        fun settingsToggleWifiOnly(activity: MainActivity, checked: Boolean): Any? {
            prefs(activity).edit().putBoolean(AutoUpdateJob.WIFI_ONLY, checked).apply()
            return UpdateReceiver.schedule(activity)
        }

        fun settingsToggleNewAppNotes(activity: MainActivity, checked: Boolean): Any? =
            prefs(activity).edit().putBoolean(AutoUpdateJob.NEW_APP_NOTES, checked).apply()

        fun settingsDialogHistory(dialog: BottomSheetDialog, activity: MainActivity): Any? {
            dialog.dismiss()
            return activity.showHistory()
        }

        fun settingsDialogServer(dialog: BottomSheetDialog, activity: MainActivity): Any? {
            dialog.dismiss()
            return activity.showServerDialog()
        }

        fun showSettingsLambda211(dialog: BottomSheetDialog, activity: MainActivity): Any? {
            dialog.dismiss()
            return activity.showSourceDialog()
        }

        /** Deletes the downloaded APKs in [file]. */
        fun showSettingsLambda214(file: File, activity: MainActivity, dialog: BottomSheetDialog): Any? {
            val files = file.listFiles().orEmpty()
            val freed = files.sumOf { it.length() }
            files.forEach { it.delete() }
            dialog.dismiss()
            return activity.showMessage("🧹 Cleared ${activity.size(freed)} of downloaded files.", false)
        }

        /** Opens the details of the app of the tapped history line. */
        fun showHistoryItemClick(activity: MainActivity, dialog: BottomSheetDialog, view: View) {
            val st = activity.apps.firstOrNull { it.entry.pkg == view.tag } ?: return
            dialog.dismiss()
            activity.showDetails(st)
        }

        fun serverInputClick(edit: EditText, activity: MainActivity, di: DialogInterface, i: Int) {
            val address = edit.text.toString().trim().let { if (it.endsWith("/")) it else "$it/" }
            val url = runCatching { URL(address) }.getOrNull()
            if (url == null || url.protocol !in listOf("http", "https") || url.host.isEmpty()) {
                AlertDialog.Builder(activity)
                    .setMessage("“${address.trimEnd('/')}” isn't a web address.")
                    .setPositiveButton("Try again", ServerDialogClickListener(activity))
                    .show()
                return
            }
            prefs(activity).edit().putString("server", address).apply()
            activity.reload()
        }

        fun serverResetClick(activity: MainActivity, di: DialogInterface, i: Int) {
            prefs(activity).edit().remove("server").apply()
            activity.reload()
        }

        fun sourceDialogClick(activity: MainActivity, sources: Array<Repo.Source>, di: DialogInterface, i: Int) {
            prefs(activity).edit().putString("source", sources[i].name).apply()
            di.dismiss()
            activity.reload()
        }
    }
}
