/*
 * Turns one row of selectWorkingCopies, passed as 41 untyped values, into a DictationEntity. It
 * follows the same path as SelectOrderedByLastModifiedDescendingMapper. A vararg invoke, required
 * by FunctionN because the arity is above 22, checks the count and casts each value by position.
 * It then forwards the values to a typed invoke that calls the DictationEntity constructor. The
 * column order of selectWorkingCopies must therefore match the 41 positions used here.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.DictationEntity

import kotlin.jvm.functions.FunctionN

// Maps the 41 columns of a selectWorkingCopies row to a DictationEntity.
internal object SelectWorkingCopiesMapper : FunctionN<DictationEntity> {
  /**
   * Must stay equal to the value count checked in invoke and to the number of positional casts.
   */
  override val arity: Int = 41

  override operator fun invoke(vararg parameterValues: Any?): DictationEntity {
    // Rejects a wrong-sized array up front; a 42-value array would otherwise silently drop its
    // last value, and a shorter one would fail on an index read.
    if (parameterValues.size != 41) throw IllegalArgumentException("Expected 41 arguments")

    // Casts run in index order, so the first bad value stops mapping. Index 35 is the only
    // nullable slot; a null at index 0, the id, fails immediately. Index 38 feeds assignedUserRole
    // and index 40 feeds audioFormat.
    return invoke(
      parameterValues[0] as String,
      parameterValues[1] as Long,
      parameterValues[2] as Long,
      parameterValues[3] as String,
      parameterValues[4] as String,
      parameterValues[5] as String,
      parameterValues[6] as String,
      parameterValues[7] as Long,
      parameterValues[8] as Long,
      parameterValues[9] as Long,
      parameterValues[10] as String,
      parameterValues[11] as Long,
      parameterValues[12] as Long,
      parameterValues[13] as Long,
      parameterValues[14] as String,
      parameterValues[15] as String,
      parameterValues[16] as String,
      parameterValues[17] as String,
      parameterValues[18] as String,
      parameterValues[19] as String,
      parameterValues[20] as String,
      parameterValues[21] as String,
      parameterValues[22] as String,
      parameterValues[23] as String,
      parameterValues[24] as String,
      parameterValues[25] as String,
      parameterValues[26] as String,
      parameterValues[27] as Long,
      parameterValues[28] as Long,
      parameterValues[29] as Long,
      parameterValues[30] as Long,
      parameterValues[31] as Long,
      parameterValues[32] as Long,
      parameterValues[33] as Long,
      parameterValues[34] as Long,
      parameterValues[35] as String?,
      parameterValues[36] as String,
      parameterValues[37] as String,
      parameterValues[38] as Long,
      parameterValues[39] as Long,
      parameterValues[40] as Long
    )
  }

  /**
   * Arguments reach the DictationEntity constructor in the declared order. Reordering parameters
   * of the same type here or in the call below still compiles but moves values into other fields.
   */
  operator fun invoke(
    id: String,
    version: Long,
    createdMillisecondsUtc: Long,
    authorId: String,
    authorName: String,
    lastModifiedByUserId: String,
    lastModifiedByUserName: String,
    lastModifiedMillisecondsUtc: Long,
    state: Long,
    previousState: Long,
    originalMetadataFileHash: String,
    speechLiveState: Long,
    speechToTextState: Long,
    audioFileState: Long,
    title: String,
    workType: String,
    category: String,
    comment: String,
    department: String,
    keyword: String,
    dpmBarcode: String,
    custom1: String,
    custom2: String,
    custom3: String,
    custom4: String,
    custom5: String,
    audioFileName: String,
    audioFileLength: Long,
    audioFileAmrLength: Long,
    audioDurationMilliSeconds: Long,
    audioDurationAmrMilliSeconds: Long,
    audioDurationTrimmedSeconds: Long,
    audioChannels: Long,
    audioSampleRate: Long,
    audioSampleBitSize: Long,
    speechToTextOutputString: String?,
    assigneeId: String,
    assigneeName: String,
    assignedUserRole: Long,
    assignedUserType: Long,
    audioFormat: Long
  ) =
    DictationEntity(
        id, version, createdMillisecondsUtc, authorId, authorName,
        lastModifiedByUserId, lastModifiedByUserName, lastModifiedMillisecondsUtc, state, previousState,
        originalMetadataFileHash, speechLiveState, speechToTextState, audioFileState,
        title, workType, category, comment, department,
        keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5,
        audioFileName, audioFileLength, audioFileAmrLength, audioDurationMilliSeconds,
        audioDurationAmrMilliSeconds, audioDurationTrimmedSeconds, audioChannels, audioSampleRate, audioSampleBitSize, speechToTextOutputString,
        assigneeId, assigneeName, assignedUserRole, assignedUserType, audioFormat
    )
}
