/*
 * Gives the rest of the app its error reporter, tagged loggers and one presenter for each screen
 * contract. Most presenter factories take no arguments. The others receive the state their screen
 * starts from, such as a language code, a dictation working copy, a setting or a mode flag. The
 * signatures do not say whether a call creates a new presenter or returns a shared one.
 */
package di

import about.AboutContract

import torleza.TorleZaContract
import torleza.entity.Dictation

import valvitro.ValviTroContract

import login.SpeechExecEnterpriseLoginContract
import login.SpeechLiveLoginContract

import player.PlayerContract

import prdm.PrdmContract

import recorder.AddOrUpdateCustomVoiceCommandContract
import recorder.CustomVoiceCommandListContract
import recorder.RecorderContract
import recorder.RecorderTrimContract
import recorder.SpeechToTextRecorderContract
import recorder.VoiceCommandsContract
import recorder.speechtotext.entity.CustomCommand

import settings.DeleteLocalDataContract
import settings.PropertyDetailContract
import settings.PropertySettingsContract
import settings.SelectPreferredTypistContract
import settings.SettingsContract
import settings.SpeechRecognitionVocabularyContract
import settings.entity.Setting

import start.ApplicationContract
import start.SecurityPromptContract
import start.StartContract

import support.SupportContract

import util.analytics.error.ErrorReporter
import util.log.Logger

internal interface ComponentRegistry {
    fun getErrorReporter(): ErrorReporter
    /**
     * The tag is chosen by the caller, so each user of the registry can ask for its own logger.
     */
    fun logger(tag: String): Logger

    /**
     * Both voice command list presenters take the language the commands belong to and whether a
     * recording is running when the list opens.
     */
    fun getVoiceCommandsPresenter(languageCode: String, isRecording: Boolean): VoiceCommandsContract.Presenter
    fun customVoiceCommandListPresenter(languageCode: String, isRecording: Boolean): CustomVoiceCommandListContract.Presenter
    /**
     * The command being edited is passed in whole, or null when a new one is added, together with
     * the language it belongs to.
     */
    fun addOrUpdateCustomVoiceCommandPresenter(customCommand: CustomCommand?, languageCode: String): AddOrUpdateCustomVoiceCommandContract.Presenter
    fun applicationPresenter(): ApplicationContract.Presenter
    fun startPresenter(): StartContract.Presenter
    fun speechLiveLoginPresenter(): SpeechLiveLoginContract.Presenter
    fun speechExecEnterpriseLoginPresenter(): SpeechExecEnterpriseLoginContract.Presenter
    fun torleZaPresenter(): TorleZaContract.Presenter
    /**
     * The flag tells the presenter whether the prompt comes from app start or from somewhere else.
     */
    fun securityPromptPresenter(shownFromAppStart: Boolean): SecurityPromptContract.Presenter
    fun deleteLocalDataPresenter(): DeleteLocalDataContract.Presenter
    /**
     * Takes the same dictation and existing-dictation flag that the dictation list view receives
     * when it shows the recorder.
     */
    fun recorderPresenter(workingCopy: Dictation, isExistingDictation: Boolean): RecorderContract.Presenter
    fun speechToTextRecorderPresenter(workingCopy: Dictation): SpeechToTextRecorderContract.Presenter
    fun settingsPresenter(): SettingsContract.Presenter
    fun propertyDetailPresenter(setting: Setting): PropertyDetailContract.Presenter
    fun propertySettingsPresenter(): PropertySettingsContract.Presenter
    fun aboutPresenter(): AboutContract.Presenter
    /**
     * With readOnly set, the presenter gets the working copy only to show it and not to edit it.
     */
    fun valviTroPresenter(dictationWorkingCopy: Dictation, readOnly: Boolean): ValviTroContract.Presenter
    fun recorderTrimPresenter(dictationWorkingCopy: Dictation): RecorderTrimContract.Presenter
    fun selectPreferredTypistPresenter(): SelectPreferredTypistContract.Presenter
    fun supportPresenter(): SupportContract.Presenter
    fun prdmPresenter(): PrdmContract.Presenter
    fun playerPresenter(): PlayerContract.Presenter
    /**
     * Returns the vocabulary presenter for one language, as given by languageCode.
     */
    fun personalVocabularyPresenter(languageCode: String): SpeechRecognitionVocabularyContract.Presenter
}
