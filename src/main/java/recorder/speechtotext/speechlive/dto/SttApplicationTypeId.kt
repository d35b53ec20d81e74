package recorder.speechtotext.speechlive.dto

/**
 * The sent value is the id, not the ordinal, so ids must stay fixed when entries are reordered.
 */
enum class SttApplicationTypeId(val id: Int) {
    /**
     * Fallback with id 0 when the platform is not one of the listed ones.
     */
    UNKNOWN(0),

    /**
     * The client is requesting recognition from an Android device.
     */
    ANDROID(1),

    /**
     * The client is requesting recognition from an iOS device.
     */
    IOS(2),

    /**
     * The client is requesting recognition from a Windows application using Electron.
     */
    ELECTRON_WINDOWS(3),

    /**
     * The client is requesting recognition from a Mac application using Electron.
     */
    ELECTRON_MAC(4),

    /**
     * The client is requesting recognition from a web application.
     */
    WEB(5)
}
