/*
 * Shows a titled bottom sheet that lists multiple-choice options through LanguageSelectorAdapter.
 * newInstance stores the title, the options as a Gson JSON string and the preselected index in the
 * fragment arguments. initView reads them back, wires the close button and builds the adapter. The
 * caller must call setCallback before the sheet's view is created, because the adapter is only
 * built when a callback exists.
 */
package com.philips.dictation.speechlive.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.philips.dictation.speechlive.databinding.FragmentLanguageSelectorBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment

import settings.entity.MultipleChoiceOption

class LanguageSelectorFragment: BaseBottomSheetFragment<FragmentLanguageSelectorBinding>() {

    private var adapter: LanguageSelectorAdapter? = null
    /**
     * Held only in memory and not in the arguments, so a fragment rebuilt by the system has no
     * callback.
     */
    private var callback: ((MultipleChoiceOption) -> Unit)? = null

    private var title: String? = null
    private var items: List<MultipleChoiceOption> = emptyList()
    private var selectedIndex: Int = -1

    fun setCallback(callback: (MultipleChoiceOption) -> Unit) {
        this.callback = callback
    }

    override fun bind(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentLanguageSelectorBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()
        binding.tvTitle.text = title
        binding.imgClose.setOnClickListener { dismiss() }
        setupAdapter()
    }

    private fun extractArguments() {
        arguments?.let { args ->
            title = args.getString(ARG_TITLE)
            // When the key is absent, -1 leaves every row unselected.
            selectedIndex = args.getInt(ARG_SELECTED_INDEX, -1)

            val itemsJson = args.getString(ARG_ITEMS)
            itemsJson?.also { json ->
                val gson = Gson()
                // The TypeToken keeps the generic element type, so Gson decodes the JSON back into
                // MultipleChoiceOption objects rather than generic maps.
                val listType = object : TypeToken<List<MultipleChoiceOption>>() {}.type
                items = gson.fromJson(json, listType)
            }
        }
    }

    private fun setupAdapter() {
        // Builds the adapter once per fragment instance; if callback is null, the let yields null,
        // nothing is attached and the list stays empty.
        if (adapter == null) {
            val ctx = requireContext()
            adapter = callback?.let {
                LanguageSelectorAdapter(ctx, it)
            }
            adapter?.also {
                it.setupData(items, selectedIndex)
                binding.rv.adapter = it
            }
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_ITEMS = "items"
        private const val ARG_SELECTED_INDEX = "selectedIndex"

        fun newInstance(title: String, items: List<MultipleChoiceOption>, selectedIndex: Int): LanguageSelectorFragment {
            return LanguageSelectorFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_ITEMS, Gson().toJson(items))
                    putInt(ARG_SELECTED_INDEX, selectedIndex)
                }
            }
        }
    }
}
