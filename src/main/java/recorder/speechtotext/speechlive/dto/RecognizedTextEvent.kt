/*
 * Wraps a mutable map and exposes its RecognizedText and Type entries as string properties that
 * read and write the map directly.
 */
package recorder.speechtotext.speechlive.dto

data class RecognizedTextEvent(val map: MutableMap<String, Any?> = mutableMapOf()) {
    /**
     * Reading a missing or null entry gives the string "null", because toString is called on the
     * nullable value.
     */
    var recognizedText: String
        get() = map["RecognizedText"].toString()
        set(value) {
            map["RecognizedText"] = value
        }

    var type: String
        get() = map["Type"].toString()
        set(value) {
            map["Type"] = value
        }

    companion object {
        const val NAME = "RecognizedText"
    }
}
