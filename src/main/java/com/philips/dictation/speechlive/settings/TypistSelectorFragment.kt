/*
 * Shows a bottom sheet with a title, a close button and a list of assignees, where picking an
 * assignee is reported through a callback. newInstance stores the title, the items as a Gson JSON
 * string and the selected index in the arguments. initView reads them back and builds the adapter
 * once. setCallback has to be called before the view is initialized, because setupAdapter creates
 * nothing when no callback is set.
 */
package com.philips.dictation.speechlive.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.philips.dictation.speechlive.databinding.FragmentTypistSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import torleza.entity.Assignee
import timber.log.Timber

class TypistSelectorFragment :
    BaseBottomSheetFragment<FragmentTypistSelectorBinding>() {

    private var adapter: TypistSelectorAdapter? = null
    private var callback: ((Assignee) -> Unit)? = null
    private lateinit var title: String
    /**
     * extractArguments assigns this only when the ARG_ITEMS string is present, and setupAdapter
     * reads it afterwards.
     */
    private lateinit var items: List<Assignee>
    private var selectedIndex: Int = -1

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentTypistSelectorBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()

        binding.tvTitle.text = title
        binding.imgClose.setOnClickListener { dismiss() }

        setupAdapter()
    }

    fun setCallback(callback: (Assignee) -> Unit) {
        this.callback = callback
    }

    private fun extractArguments() {
        arguments?.let { args ->
            title = args.getString(ARG_TITLE, "")
            selectedIndex = args.getInt(ARG_SELECTED_INDEX, -1)
            args.getString(ARG_ITEMS)?.let { itemsJson ->
                val type = object : TypeToken<List<Assignee>>() {}.type
                items = Gson().fromJson(itemsJson, type)
            }
        }
    }

    private fun setupAdapter() {
        Timber.d("setupAdapter")
        // The adapter is built at most once per fragment instance, and later calls return here.
        if (adapter != null) return

        adapter = TypistSelectorAdapter(
            requireContext(),
            itemSelected = callback ?: return
        ).apply {
            setupData(items, selectedIndex)
        }

        binding.rv.adapter = adapter
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SELECTED_INDEX = "arg_selected_index"

        fun newInstance(
            title: String,
            items: List<Assignee>,
            selectedIndex: Int
        ) = TypistSelectorFragment().apply {
            // The items go into the Bundle as one JSON string, the same form extractArguments
            // parses back with Gson.
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_ITEMS to Gson().toJson(items),
                ARG_SELECTED_INDEX to selectedIndex
            )
        }
    }
}
