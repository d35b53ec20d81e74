/*
 * Lists the known WAV format codes as AudioFormat values and resolves a numeric code to one.
 */
package util.audio

enum class WavFormat(override val id: Int, override val formatName: String) : AudioFormat {
    LINEAR_PCM(id = 0x0001, formatName = "Linear PCM"),
    PHILIPS_ADPCM(id = 0x7259, formatName = "Philips ADPCM");

    companion object {
        /**
         * Any unlisted code yields UnknownAudioFormat, which is why the return type is AudioFormat
         * rather than WavFormat.
         */
        fun fromId(id: Int): AudioFormat {
            return WavFormat.values().firstOrNull { it.id == id } ?: UnknownAudioFormat
        }
    }
}
