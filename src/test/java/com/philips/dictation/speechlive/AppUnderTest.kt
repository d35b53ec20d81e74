package com.philips.dictation.speechlive

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import java.time.Duration
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.recorder.RecorderActivity
import com.philips.dictation.speechlive.settings.SettingsActivity
import com.philips.dictation.speechlive.start.StartActivity
import com.philips.dictation.speechlive.torleza.DictationAdapter
import com.philips.dictation.speechlive.torleza.DictationFragment
import com.philips.dictation.speechlive.torleza.DictationPagerActivity
import com.philips.dictation.speechlive.util.services.RecordingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account
import stubs.server.StandInServer
import torleza.entity.DictationGroup

/**
 * Drives the app as it is joined, for the job tests: the stand-in server, the launcher, the login
 * screen and the screens they open. Call [server] from a `@BeforeClass`, before the app is built,
 * so that the app's services read the stand-in's addresses.
 */
object AppUnderTest {

    /**
     * The application Robolectric built from the manifest, cast to SpeechLiveApp through the
     * declared return type.
     */
    val app: SpeechLiveApp get() = ApplicationProvider.getApplicationContext()

    /**
     * Lazy, so the server starts on the first read of server and only once while this object is
     * loaded.
     */
    private val started: StandInServer by lazy { StandInServer().start() }

    /**
     * One stand-in server per Robolectric sandbox (each loads this object anew); the app is pointed
     * at it by its system properties on every call, since a test in another sandbox may have
     * pointed them at that sandbox's server.
     */
    val server: StandInServer
        get() = started.also {
            System.setProperty("speechlive.identity.url", it.identityUrl)
            System.setProperty("speechlive.connectivity.probe.url", it.probeUrl)
            System.setProperty("speechlive.configcat.url", it.flagsUrl)
            // The identity provider's sign-in stands in on the device (stubs/device); its sign-out
            // sends the end-of-session call to this machine rather than to the provider's host.
            System.setProperty("speechlive.identity.provider.url", "https://127.0.0.1/tfp/stand-in/B2C_1_signin/")
        }

    /** Creates [account] on the stand-in and signs it in; returns the intent the login screen then starts. */
    fun signIn(account: Account): Intent {
        server.addAccount(account)
        // openLoginScreen has already consumed the launcher's own start, so the intent returned
        // next is the one the login screen starts after signing in.
        signIn(openLoginScreen(), account.email, account.password)
        return awaitStartedActivity()
    }

    /**
     * Signs [account] in as an author who may record and builds the dictation list it opens. The
     * recording permissions are granted, and the app's recording service answers its binding:
     * Robolectric hands a bound connection no binder unless told which service answers.
     */
    fun openDictationList(account: Account): ActivityController<DictationPagerActivity> {
        val started = signIn(account)
        // The permissions are granted before the list is built, so permission checks made during
        // its setup already pass.
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.FOREGROUND_SERVICE_MICROPHONE, Manifest.permission.POST_NOTIFICATIONS
        )
        // setupService creates the service and runs onCreate. Its binder then answers every
        // bindService call that names this component.
        val service = Robolectric.setupService(RecordingService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RecordingService::class.java), service.onBind(Intent()))
        // setup takes the activity through create, start and resume and makes it visible, so the
        // list is on screen when it is returned.
        return Robolectric.buildActivity(DictationPagerActivity::class.java, started).setup()
    }

    /** The list's new-dictation button opens the recorder. */
    fun openNewDictation(list: DictationPagerActivity): RecorderActivity {
        // The click is made only once the button is enabled. If that takes longer than thirty
        // seconds, the test fails.
        assertTrue(idleUntil { list.binding.fabDictation.isEnabled })
        list.binding.fabDictation.performClick()
        return awaitRecorder()
    }

    /** The list's settings button opens the settings list. */
    fun openSettings(list: DictationPagerActivity): ActivityController<SettingsActivity> {
        list.binding.toolbarSettings.performClick()
        val next = awaitStartedActivity()
        // The !! throws if the started intent names no component, and a different screen fails the
        // assertion.
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, next).setup()
    }

    /** The settings list's row that shows [text] opens its screen, a [T]. */
    inline fun <reified T : Activity> openSetting(settings: SettingsActivity, text: String): T {
        // row waits until a row with this text is laid out, so a list that is still loading is not
        // an error.
        row(settings.findViewById(R.id.rvSettings), text).performClick()
        val next = awaitStartedActivity()
        assertEquals(T::class.java.name, next.component!!.className)
        // Because T is reified, the helper can both check the activity class and build it without
        // a Class argument.
        return Robolectric.buildActivity(T::class.java, next).setup().get()
    }

    /** Builds the recorder that the app starts; other screens started meanwhile are passed over. */
    fun awaitRecorder(): RecorderActivity {
        var intent: Intent
        // Each awaitStartedActivity pops one intent, so the loop discards starts of other screens.
        // It ends with the recorder, or with the AssertionError raised when no further screen
        // starts within thirty seconds.
        do intent = awaitStartedActivity() while (intent.component?.className != RecorderActivity::class.java.name)
        return Robolectric.buildActivity(RecorderActivity::class.java, intent).setup().get()
    }

    /** The list's [group] tab, shown. */
    fun DictationPagerActivity.page(group: DictationGroup): DictationFragment {
        // Tabs are counted from the second DictationGroup constant: the group with ordinal 1 shows
        // tab 0.
        findViewById<ViewPager2>(R.id.dictation_viewpager).currentItem = group.ordinal - 1
        // Fragments are matched by the group name in their arguments, not by position. first
        // throws NoSuchElementException if that tab's fragment is not attached.
        return supportFragmentManager.fragments.filterIsInstance<DictationFragment>()
            .first { it.requireArguments().getString("dictation_group") == group.name }
    }

    /** The dictation rows that the list's [group] tab shows, laid out. */
    fun DictationPagerActivity.rowsOf(group: DictationGroup): List<View> {
        val list = findRecycler(page(group).requireView())!!
        // Measuring and laying out by hand makes the RecyclerView create its row views without
        // waiting for a frame.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // Only dictation view holders count, so other kinds of row in the adapter are left out.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildViewHolder(it) is DictationAdapter.DictationViewHolder }
    }

    /** Whether the list's [page] shows a load (a refresh or a page), during which it ignores taps on its rows. */
    fun isLoading(page: DictationFragment): Boolean =
        page.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing ||
            page.requireView().findViewById<View>(R.id.recycler_progress_bar).visibility == View.VISIBLE

    /** Launches the app as Android does and builds the login screen it opens. */
    fun openLoginScreen(): LoginActivity {
        // The launcher intent declared in the manifest; the !! fails if the package declares none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The start screen is built only so that it routes onward, and the screen it starts must
        // be the login screen.
        Robolectric.buildActivity(StartActivity::class.java, launch).setup()
        val next = awaitStartedActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
    }

    /** Ten quick logo taps open the test login dialog; it is filled in and confirmed. */
    fun signIn(login: LoginActivity, email: String, password: String) {
        ShadowDialog.getLatestDialog()?.dismiss()
        repeat(10) { login.findViewById<View>(R.id.img_logo).performClick() }
        // The cast fails at once if the taps opened no AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.tfUsername)!!.setText(email)
        dialog.findViewById<EditText>(R.id.tfPassword)!!.setText(password)
        // awaitDialogAfter then waits for the outcome of the sign-in: a message dialog or the next
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitDialogAfter(dialog)
    }

    /** Waits until a dialog other than [previous] shows a message, or a screen is started. */
    fun awaitDialogAfter(previous: Dialog) {
        idleUntil {
            // A progress dialog reading "Please wait" does not count as an outcome. Peeking leaves
            // any started intent queued for awaitStartedActivity.
            val latest = ShadowDialog.getLatestDialog()
            (latest !== previous && latest != null && dialogText().isNotEmpty() && !dialogText().contains("Please wait")) ||
                shadowOf(app).peekNextStartedActivity() != null
        }
    }

    /**
     * Runs the main looper until [done] holds, for at most 30 s (the app's background work runs
     * meanwhile); its clock moves on as it idles, so the app's delayed work runs too.
     */
    fun idleUntil(done: () -> Boolean): Boolean {
        // The deadline is wall-clock time. Each round idles the looper 20 ms of its clock and
        // sleeps 20 ms of real time, so about 750 rounds fit into thirty seconds.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // done is checked only after idling, so even a condition that already holds costs one
            // round.
            if (done()) return true
            Thread.sleep(20)
        }
        // Some callers ignore the result and carry on; others turn false into a failure.
        return false
    }

    fun awaitStartedActivity(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent from the queue, so each started screen is
        // returned once. also captures the intent from inside the condition.
        if (!idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }) throw AssertionError("no screen opened")
        return started!!
    }

    /**
     * Joins every text in the latest dialog in view-tree order, and gives "" when no dialog has
     * been shown.
     */
    fun dialogText(): String =
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }?.joinToString(" ") ?: ""

    /**
     * Walks depth-first. EditText and Button are TextViews, so typed input and button labels are
     * included.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Walks depth-first and returns the first RecyclerView found, or null when there is none.
     */
    fun findRecycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecycler(view.getChildAt(it)) }
        else -> null
    }

    /** A member of the app's registry that it keeps to itself (its settings, repositories), read by name. */
    @Suppress("UNCHECKED_CAST")
    fun <T> registryField(name: String): T {
        val registry = SpeechLiveApp.componentRegistry
        // Reads the private field by reflection. The cast is unchecked, so a wrong T fails only
        // where the value is used.
        return registry.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(registry) as T
    }

    /** The laid-out row of [list] that shows [text], once the list has it. */
    fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        idleUntil {
            // An exact width of 1080 and a height of up to 20000 let the list lay out far more
            // rows than a screen holds, so a row further down is found without scrolling.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 20000)
            // A row matches when any text inside it equals text exactly.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            found != null
        }
        // The failure message lists every text the list showed, so a failure shows what was there
        // instead.
        return found ?: throw AssertionError("no row \"$text\" in ${texts(list)}")
    }
}
