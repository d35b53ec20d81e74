/*
 * Launches the app the way the platform would. It checks that the package's launch intent names
 * StartActivity, runs that activity, and waits for the next start it requests, which must be the
 * login screen. The login screen is then built from that intent, drawn into a bitmap saved as a
 * PNG, and its visible texts are printed. Drawing real pixels relies on the native graphics mode
 * and the fixed screen qualifiers on the class.
 */
package com.philips.dictation.speechlive.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.AppUnderTest
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.login.LoginActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as Android runs it: SpeechLiveApp, then the launcher intent, with the stand-in
 * servers on 127.0.0.1. Also the README's start command: it prints the visible texts of the screen
 * the start reaches and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartActivityTest {

    @Test
    fun launcherIntentRoutesToLoginWhenNobodyIsSignedIn() {
        val app = ApplicationProvider.getApplicationContext<SpeechLiveApp>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(StartActivity::class.java, launch).setup()
        val next = awaitStartedActivity(app)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // Runs the posted work, layout included, so the screen has a size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        show(login)
    }

    /** The next activity the app starts; the start steps run on background threads first. */
    private fun awaitStartedActivity(app: SpeechLiveApp): Intent {
        // A 30 s wall-clock budget. idle() only runs tasks that are already due and never advances
        // the looper clock.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading nextStartedActivity removes that start from the shadow's record, so each
            // start is returned once.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("the start screen opened no other screen")
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = visibleTexts(root)
        println("Screen ${activity.javaClass.simpleName}:")
        texts.forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero. At w411dp and xhdpi (two pixels per dp), the width comes to 822 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        // PNG is lossless, so the compressor ignores the quality value of 100.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
        // The check comes after the picture is saved, so even a screen without any text still
        // leaves a picture to inspect.
        assertTrue("the screen shows no text", texts.isNotEmpty())
    }

    private fun visibleTexts(view: View): List<String> = when {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // branch is skipped as a whole.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // Children are walked depth-first in index order, so the texts come out in the order of
        // the view tree.
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppUnderTest.server
        }
    }
}
