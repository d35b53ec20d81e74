/*
 * Base for fragments that hold a view binding only between onCreateView and onDestroyView. The
 * subclass's bind creates the binding, then initView sets up the view once it exists.
 * Progress-dialog calls go to the hosting BaseActivity captured in onViewCreated, and messages are
 * shown as snackbars.
 */
package com.philips.dictation.speechlive.util.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

abstract class BaseFragment<T : ViewBinding> : Fragment() {

    private var _binding: T? = null
    private var baseActivity: BaseActivity<T>? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so use it
     * only while the view exists.
     */
    val binding: T
        get() = _binding!!

    protected abstract fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding?
    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = bind(inflater, container) as T
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated")
        baseActivity = activity as BaseActivity<T>
        initView(savedInstanceState)
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    fun showMessage(message: String, view: View = binding.root, duration: Int = Snackbar.LENGTH_SHORT) =
        Snackbar.make(view, message, duration).show()

    fun showProgressDialog() {
        // Does nothing if called before onViewCreated, because baseActivity is still null then.
        baseActivity?.showProgressDialog()
    }

    fun dismissProgressDialog() {
        baseActivity?.dismissProgressDialog()
    }

}
