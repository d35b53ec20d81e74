/*
 * Collects parameters for the remote method named by NAME inside one map, each property stored
 * under its own name.
 */
package recorder.speechtotext.speechlive.dto

data class BeginNewRecognitionForDesktopAppMethod(
        val map: MutableMap<String, Any> = mutableMapOf(),
) {
    companion object {
        const val NAME = "BeginNewRecognitionForDesktopApp"
    }

    /**
     * Reading any property before it is set throws NoSuchElementException, because the map lacks
     * that key.
     */
    var WebAccessSessionId: String by map
    var DictationId: String by map
    var SampleRate: Int by map
    var RecognitionLanguage: String by map
    var ApplicationTypeId: Int by map
}
