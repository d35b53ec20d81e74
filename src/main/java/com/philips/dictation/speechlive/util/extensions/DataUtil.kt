/*
 * Helpers that turn a refresh interval into its localized label and strip known audio or document
 * extensions from an attachment file name.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.Context

import com.philips.dictation.speechlive.R

import prdm.entity.PrdmServerRefreshInterval

import util.audio.AudioType

/**
 * Each listed interval maps to its own string resource, and any other value falls back to the
 * one-day label.
 */
fun PrdmServerRefreshInterval.getIntervalName(context: Context): String {
    return when (this) {
        PrdmServerRefreshInterval.TIME_5MIN -> context.getString(R.string.time_5min)
        PrdmServerRefreshInterval.TIME_15MIN -> context.getString(R.string.time_15min)
        PrdmServerRefreshInterval.TIME_30MIN -> context.getString(R.string.time_30min)
        PrdmServerRefreshInterval.TIME_1HOUR -> context.getString(R.string.time_1hour)
        PrdmServerRefreshInterval.TIME_3HOURS -> context.getString(R.string.time_3hours)
        PrdmServerRefreshInterval.TIME_6HOURS -> context.getString(R.string.time_6hours)
        PrdmServerRefreshInterval.TIME_12HOURS -> context.getString(R.string.time_12hours)
        PrdmServerRefreshInterval.TIME_1DAY -> context.getString(R.string.time_1day)
        PrdmServerRefreshInterval.TIME_3DAYS -> context.getString(R.string.time_3days)
        PrdmServerRefreshInterval.TIME_1WEEK -> context.getString(R.string.time_1week)
        else -> context.getString(R.string.time_1day)
    }
}

fun getAttachmentBaseFileName(fileName: String): String {
    // Extensions are compared lower-cased, so the extension of every audio type, plus rtf, html
    // and md, counts as removable in any letter case.
    val validExtensions = AudioType.entries.map { it.extension.lowercase() }.toSet() +
        setOf("rtf", "html", "md")

    val parts = fileName.split(".").toMutableList()

    // At most two trailing known extensions are removed, and the size check keeps the first part:
    // "note.WAV.rtf" gives "note", while "a.b.txt" stays whole.
    var repeat = 2
    while (repeat-- > 0) {
        if (parts.size > 1 && parts.last().lowercase() in validExtensions) {
            parts.removeAt(parts.lastIndex)
        }
    }

    return parts.joinToString(".")
}
