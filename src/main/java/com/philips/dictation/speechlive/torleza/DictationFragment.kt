/*
 * Shows the dictations of one group in a RecyclerView, fed from LiveData on the activity-scoped
 * TorleZaViewModel, and passes refresh, click and page requests to that view model's presenter.
 * initView reads the group from the arguments, and that group decides which list, paging and
 * highlight LiveData are observed. Each paging emission swaps in a new scroll listener bound to
 * that page number and more-pages flag. Scrolling to the end asks for the next page and shows a
 * progress bar, which is hidden 500 ms after the next paging emission. Clicks are ignored while
 * either the refresh spinner or the paging bar is showing.
 */
package com.philips.dictation.speechlive.torleza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.databinding.FragmentTorleZaBinding
import com.philips.dictation.speechlive.util.base.BaseFragment
import com.philips.dictation.speechlive.util.extensions.isVisible
import com.philips.dictation.speechlive.util.extensions.show
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

private const val ARG_DICT_GROUP = "dictation_group"

/**
 * Displays the dictation list of one dictation group
 */
class DictationFragment: BaseFragment<FragmentTorleZaBinding>(), SwipeRefreshLayout.OnRefreshListener,
        DictationAdapter.OnDictationClick {

    private val dictationViewModel: TorleZaViewModel by activityViewModels()

    /**
     * Stays UNKNOWN when the fragment has no arguments, in which case no list, paging or highlight
     * LiveData is observed.
     */
    private var dictationGroup: DictationGroup = DictationGroup.UNKNOWN

    lateinit var adapter: DictationAdapter

    override fun bind(inflater: LayoutInflater, container: ViewGroup?) =
            FragmentTorleZaBinding.inflate(inflater, container, false)

    /**
     * The swipe listener and the adapter are set up before the group observers are registered,
     * because those observers call into the adapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupSwipeRefreshLayout()
        setupAdapter()
        extractArguments()

        when (dictationGroup) {
            DictationGroup.DRAFT -> initDraftGroup()
            DictationGroup.SENT -> initSentGroup()
            DictationGroup.FINISHED -> initFinishedGroup()
            DictationGroup.ARCHIVE -> initArchivedGroup()
            DictationGroup.UNKNOWN -> Timber.d("No group found")
        }
        initHighlightObserver(dictationGroup)

        // Turns off animation of parent layouts for clRoot's layout transitions; this assumes the
        // layout gives clRoot a LayoutTransition.
        binding.clRoot.layoutTransition.setAnimateParentHierarchy(false)
    }

    override fun onRefresh() {
        Timber.d("onRefresh")
        // When the presenter is null, no refresh is requested.
        dictationViewModel.presenter?.onRefresh(dictationGroup)
    }

    override fun dictationClicked(item: Dictation) {
        Timber.d("dictationClicked ${item.title}")
        // Treats either the swipe spinner or the paging progress bar as "loading", so a click on a
        // list that is being replaced is dropped.
        if(!binding.swipeRefreshLayout.isRefreshing && !binding.recyclerProgressBar.isVisible()) {
            dictationViewModel.presenter?.onDictationClick(item)
        } else {
            Timber.d("dictationClicked but recyclerview is loading")
        }
    }

    private fun extractArguments() {
        arguments?.let {
            // Reads back the string that newInstance stores with group.toString(); a missing
            // argument throws at !!, and a string that is not a DictationGroup name makes valueOf
            // throw.
            dictationGroup = DictationGroup.valueOf(it.getString("dictation_group")!!)
            Timber.d("Dictation group: $dictationGroup")
        }
    }

    private fun setupAdapter() {
        adapter = DictationAdapter(requireContext())
        binding.recyclerview.adapter = adapter
        adapter.setDictationClickListener(this)
    }

    private fun setupSwipeRefreshLayout() {
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.science_blue,
                R.color.science_blue,
                R.color.science_blue)

        // Changes isRefreshing only when it differs from the emitted value, so repeated emissions
        // leave the spinner as it is.
        dictationViewModel.swipeRefreshVisible.observe(viewLifecycleOwner, { shouldShow ->
            Timber.d("swipeRefreshVisible observer shouldShow: $shouldShow")
            if(shouldShow) {
                if(!binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = true
            } else {
                if(binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * Only a false value does anything: it clears all highlights in the adapter, and true is
     * ignored here.
     */
    private fun initHighlightObserver(value: DictationGroup) {
        when (value) {
            DictationGroup.DRAFT -> {
                dictationViewModel.draftHighlighted.observe(viewLifecycleOwner, { showHighlight ->
                    if(!showHighlight) adapter.removeHighlights()
                })
            }
            DictationGroup.SENT -> {
                dictationViewModel.sentHighlighted.observe(viewLifecycleOwner, { showHighlight ->
                    if(!showHighlight) adapter.removeHighlights()
                })
            }
            DictationGroup.FINISHED -> {
                dictationViewModel.finishedHighlighted.observe(viewLifecycleOwner, { showHighlight ->
                    if(!showHighlight) adapter.removeHighlights()
                })
            }
            DictationGroup.ARCHIVE -> {
                dictationViewModel.archivedHighlighted.observe(viewLifecycleOwner, { showHighlight ->
                    if(!showHighlight) adapter.removeHighlights()
                })
            }
            DictationGroup.UNKNOWN -> Timber.w("Unknown group!")
        }
    }

    /**
     * Initialize scroll listener for paging.
     */
    fun initScrollListener(group: DictationGroup, pagingInfo: Pair<Int, Boolean>) {
        // Local to this listener and never reset, so one listener triggers at most one page
        // request; the next paging emission installs a fresh listener with its own flag.
        var alreadyLoading = false
        // Removes the listener built from the previous pagingInfo, so an outdated page number
        // can't request a page.
        binding.recyclerview.clearOnScrollListeners()
        binding.recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    val visibleItemCount = binding.recyclerview.layoutManager!!.childCount
                    val totalItemCount = binding.recyclerview.layoutManager!!.itemCount
                    val pastVisibleItems = (binding.recyclerview.layoutManager as LinearLayoutManager)
                            .findFirstVisibleItemPosition()
                    // Needs the more-pages flag set. Example: 10 visible children and first
                    // visible position 40 in a list of 50 gives 50 >= 50, so the next page is
                    // requested.
                    if (pagingInfo.second && !alreadyLoading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        alreadyLoading = true
                        loadNextPage(group, pagingInfo)
                    }
                }
            }
        })
    }

    private fun loadNextPage(group: DictationGroup, pagingInfo: Pair<Int, Boolean>) {
        Timber.d("...Last Item!")
        // pagingInfo.first is the last loaded page, so page 2 leads to a request for page 3.
        dictationViewModel.presenter?.onPageClick(group, pagingInfo.first + 1)
        // The bar stays visible until setupScrollObserving hides it after the next paging
        // emission.
        binding.recyclerProgressBar.show(true) // show paging progress
    }

    private fun initDraftGroup() {
        Timber.d("initDraftGroup")
        // Keeps the empty message hidden for the first list this observer receives and lets it
        // show for later ones; the other three group setups follow the same pattern.
        var isInit = true
        dictationViewModel.draft.observe(viewLifecycleOwner, { draft ->
            Timber.d("draft observer launched")
            // The first part of the pair and the second part are passed to the adapter as they
            // are.
            adapter.setData(draft.first, draft.second)
            handleEmptyTorleZa(isInit)
            isInit = false
        })

        dictationViewModel.draftPaging.observe(viewLifecycleOwner, { pagingInfo ->
            setupScrollObserving(pagingInfo)
        })
    }

    private fun initSentGroup() {
        Timber.d("initSentGroup")
        var isInit = true
        dictationViewModel.sent.observe(viewLifecycleOwner, { sent ->
            Timber.d("sent observer launched")
            adapter.setData(sent.first, sent.second)
            handleEmptyTorleZa(isInit)
            isInit = false
        })

        dictationViewModel.sentPaging.observe(viewLifecycleOwner, { pagingInfo ->
            setupScrollObserving(pagingInfo)
        })
    }

    private fun initFinishedGroup() {
        Timber.d("initFinishedGroup")
        var isInit = true
        dictationViewModel.finished.observe(viewLifecycleOwner, { finished ->
            Timber.d("finished observer launched")
            adapter.setData(finished.first, finished.second)
            handleEmptyTorleZa(isInit)
            isInit = false
        })

        dictationViewModel.finishedPaging.observe(viewLifecycleOwner, { pagingInfo ->
            setupScrollObserving(pagingInfo)
        })
    }

    private fun initArchivedGroup() {
        Timber.d("initArchivedGroup")
        var isInit = true
        dictationViewModel.archived.observe(viewLifecycleOwner, { archived ->
            Timber.d("archived observer launched")
            adapter.setData(archived.first, archived.second)
            handleEmptyTorleZa(isInit)
            isInit = false
        })

        dictationViewModel.archivedPaging.observe(viewLifecycleOwner, { pagingInfo ->
            setupScrollObserving(pagingInfo)
        })
    }

    private fun setupScrollObserving(pagingInfo: Pair<Int, Boolean>) {
        lifecycleScope.launch {
            // Page 1 means a fresh first page, so the adapter is reset before new data arrives.
            if(pagingInfo.first == 1) {
                adapter.onRefresh()
            }
            Timber.d("${dictationGroup.name} paging - observer launched")
            initScrollListener(dictationGroup, pagingInfo)
            // Waits 500 ms before hiding the paging progress bar.
            delay(500)
            binding.recyclerProgressBar.show(false)
        }
    }

    private fun handleEmptyTorleZa(isInit: Boolean) {
        // check if list is empty, don't do this on the first init
        val isRecyclerEmpty = adapter.itemCount == 0
        // The empty message and the microphone icon always share the same visibility.
        binding.emptyMessage.show(isRecyclerEmpty && !isInit)
        binding.ivMicrophone.show(isRecyclerEmpty && !isInit)
    }

    companion object {
        /**
         * Stores the group's string form under "dictation_group", which extractArguments parses
         * back into the enum when the view is set up.
         */
        fun newInstance(group: DictationGroup): DictationFragment {
            val fragment = DictationFragment()
            val bundle = Bundle()
            bundle.putString("dictation_group", group.toString())
            fragment.arguments = bundle
            return fragment
        }
    }
}
