/*
 * Names the tracked screens by constant. The loggers report screenName, not the constant's name,
 * so a constant can be renamed while its reported text stays the same.
 */
package util.analytics

/**
 * The screens whose views are tracked; [screenName] is the name the analytics loggers report.
 */
enum class ScreenView(val screenName: String) {
    LOGIN("Login"),
    SPEECHEXEC_ENTERPRISE_LOGIN("SpeechExec Enterprise Login"),
    PHILIPS_REMOTE_DEVICE_MANAGER("Remote Device Manager"),
    DICTATIONS("Dictations"),
    RECORDER("Recorder"),
    SPEECH_TO_TEXT_RECORDER("Speech To Text Recorder"),
    DICTATION_PROPERTIES_SETTINGS("Dictation Properties Settings"),
    DICTATION_PROPERTIES_DETAIL_SETTINGS("Dictation Properties Detail Settings"),
}
