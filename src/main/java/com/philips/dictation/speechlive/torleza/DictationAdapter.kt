/*
 * Groups dictations into date buckets (today, yesterday, this week, this month, older) and shows
 * them in a RecyclerView, with one header row before each bucket's first dictation row. setData
 * sorts each dictation into a bucket list, and insertData appends the non-empty buckets in order
 * to items, the single list that backs positions and view types. initializedHeaders records which
 * headers already exist, so later setData calls append rows without repeating a header. onRefresh
 * empties items and resets the headers, and must come before a full reload.
 */
package com.philips.dictation.speechlive.torleza

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ItemDictationBinding
import com.philips.dictation.speechlive.databinding.ItemDictationTitleBinding
import com.philips.dictation.speechlive.util.extensions.DateTimeUtil
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.show
import torleza.entity.AssigneeType
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.UploadState
import valvitro.entity.Priority
import java.util.Calendar
import login.entity.Service
import util.getAppContext

class DictationAdapter(private val context: Context) :
    RecyclerView.Adapter<ViewHolder>() {

    interface OnDictationClick {
        fun dictationClicked(item: Dictation)
    }

    /**
     * Backing list for every adapter position, holding header rows (type 0) and dictation rows
     * (type 1). clearData leaves it alone, so successive setData calls keep appending to it.
     */
    private val items: MutableList<DictationItem> = ArrayList()
    private val dictations: MutableList<Dictation> = ArrayList()
    /**
     * Ids of dictations drawn with the highlight colour; removeHighlights empties this list.
     */
    private val highlightedDictationIds: MutableList<String> = ArrayList()
    /**
     * Per-call bucket lists, refilled by calculateItemDate and emptied by clearData at the start
     * of each setData.
     */
    private val listToday: MutableList<DictationItem> = ArrayList()
    private val listYesterday: MutableList<DictationItem> = ArrayList()
    private val listThisWeek: MutableList<DictationItem> = ArrayList()
    private val listThisMonth: MutableList<DictationItem> = ArrayList()
    private val listOlder: MutableList<DictationItem> = ArrayList()

    /**
     * Pairs of (bucket index, header already added). It is set up lazily in setData or by
     * onRefresh, so insertIntoList must not run before one of them.
     */
    private lateinit var initializedHeaders: MutableList<Pair<Int, Boolean>>

    /**
     * Bucket boundaries are computed once, when the adapter is constructed, so they do not move if
     * the same adapter outlives the day it was created on.
     */
    private val today: Calendar = DateTimeUtil.initToday()
    private val yesterday: Calendar = DateTimeUtil.initYesterday()
    private val thisWeek: Calendar = DateTimeUtil.initThisWeek()
    private val thisMonth: Calendar = DateTimeUtil.initThisMonth()

    /**
     * Resolved colour ints, not drawable ids, because they are passed to setBackgroundColor.
     */
    private val highlightedBgDrawable: Int = ContextCompat.getColor(getAppContext(), R.color.hawkes_blue)
    private val normalBgDrawable: Int = ContextCompat.getColor(getAppContext(), R.color.white)

    private var onDictationClickListener: OnDictationClick? = null

    private fun clearData() {
        dictations.clear()
        highlightedDictationIds.clear()
        listToday.clear()
        listYesterday.clear()
        listThisWeek.clear()
        listThisMonth.clear()
        listOlder.clear()
    }

    /**
     * Full reset: empties the rows and buckets and marks every header as not yet shown, so the
     * next setData rebuilds the list from position 0.
     */
    fun onRefresh() {
        items.clear()
        clearData()
        initShownHeaders()
        notifyDataSetChanged()
    }

    fun setDictationClickListener(listener: OnDictationClick) {
        onDictationClickListener = listener
    }

    // Header date groups: 0 today, 1 yesterday, 2 this week, 3 this month, 4 older
    private fun initShownHeaders() {
        initializedHeaders = mutableListOf(
            Pair(0, false),
            Pair(1, false),
            Pair(2, false),
            Pair(3, false),
            Pair(4, false)
        )
    }

    /**
     * Appends a batch of dictations. Each one goes into its bucket, then the buckets are appended
     * after the existing rows. Only the newly inserted range is announced, so earlier positions
     * stay valid.
     */
    fun setData(dictations: List<Dictation>, highlightedDictationIds: List<String>) {
        if (!::initializedHeaders.isInitialized) {
            initShownHeaders()
        }
        clearData()
        this.dictations.addAll(dictations)
        this.highlightedDictationIds.addAll(highlightedDictationIds)
        dictations.forEach {
            calculateItemDate(it, highlightedDictationIds)
        }
        insertData()
    }

    /**
     * Checks the boundaries from newest to oldest and keeps the first strict match. For example, a
     * dictation modified after the yesterday boundary but before the today boundary fails the
     * first test, passes the second and gets date 1. A value exactly equal to a boundary falls
     * through to the next bucket. The older branch does not set date.
     */
    private fun calculateItemDate(dictation: Dictation, highlightedDictationIds: List<String>) {
        val lastModifiedMilliSec = dictation.lastModifiedMillisecondsUtc
        val item = DictationItem(dictation, highlightedDictationIds.contains(dictation.id))
        when {
            lastModifiedMilliSec > today.timeInMillis -> {
                item.date = 0
                listToday.add(item)
            }
            lastModifiedMilliSec > yesterday.timeInMillis -> {
                item.date = 1
                listYesterday.add(item)
            }
            lastModifiedMilliSec > thisWeek.timeInMillis -> {
                item.date = 2
                listThisWeek.add(item)
            }
            lastModifiedMilliSec > thisMonth.timeInMillis -> {
                item.date = 3
                listThisMonth.add(item)
            }
            else -> {
                listOlder.add(item)
            }
        }
    }

    /**
     * Buckets are appended in fixed order 0 to 4, so the rows stay chronologically grouped within
     * one call. Captures the old size first, so that one range notification covers the headers and
     * rows added now.
     */
    private fun insertData() {
        val prevItemSize = items.size
        if (listToday.isNotEmpty()) insertIntoList(0, listToday)
        if (listYesterday.isNotEmpty()) insertIntoList(1, listYesterday)
        if (listThisWeek.isNotEmpty()) insertIntoList(2, listThisWeek)
        if (listThisMonth.isNotEmpty()) insertIntoList(3, listThisMonth)
        if (listOlder.isNotEmpty()) insertIntoList(4, listOlder)
        notifyItemRangeInserted(prevItemSize, items.size - prevItemSize)
    }

    /**
     * Adds a header row for this bucket only the first time the bucket gets rows since the last
     * reset. For example, a second setData with more "today" dictations appends them with no new
     * header, after whatever rows were already there.
     */
    private fun insertIntoList(date: Int, list: List<DictationItem>) {
        initializedHeaders.forEachIndexed { index, pair ->
            if (pair.first == date && !pair.second) {
                items.add(DictationItem(type = 0, date = date))
                initializedHeaders[index] = Pair(date, true)
            }
        }
        items.addAll(list)
    }

    /**
     * viewType 0 inflates a header layout, and any other value inflates a dictation row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val binding = ItemDictationTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = TitleViewHolder(binding)
        } else {
            val binding = ItemDictationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = DictationViewHolder(binding)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Types other than 0 and 1 are not bound and keep whatever the recycled holder last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as TitleViewHolder).bind(items[position], position)
            1 -> (holder as DictationViewHolder).bind(items[position])
        }
    }

    /**
     * Clears the highlight flag on every highlighted row and notifies only those positions, so the
     * other rows are not rebound.
     */
    fun removeHighlights() {
        highlightedDictationIds.clear()

        items.forEachIndexed { i, _ ->
            if (items[i].highlighted) {
                items[i].highlighted = false // Remove highlight
                notifyItemChanged(i)
            }
        }
    }

    inner class DictationViewHolder(private val binding: ItemDictationBinding) : ViewHolder(binding.root) {

        /**
         * Header rows have no dictation, so this holder must only receive items of type 1;
         * otherwise the !! check throws.
         */
        fun bind(currentItem: DictationItem) {
            val item = currentItem.item!!
            val currentUserService = SpeechLiveApp.currentUserService
            binding.root.setOnClickListener {
                onDictationClickListener?.dictationClicked(item)
            }
            currentItem.icon?.let { binding.statusIcon.setImageResource(it) }
            binding.tvTitle.text = getTitle(item)
            binding.tvStatus.text = currentItem.headerStatus?.let { context.resources.getString(it) }
            binding.tvDuration.text = DateTimeUtil.getDuration(item.durationMilliseconds)
            binding.tvTime.text = DateTimeUtil.getFormattedTime(context, currentItem)

            // Sets both colours explicitly, because recycled views would otherwise keep a previous
            // row's highlight.
            binding.root.setBackgroundColor(if (currentItem.highlighted) highlightedBgDrawable else normalBgDrawable)

            // Adds a name after the duration for non-draft dictations that have an assignee. If
            // the last modifier is neither the author nor the assignee, that modifier is shown.
            // Otherwise a DEFAULT assignee type shows the team string, and any other type shows
            // the assignee's name. For example, an author-edited dictation assigned to a DEFAULT
            // team shows "duration | team text".
            if (item.group != DictationGroup.DRAFT && item.assigneeName.isNotEmpty()) {
                val lastModifiedByUserName: String =
                    if (item.lastModifiedByUserId.isNotEmpty() && item.lastModifiedByUserId != item.authorId && item.lastModifiedByUserId != item.assigneeId)
                        item.lastModifiedByUserName
                    else if (item.assigneeType == AssigneeType.DEFAULT)
                        getAppContext().getString(R.string.dictation_assignee_type_default_team)
                    else
                        item.assigneeName
                binding.tvDuration.append(" | $lastModifiedByUserName")
            }

            if (item.hasAttachments)
                binding.imgAttachment.show()
            else
                binding.imgAttachment.makeInvisible()

            if (item.hasTranscription)
                binding.imgTranscript.show()
            else
                binding.imgTranscript.makeInvisible()

            // Each branch sets the visibility of all three upload views, so recycled rows never
            // keep a stale indicator. Upload states with no branch of their own land in the else
            // case, which shows a full red bar with the error icon.
            when (item.uploadState) {
                UploadState.UPLOADING -> {
                    binding.uploadProgressIndicator.setIndicatorColor(ContextCompat.getColor(context, R.color.science_blue))
                    binding.uploadProgressIndicator.isIndeterminate  = true
                    binding.uploadProgressIndicator.show()
                    binding.imgUploadingStatus.hide()
                    binding.spinnerUploadPending.hide()
                }
                UploadState.QUEUED, UploadState.SAVED_LOCALLY -> {
                    binding.uploadProgressIndicator.hide()
                    binding.spinnerUploadPending.show()
                    binding.imgUploadingStatus.setImageResource(R.drawable.ic_upload_cloud)
                    binding.imgUploadingStatus.show()
                }
                null -> {
                    binding.imgUploadingStatus.hide()
                    binding.uploadProgressIndicator.hide()
                    binding.spinnerUploadPending.hide()
                }
                else -> {
                    binding.uploadProgressIndicator.setIndicatorColor(ContextCompat.getColor(context, R.color.torch_red))
                    // Progress and max are both 100, so the determinate bar appears full.
                    binding.uploadProgressIndicator.isIndeterminate = false
                    binding.uploadProgressIndicator.progress = 100
                    binding.uploadProgressIndicator.max = 100
                    binding.imgUploadingStatus.setImageResource(R.drawable.ic_error)
                    binding.imgUploadingStatus.show()
                    binding.uploadProgressIndicator.show()
                    binding.spinnerUploadPending.hide()
                }
            }

            // Under the SPEECHEXEC_ENTERPRISE service, HIGH uses the critical icon. Priorities
            // without a branch make the icon invisible but keep its layout space.
            when (item.priorityEnum) {
                Priority.CRITICAL -> {
                    binding.imgPriority.show()
                    binding.imgPriority.setImageResource(R.drawable.ic_worklist_priority_critical)
                }
                Priority.HIGH -> {
                    binding.imgPriority.show()
                    if (currentUserService == Service.SPEECHEXEC_ENTERPRISE)
                        binding.imgPriority.setImageResource(R.drawable.ic_worklist_priority_critical)
                    else
                        binding.imgPriority.setImageResource(R.drawable.ic_worklist_priority_high)
                }
                Priority.STANDARD -> {
                    binding.imgPriority.show()
                    binding.imgPriority.setImageResource(R.drawable.ic_worklist_priority_standard)
                }
                else -> {
                    binding.imgPriority.makeInvisible()
                }
            }
        }

        /**
         * Falls back to the audio file name when the title is empty.
         */
        private fun getTitle(item: Dictation): String {
            return if (item.title.isNotEmpty())
                item.title
            else
                item.audioFileName
        }
    }

    inner class TitleViewHolder(private val binding: ItemDictationTitleBinding) : ViewHolder(binding.root) {
        fun bind(currentItem: DictationItem, position: Int) {
            // headerTitle is a string resource id taken from the header item, and the !! check
            // throws if a header row carries none.
            binding.tvTitle.text = context.resources.getString(currentItem.headerTitle!!)
        }
    }
}
