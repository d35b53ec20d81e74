/*
 * Wraps an optional Dictation as either a list row or a date-section header, together with string
 * and drawable resource ids derived from it. Default arguments are evaluated left to right at
 * construction: headerTitle is computed from date, and headerStatus and icon are computed from
 * item. Passing explicit values overrides these defaults. Because the defaults are evaluated only
 * once, assigning a new item or date later through the var setters leaves the three derived ids
 * unchanged.
 */
package com.philips.dictation.speechlive.torleza

import com.philips.dictation.speechlive.R
import torleza.entity.Dictation
import torleza.entity.DictationState

/**
 * Nothing checks type or date, so any Int is accepted. A date that matches none of the DATE_
 * constants falls through to the "older" header title.
 */
data class DictationItem(
    var item: Dictation? = null,
    var highlighted: Boolean = false,
    var type: Int = TYPE_ITEM,
    var date: Int = DATE_OLDER,
    var headerTitle : Int? = determineTitle(date),
    var headerStatus: Int? = determineStatus(item),
    var icon: Int? = determineIcon(item)
) {
    companion object {
        /**
         * These are the row kinds stored in type. An item of null produces null headerStatus and
         * icon, so a row built without a Dictation carries only a title.
         */
        const val TYPE_TITLE = 0
        const val TYPE_ITEM = 1

        /**
         * Date buckets run from newest (0) to oldest (4). determineTitle maps each bucket to a
         * header string; for example, DATE_YESTERDAY (1) gives general_yesterday.
         */
        const val DATE_TODAY = 0
        const val DATE_YESTERDAY = 1
        const val DATE_THIS_WEEK = 2
        const val DATE_THIS_MONTH = 3
        const val DATE_OLDER = 4

        /**
         * The parameter is nullable even though the constructor always passes an Int. A null date
         * yields no title. Any value outside 0..3, such as 4 or -1, takes the else branch and
         * gives general_older.
         */
        private fun determineTitle(date: Int?): Int? =
            when (date) {
                null -> null
                DATE_TODAY -> R.string.general_today
                DATE_YESTERDAY -> R.string.general_yesterday
                DATE_THIS_WEEK -> R.string.general_this_week
                DATE_THIS_MONTH -> R.string.general_this_month
                else -> R.string.general_older
            }

        /**
         * Returns null both when item or its state is missing and for UNKNOWN, so a caller must
         * cope with a null status text. There is no else branch, so the when expression must stay
         * exhaustive over DictationState: a new state value will not compile until it is mapped
         * here.
         */
        private fun determineStatus(item: Dictation?): Int? =
            when (item?.state) {
                null -> null
                DictationState.CORRECTION_PENDING -> R.string.dictation_state_correction_pending
                DictationState.TRANSCRIPTION_PENDING -> R.string.dictation_state_transcription_pending
                DictationState.ADAPTATION_IN_PROGRESS -> R.string.dictation_state_adaptation_in_progress
                DictationState.CORRECTION_IN_PROGRESS -> R.string.dictation_state_correction_in_progress
                DictationState.TRANSCRIPTION_IN_PROGRESS -> R.string.dictation_state_transcription_in_progress
                DictationState.RECORDING_IN_PROGRESS -> R.string.dictation_state_recording_in_progress
                DictationState.TRANSCRIPTION_SERVICE_IN_PROGRESS -> R.string.dictation_state_transcription_service_in_progress
                DictationState.SPEECHLIVE_SPEECH_RECOGNITION_IN_PROGRESS -> R.string.dictation_state_speechlive_speech_recognition_in_progress
                DictationState.RECORDING_SUSPENDED -> R.string.dictation_state_recording_suspended
                DictationState.CORRECTION_SUSPENDED -> R.string.dictation_state_correction_suspended
                DictationState.TRANSCRIPTION_SUSPENDED -> R.string.dictation_state_transcription_suspended
                DictationState.TRANSCRIPTION_FINISHED -> R.string.dictation_state_transcription_finished
                DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE -> R.string.dictation_state_queued_for_transcription_service
                DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION -> R.string.dictation_state_queued_for_speechlive_speech_recognition
                DictationState.WAITING_FOR_ADAPTATION -> R.string.dictation_state_waiting_for_adaptation
                DictationState.UNKNOWN -> null
            }

        /**
         * Follows determineStatus case by case but returns drawable ids instead of strings, so the
         * two mappings need to change together. A missing state and UNKNOWN both give no icon.
         */
        private fun determineIcon(item: Dictation?): Int? =
            when (item?.state) {
                null -> null
                DictationState.CORRECTION_PENDING -> R.drawable.correction_pending
                DictationState.TRANSCRIPTION_PENDING -> R.drawable.transcription_pending
                DictationState.ADAPTATION_IN_PROGRESS -> R.drawable.adaptation_in_progress
                DictationState.CORRECTION_IN_PROGRESS -> R.drawable.correction_in_progress
                DictationState.TRANSCRIPTION_IN_PROGRESS -> R.drawable.transcription_in_progress
                DictationState.RECORDING_IN_PROGRESS -> R.drawable.recording_in_progress
                DictationState.TRANSCRIPTION_SERVICE_IN_PROGRESS -> R.drawable.transcription_service_in_progress
                DictationState.SPEECHLIVE_SPEECH_RECOGNITION_IN_PROGRESS -> R.drawable.speech_recognition_in_progress
                DictationState.RECORDING_SUSPENDED -> R.drawable.recording_suspended
                DictationState.CORRECTION_SUSPENDED -> R.drawable.correction_suspended
                DictationState.TRANSCRIPTION_SUSPENDED -> R.drawable.transcription_suspended
                DictationState.TRANSCRIPTION_FINISHED -> R.drawable.transcription_finished
                DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE -> R.drawable.transcription_service_queued
                DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION -> R.drawable.speech_recognition_queued
                DictationState.WAITING_FOR_ADAPTATION -> R.drawable.adaptation_waiting
                DictationState.UNKNOWN -> null
            }
    }
}
