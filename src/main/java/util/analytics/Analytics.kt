/*
 * Declares one reporting method for each tracked user action: recording, stt screens, logins,
 * attachments, dictation properties, QR scans and trimming. DefaultAnalytics implements it by
 * turning each call into a named event with typed parameters. collectionEnabled is passed through
 * to the underlying loggers.
 */
package util.analytics

import settings.entity.SettingType
import util.audio.AudioFileRecorder

interface Analytics {

    fun screenView(screenView: ScreenView)


    fun recorderStartRecordingClick(mode: AudioFileRecorder.Mode)

    fun recorderCancelRecordingClickOnDiskWarning()

    fun recorderContinueRecordingClickOnDiskWarning()

    fun recorderPauseRecordingClick()

    fun recorderStartPlaybackClick()

    fun recorderPausePlaybackClick()

    fun sttLanguageChange(oldLanguage: String, newLanguage: String)

    fun sttVoiceCommandsClick(language: String)

    fun sttCopyClick()

    fun sttManualEdit()

    fun sttFinishClick()

    fun sttCloseClick()

    fun sttDeleteClick()

    fun sttDeleteWarningView()

    fun sttDeleteWarningAcceptClick()

    fun sttStartRecordingClick()

    fun sttPauseRecordingClick()

    fun speechLiveLogin(isSuccess: Boolean)

    fun speechExecEnterpriseLogin(apiUrl: String, azureAppProxyUsed: Boolean, isInteractive: Boolean, isSuccess: Boolean)

    fun attachmentsAdded(types: String, count: Int, source: String)

    fun prdmConnectionTested(authenticationUsed: Boolean, success: Boolean)

    fun dictationPropertyMandatoryChanged(value: Boolean, settingType: SettingType)

    fun dictationPropertyDefaultValueChanged(settingType: SettingType)

    fun dictationPropertyValueAdded(settingType: SettingType)

    fun valviTroQrCodeScanClicked()

    fun valviTroQrCodeScanned(success: Boolean)

    fun recorderTrimClick()

    fun trimRewindClick()

    fun trimFastForwardClick()

    /**
     * Both lengths are in whole seconds. DefaultAnalytics sends them unchanged as parameters.
     */
    fun trimDeleteClick(originalLengthSeconds: Long, trimmedSeconds: Long)

    fun tripCropClick(originalLengthSeconds: Long, trimmedSeconds: Long)

    fun trimCancelClick()

    var collectionEnabled: Boolean

}
