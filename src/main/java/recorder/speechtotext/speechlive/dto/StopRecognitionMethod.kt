package recorder.speechtotext.speechlive.dto

data class StopRecognitionMethod(
    val map: MutableMap<String, Any> = mutableMapOf()
)
{
    // Property names double as the map keys
    var WebAccessSessionId: String by map
    /**
     * Reading a property whose key is absent throws NoSuchElementException from the map delegate.
     */
    var DictationId: String by map
    /**
     * Holds the numeric id, for example SttApplicationTypeId.WEB.id, which is 5.
     */
    var ApplicationTypeId: Int by map
    companion object {
        const val NAME = "StopRecognition"
    }
}
