/*
 * Turns one row of selectOrderedByLastModifiedDescending, passed as 41 untyped values, into a
 * DictationEntity. On the JVM, Kotlin function types with more than 22 parameters are handled as
 * FunctionN, so the object offers a vararg invoke. That invoke checks the count, casts each value
 * by its position and forwards the values to a typed invoke with 41 named parameters. The typed
 * invoke hands its arguments to the DictationEntity constructor in the same order, so each
 * position must match the query's column order.
 */
package com.lansalix.speechlive.sqldelight.speechliveclientlib

import com.lansalix.speechlive.sqldelight.DictationEntity

import kotlin.jvm.functions.FunctionN

// Maps the 41 columns of a selectOrderedByLastModifiedDescending row to a DictationEntity.
internal object SelectOrderedByLastModifiedDescendingMapper : FunctionN<DictationEntity> {
  /**
   * Tells callers of FunctionN how many arguments invoke expects; it must agree with the size
   * check and with the number of casts below.
   */
  override val arity: Int = 41

  override operator fun invoke(vararg parameterValues: Any?): DictationEntity {
    // The count is checked before any cast, so a 40-value array fails with this message instead of
    // an index error when position 40 is read.
    if (parameterValues.size != 41) throw IllegalArgumentException("Expected 41 arguments")

    // Each cast fails at run time if the value has another type. A null fails at every index
    // except 35, because only speechToTextOutputString is cast to a nullable type. For example,
    // index 14 lands in title and index 27 in audioFileLength.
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
   * Parameter order mirrors the indices above and the constructor call below. Swapping two
   * parameters of the same type, such as custom1 and custom2, still compiles but stores values in
   * the wrong fields.
   */
  operator fun invoke(
    id: String,
    version: Long,
    createdMillisecondsUtc: Long,
    authorId_: String,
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
        id, version, createdMillisecondsUtc, authorId_, authorName,
        lastModifiedByUserId, lastModifiedByUserName, lastModifiedMillisecondsUtc, state, previousState,
        originalMetadataFileHash, speechLiveState, speechToTextState, audioFileState,
        title, workType, category, comment, department,
        keyword, dpmBarcode, custom1, custom2, custom3, custom4, custom5,
        audioFileName, audioFileLength, audioFileAmrLength, audioDurationMilliSeconds,
        audioDurationAmrMilliSeconds, audioDurationTrimmedSeconds, audioChannels, audioSampleRate, audioSampleBitSize, speechToTextOutputString,
        assigneeId, assigneeName, assignedUserRole, assignedUserType, audioFormat
    )
}
