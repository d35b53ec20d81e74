/*
 * Holds the shared state of the pager activity and its page fragments: per-group highlight flags,
 * dictation lists paired with highlighted ids, paging pairs, one refresh flag and the selected
 * page index. As a ViewModel it outlives activity recreation, so the presenter and this data carry
 * over.
 */
package com.philips.dictation.speechlive.torleza

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import torleza.TorleZaContract
import torleza.entity.Dictation
import kotlin.Pair

class TorleZaViewModel : ViewModel() {
    /**
     * Write-once. A new value is ignored while one is already set. Setting null leaves the
     * property empty and still settable.
     */
    var presenter: TorleZaContract.Presenter? = null
        set(value) {
            if (field == null) {
                field = value
            }
        }

    val draftHighlighted = MutableLiveData(false)
    val sentHighlighted = MutableLiveData(false)
    val finishedHighlighted = MutableLiveData(false)
    val archivedHighlighted = MutableLiveData(false)

    /**
     * Each starts as an empty pair of lists rather than null, so the first!! reads in the activity
     * hold before any data arrives.
     */
    val draft = MutableLiveData<Pair<List<Dictation>, List<String>>>(Pair(ArrayList<Dictation>(), ArrayList<String>()))
    val sent = MutableLiveData<Pair<List<Dictation>, List<String>>>(Pair(ArrayList<Dictation>(), ArrayList<String>()))
    val finished = MutableLiveData<Pair<List<Dictation>, List<String>>>(Pair(ArrayList<Dictation>(), ArrayList<String>()))
    val archived = MutableLiveData<Pair<List<Dictation>, List<String>>>(Pair(ArrayList<Dictation>(), ArrayList<String>()))

    /**
     * Pairs of page and hasMorePages. They stay null until showDictations runs, and until then a
     * swipe requests page 0.
     */
    val draftPaging = MutableLiveData<Pair<Int, Boolean>>()
    val sentPaging = MutableLiveData<Pair<Int, Boolean>>()
    val finishedPaging = MutableLiveData<Pair<Int, Boolean>>()
    val archivedPaging = MutableLiveData<Pair<Int, Boolean>>()

    val swipeRefreshVisible = MutableLiveData<Boolean>()

    /**
     * Starts at 0, the draft page. The page callback reads the old value before writing the new
     * one.
     */
    val currentIndex = MutableLiveData(0)
}
