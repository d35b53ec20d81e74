/*
 * Ties a binding to the sheet's view lifecycle: onCreateView stores the subclass's binding and
 * returns its root, onViewCreated calls initView, and onDestroyView drops the binding. onStart
 * then configures the sheet container inside the dialog according to the two open flags.
 */
package com.philips.dictation.speechlive.util.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import timber.log.Timber

/**
 * Base of the app's bottom sheets, like [BaseFragment]: subclasses supply the view binding through
 * bind and set up their views in initView, which runs once the view exists.
 */
abstract class BaseBottomSheetFragment<VB : ViewBinding> : BottomSheetDialogFragment() {

    private var _binding: VB? = null

    /**
     * Reading this before onCreateView or after onDestroyView throws.
     */
    val binding: VB
        get() = _binding!!

    /**
     * Whether the sheet opens expanded to the full screen height; short sheets turn it off.
     */
    open val shouldSetupFullHeight: Boolean
        get() = true

    /**
     * Whether the user can drag the sheet (and so swipe it closed).
     */
    open val isSheetDraggable: Boolean
        get() = true

    protected abstract fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding?
    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // As in BaseFragment, the binding a subclass returns is taken as its VB unchecked.
        @Suppress("UNCHECKED_CAST")
        _binding = bind(inflater, container) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated ${javaClass.simpleName}")
        initView(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Looks up the Material bottom-sheet container in the dialog; with no dialog or no such
        // view, the defaults stay.
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.isDraggable = isSheetDraggable
        if (shouldSetupFullHeight) {
            // Match-parent height together with the expanded state opens the sheet at full screen
            // height instead of partly.
            sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDestroyView() {
        // Dropped so the fragment holds no view once it is destroyed; the binding getter throws
        // until the next onCreateView.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Delegates to the host's shared dialog; a host that is not a BaseActivity shows none.
     */
    fun showProgressDialog() {
        (activity as? BaseActivity<*>)?.showProgressDialog()
    }

    /**
     * Dismisses the host's dialog, which the host itself may have shown.
     */
    fun dismissProgressDialog() {
        (activity as? BaseActivity<*>)?.dismissProgressDialog()
    }
}
