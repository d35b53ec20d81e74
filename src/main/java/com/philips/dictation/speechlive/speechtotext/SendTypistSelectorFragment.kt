/*
 * Shows assignees passed in as JSON arguments and reports the tapped one together with the
 * remember switch state. newInstance serializes the list into the arguments Bundle, and initView
 * reads it back through TypistListTypeToken, sets the title and close button, and hands the list
 * to SendTypistSelectorAdapter, which calls onTypistClick on this fragment.
 */
package com.philips.dictation.speechlive.speechtotext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentSendTypistSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import torleza.entity.Assignee
import timber.log.Timber

// show a list of typists, the picked one is passed to the callback
class SendTypistSelectorFragment : BaseBottomSheetFragment<FragmentSendTypistSelectorBinding>(),
    SendTypistSelectorAdapter.OnTypistAction {

    companion object {
        private const val ARG_ITEMS = "items"

        /**
         * The list is stored as a JSON string so it fits in the Bundle and is read back from the
         * arguments whenever the view is set up.
         */
        fun newInstance(items: List<Assignee>): SendTypistSelectorFragment {
            return SendTypistSelectorFragment().apply {
                val gson = Gson()
                arguments = Bundle().apply {
                    val json = gson.toJson(items)
                    putString(ARG_ITEMS, json)
                }
            }
        }
    }

    //region private element
    private var callback: ((Assignee, Boolean) -> Unit)? = null
    /**
     * Stays empty if the arguments hold no items string, so the adapter then shows no rows.
     */
    private var items: List<Assignee> = emptyList()
    private lateinit var adapter: SendTypistSelectorAdapter
    //endregion

    fun setCallback(callback: (Assignee, Boolean) -> Unit) {
        this.callback = callback
    }

    override fun bind(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding = FragmentSendTypistSelectorBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before setupAdapter, which hands items to the adapter when it is first created.
        extractArguments()
        binding.tvTitle.text = getString(R.string.typists_selection_title)
        binding.imgClose.setOnClickListener {
            dismiss()
        }
        setupAdapter()
    }

    private fun extractArguments() {
        // The TypeToken keeps the List<Assignee> element type so Gson builds Assignee objects
        // rather than generic maps.
        arguments?.getString(ARG_ITEMS)?.let { json ->
            items = Gson().fromJson(
                json,
                TypistListTypeToken().type
            )
        }
    }

    private fun setupAdapter() {
        Timber.d("setupAdapter")
        // initView can run again on the same instance, so this guard keeps the first adapter and
        // attaches it to the new view instead of creating a second one.
        if (::adapter.isInitialized) {
            binding.rv.adapter = adapter
            return
        }
        adapter = SendTypistSelectorAdapter()
        adapter.setupData(items)
        binding.rv.adapter = adapter
        adapter.setTypistClickListener(this)
    }


    override fun onTypistClick(item: Assignee) {
        // The switch state is read at tap time; with no callback set, the tap only dismisses the
        // sheet.
        callback?.invoke(item, binding.switchRememberSelection.isChecked)
        dismiss()
    }
}
