package com.philips.dictation.speechlive.util.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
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
     * Whether the sheet can be dragged (and so swiped away); sheets whose content scrolls turn it off.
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
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = isSheetDraggable
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    fun showProgressDialog() {
        (activity as? BaseActivity<*>)?.showProgressDialog()
    }

    fun dismissProgressDialog() {
        (activity as? BaseActivity<*>)?.dismissProgressDialog()
    }
}
