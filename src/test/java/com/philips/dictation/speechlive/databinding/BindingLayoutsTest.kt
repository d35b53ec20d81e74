/*
 * Lists the compiled binding classes that sit next to ActivityLoginBinding under target/classes.
 * It calls each one's static inflate(LayoutInflater) by reflection, with an inflater themed as the
 * app, and touches its root. Each throw becomes one line holding the class name and its innermost
 * cause. The whole list is compared with an empty one, so every failing binding is reported at
 * once rather than only the first. Host is the activity that the inflater wraps.
 */
package com.philips.dictation.speechlive.databinding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import android.os.Bundle
import android.widget.FrameLayout
import com.philips.dictation.speechlive.util.base.BaseActivity
import androidx.viewbinding.ViewBinding
import com.philips.dictation.speechlive.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Every binding class in the build inflates its layout with the app theme and finds each view it
 * binds, with the type it binds, so a layout and its binding cannot drift apart unnoticed.
 */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

  @Test
  fun everyBindingInflatesItsLayout() {
    // A screen of the app hosts the inflation, so that layouts holding a fragment can add it.
    val host = Robolectric.buildActivity(Host::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    val inflater = LayoutInflater.from(ContextThemeWrapper(host, R.style.AppTheme))
    val pkg = ActivityLoginBinding::class.java.`package`!!.name
    // The build's compiled classes, as Maven runs the tests from the project root.
    val dir = File("target/classes/" + pkg.replace('.', '/'))
    // Only names ending in Binding.class count, so nested or synthetic classes of a binding (with
    // a dollar part before .class) are left out.
    val bindings = dir.list()!!.filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }
    assertTrue(bindings.size > 1)

    val failures = bindings.sorted().mapNotNull { name ->
      runCatching {
        val binding = Class.forName("$pkg.$name")
          .getMethod("inflate", LayoutInflater::class.java)
          .invoke(null, inflater) as ViewBinding
        binding.root
      }.exceptionOrNull()?.let { "$name: ${generateSequence(it) { e -> e.cause }.last()}" }
    }
    assertEquals(emptyList<String>(), failures)
  }
}

/** A bare screen of the app's kind. */
class Host : BaseActivity<ViewBinding>() {
  /**
   * The root is an empty FrameLayout, so the host brings no layout of its own into the inflation.
   */
  override fun bind(inflater: LayoutInflater) = ViewBinding { FrameLayout(this) }
  override fun initView(savedInstanceState: Bundle?) {}
}
