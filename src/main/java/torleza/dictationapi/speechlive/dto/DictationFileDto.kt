/*
 * Describes one dictation file for kotlinx serialization, where only id and sizeBytes must be
 * present and absent fields decode as null.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class DictationFileDto(
    val id: String,
    val name: String? = null,
    val fileHash: String? = null,
    val sizeBytes: Long,
    val hierarchy: String? = null,
    val folderId: String? = null,
    val category: String? = null
)
