/*
 * Gives each activity a common lifecycle frame: onCreate inflates the subclass's binding, makes it
 * the content view and only then calls initView, so subclasses can use binding there. A single
 * progress dialog is shared by the activity and its bottom sheets, and onDestroy dismisses it so
 * it does not outlive its window. The remaining helpers adjust the system bars.
 */
package com.philips.dictation.speechlive.util.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.philips.dictation.speechlive.databinding.ProgressbarDialogBinding
import timber.log.Timber

/**
 * Base of the app's activities: subclasses supply their view binding through [bind] and set up
 * their views in [initView], which runs once the binding is the content view.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Null until onCreate binds the layout.
     */
    private var _binding: VB? = null
    private var progressDialog: Dialog? = null

    /**
     * Reading this before onCreate has bound the layout throws.
     */
    val binding: VB
        get() = _binding!!

    protected abstract fun bind(inflater: LayoutInflater): VB
    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate ${javaClass.simpleName}")
        _binding = bind(layoutInflater)
        setContentView(binding.root)
        initView(savedInstanceState)
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * Shows one modal, non-cancelable progress indicator; a second call while it shows does
     * nothing.
     */
    fun showProgressDialog() {
        // Skipped when finishing, so no dialog is shown over a window that is about to go.
        if (progressDialog?.isShowing == true || isFinishing) return
        progressDialog = Dialog(this).apply {
            setContentView(ProgressbarDialogBinding.inflate(layoutInflater).root)
            setCancelable(false)
            // A transparent window background leaves only the progress layout visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Cleared so the next show builds a fresh dialog.
        progressDialog = null
    }

    /**
     * Colours the system navigation bar of [activity] with the colour resource [color].
     */
    fun setNavigationBarColor(activity: Activity, @ColorRes color: Int) {
        activity.window.navigationBarColor = ContextCompat.getColor(activity, color)
    }

    /**
     * Lets the content draw behind a transparent status bar and pads [view] by the status bar's
     * height, so its content stays below the bar.
     */
    fun setupWithTransparentStatusBar(view: View) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // The original top padding is captured once, so repeated inset passes don't stack: padding
        // 16 with a status bar of 24 stays 40 every time.
        val top = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.setPadding(v.paddingLeft, top + statusBar.top, v.paddingRight, v.paddingBottom)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
    }
}
