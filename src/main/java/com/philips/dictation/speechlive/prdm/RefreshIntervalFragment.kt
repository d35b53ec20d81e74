/*
 * Bottom sheet that lets the user pick a refresh interval from a list. newInstance stores the
 * supported intervals and the current one as Gson JSON strings in the arguments. initView parses
 * them back, wires the close button and builds a RefreshIntervalAdapter that reports clicks
 * through the callback given to setCallback.
 */
package com.philips.dictation.speechlive.prdm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.google.gson.Gson
import com.philips.dictation.speechlive.databinding.FragmentRefreshIntervalBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment

import prdm.entity.PrdmServerRefreshInterval

import timber.log.Timber

class RefreshIntervalFragment : BaseBottomSheetFragment<FragmentRefreshIntervalBinding>() {
    private var adapter: RefreshIntervalAdapter? = null
    private var callback: ((PrdmServerRefreshInterval) -> Unit)? = null
    /**
     * Set only by extractArguments and read by setupAdapter, so the fragment must be created
     * through newInstance.
     */
    private lateinit var supportedIntervals: List<PrdmServerRefreshInterval>
    private lateinit var selectedInterval: PrdmServerRefreshInterval

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentRefreshIntervalBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before setupAdapter, which reads the parsed intervals.
        extractArguments()
        binding.imgClose.setOnClickListener {
            dismiss()
        }
        setupAdapter()
    }

    fun setCallback(callback: ((PrdmServerRefreshInterval) -> Unit)) {
        this.callback = callback
    }

    private fun setupAdapter() {
        Timber.d("setupAdapter")
        // Keeps an existing adapter and its selection instead of building a new one when initView
        // runs again.
        if (adapter != null) {
            return
        }
        val context = requireContext()
        // No adapter is built unless setCallback was called before initView runs.
        callback?.let {
            adapter = RefreshIntervalAdapter(context, callback!!)
            adapter?.let {
                it.setupData(supportedIntervals, selectedInterval)
                binding.rv.adapter = it
            }
        }
    }

    private fun extractArguments() {
        // The list is parsed with SupportedIntervalsTypeToken because a plain class literal cannot
        // carry the element type of a generic List.
        arguments?.let { arg ->
            //supported intervals
            arg.getString(ARG_SUPPORTED_INTERVALS)?.let { json ->
                this.supportedIntervals = Gson().fromJson(json, SupportedIntervalsTypeToken().type)
            }
            arg.getString(ARG_SELECTED_INTERVAL)?.let { json ->
                this.selectedInterval = Gson().fromJson(json, PrdmServerRefreshInterval::class.java)
            }
        }
    }

    companion object {
        private const val ARG_SUPPORTED_INTERVALS = "arg_supported_intervals"
        private const val ARG_SELECTED_INTERVAL = "arg_selected_interval"

        fun newInstance(
            supportedIntervals: List<PrdmServerRefreshInterval>,
            selectedInterval: PrdmServerRefreshInterval
        ) =
            RefreshIntervalFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SUPPORTED_INTERVALS, Gson().toJson(supportedIntervals))
                    putString(ARG_SELECTED_INTERVAL, Gson().toJson(selectedInterval))
                }
            }
    }
}
