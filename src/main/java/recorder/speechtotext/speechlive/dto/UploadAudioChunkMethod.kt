package recorder.speechtotext.speechlive.dto

/**
 * Reading a property before assigning it throws, because the backing map holds no entry for its
 * name.
 */
data class UploadAudioChunkMethod(
    val map: MutableMap<String, Any> = mutableMapOf(),
) {
    // Property names are used as the map keys, so they keep the capitalized form.
    var DataAsBase64: String by map
    var WebAccessSessionId: String by map
    var DictationId: String by map
    var ApplicationTypeId: Int by map

    companion object {
        const val NAME = "UploadChunk"
    }
}
