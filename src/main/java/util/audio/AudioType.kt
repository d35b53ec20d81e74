/*
 * Maps numeric audio type IDs to file extensions and, per type, format IDs to AudioFormat values;
 * only WAV resolves formats, every other type falls back to UnknownAudioFormat.
 */
package util.audio

/** Represents a type of audio file. */
enum class AudioType(val id: Int, val extension: String) {
    UNKNOWN(id = 0, extension = ""),
    WAV(id = 1, extension = "wav") {
        override fun formatFromId(id: Int): AudioFormat {
            return WavFormat.fromId(id)
        }
    },
    DS2(id = 2, extension = "ds2"),
    DSS(id = 3, extension = "dss"),
    M4A(id = 4, extension = "m4a"),
    WMA(id = 5, extension = "wma"),
    DRA(id = 6, extension = "dra"),
    MP3(id = 7, extension = "mp3");

    open fun formatFromId(id: Int): AudioFormat {
        return UnknownAudioFormat
    }

    companion object {
        /**
         * An unmatched ID, such as 9, returns UNKNOWN rather than throwing.
         */
        fun fromId(id: Int): AudioType {
            return values().firstOrNull { it.id == id } ?: UNKNOWN
        }
    }
}
