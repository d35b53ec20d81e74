/*
 * Hands work off to other apps through intents: composing email, opening web pages and opening
 * local files in an external viewer, plus two mappers from SettingType to display text. Each
 * viewer checks that the file exists, turns it into a content URI through getUriFromFile, builds a
 * VIEW intent with a MIME type and a read grant, and passes it to openViewer. openViewer shows a
 * chooser, or falls back to showInstallAppDialog when no app handles the type. Both launch paths
 * set the app-wide attachmentAuthentication flag first, and BiometricsUtils.authenticate reads it
 * to skip one security prompt.
 */
package com.philips.dictation.speechlive.util.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.util.text.RtfFileUtil
import java.io.File
import settings.entity.SettingType
import settings.entity.SettingType.*
import timber.log.Timber
import util.getAppContext

/**
 * ACTION_SENDTO with a bare mailto: URI limits matches to email apps. Recipients, subject and the
 * optional body travel as extras. If no app matches, the failure is only logged and the user sees
 * nothing.
 */
fun composeEmail(context: Context, emails: Array<String>, subject: String, text: String? = null) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, emails)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        Timber.d("You don't have mail client installed")
    }
}

/**
 * ACTION_SEND_MULTIPLE with a wildcard type lets any app that accepts several streams respond, not
 * only email apps. The attachments should be content URIs, such as those from getUriFromFile,
 * because read access is granted per package below.
 */
fun composeEmail(
    context: Context,
    emails: Array<String>,
    subject: String,
    text: String? = null,
    attachments: ArrayList<Uri>
) {
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = "*/*"
        putExtra(Intent.EXTRA_EMAIL, emails)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, text)
        putExtra(Intent.EXTRA_STREAM, attachments)
    }

    // Every app that can handle the intent needs access to the attachments
    val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    // Grants each matching package read access to every attachment, because the
    // chooser's target is not known in advance.
    for (resolveInfo in resInfoList) {
        val packageName = resolveInfo.activityInfo.packageName
        for (attachment in attachments) {
            context.grantUriPermission(packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    try {
        // The chooser makes the user pick a target each time, even if a default app is set.
        context.startActivity(Intent.createChooser(intent, ""))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        Timber.d("You don't have mail client installed")
    }
}

/**
 * The url is parsed unchanged, so it must carry its own scheme for a browser to match. An
 * unhandled URI is only logged.
 */
fun openWebPage(context: Context, url: String) {
    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        Timber.d("No app found to perform this action")
    }
}

/**
 * The FileProvider authority is the package name plus ".provider", and it must match the provider
 * declared in the manifest. A loadXmlMetaData failure, which means a missing or misconfigured
 * provider, is rethrown as an Error with a clearer message. Any other exception is rethrown
 * unchanged. Callers that catch only Exception will not catch that Error.
 */
fun getUriFromFile(file: File, context: Context) = try {
    FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
} catch (e: Exception) {
    if (e.message?.contains("ProviderInfo.loadXmlMetaData") == true) {
        throw Error("FileProvider doesn't exist or has no permissions")
    } else {
        throw e
    }
}

/**
 * If the file is missing, a short toast is shown and the method returns before any URI or intent
 * is built.
 */
fun openPDFViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // Assigning flags replaces any earlier flags, so the read grant has to be added after this
        // line.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    // The label fills the no-app message. The store ID is used only when no installed app can open
    // the type.
    openViewer(context, "PDF", "com.adobe.reader", intent)
}

fun openDOCViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/msword")
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    openViewer(context, "DOC", "com.microsoft.office.officehubrow", intent)
}

fun openDOCXViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    openViewer(context, "DOCX", "com.microsoft.office.officehubrow", intent)
}

fun openCSVViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "text/csv")
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    openViewer(context, "CSV", "com.microsoft.office.officehubrow", intent)
}

/**
 * If RtfFileUtil does not recognise the content as RTF, the file opens as plain text through
 * openTXTViewer, which repeats the existence check, and no RTF intent is built.
 */
fun openRTFViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    if (!RtfFileUtil().isRtf(file)) {
        openTXTViewer(context, file)
        Timber.d("Fake RTF file detected, opening it as a TXT file.")
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/rtf")
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    openViewer(context, "RTF", "com.microsoft.office.officehubrow", intent)
}

fun openTXTViewer(context: Context, file: File) {
    if (!file.exists()) {
        Toast.makeText(context, context.getString(R.string.file_system_error_message), Toast.LENGTH_SHORT).show()
        return
    }

    val uri = getUriFromFile(file, context)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "text/plain")
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    openViewer(context, "TXT", "com.microsoft.office.officehubrow", intent)
}

/**
 * fileExtension is substituted into the no_supported_app_installed string, for example "PDF". The
 * chooser is shown only when resolveActivity finds a matching activity; otherwise the formatted
 * message goes to showInstallAppDialog.
 */
private fun openViewer(context: Context, fileExtension: String, playStoreId: String, intent: Intent) {
    val message = String.format(context.getString(R.string.no_supported_app_installed), fileExtension)
    if (intent.resolveActivity(context.packageManager) != null) {
        // The flag is set before launching so that the next BiometricsUtils.authenticate call,
        // made when the user returns, skips the security prompt and clears it.
        SpeechLiveApp.attachmentAuthentication = true
        context.startActivity(Intent.createChooser(intent, ""))
    } else {
        showInstallAppDialog(context, message, playStoreId)
    }
}

/**
 * The fileExtension argument is shown as-is as the dialog text, and openViewer passes the already
 * formatted message. The install button sets the same skip flag before opening the store listing
 * for playStoreId.
 */
fun showInstallAppDialog(context: Context, fileExtension: String, playStoreId: String) {
    MaterialDialog(context).apply {
        message(text = fileExtension)
        positiveButton(R.string.general_install_app) {
            SpeechLiveApp.attachmentAuthentication = true
            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://play.google.com/store/apps/details?id=$playStoreId")
            })
            it.dismiss()
        }
        negativeButton(R.string.general_cancel) {
            it.dismiss()
        }
    }.show()
}

/**
 * Every SettingType not listed falls to the none-option string, so callers always receive a valid
 * resource ID.
 */
@StringRes
fun renderPropertyTitle(type: SettingType) = when (type) {
    DEFAULT_DICTATION_WORK_TYPE -> R.string.dictation_property_work_type
    DEFAULT_DICTATION_CATEGORY -> R.string.dictation_property_category
    DUE_DATE -> R.string.dictation_property_due_date
    DEFAULT_DICTATION_DEPARTMENT -> R.string.dictation_property_department
    DEFAULT_DICTATION_KEYWORD -> R.string.dictation_property_keyword
    DEFAULT_DICTATION_BARCODE -> R.string.dictation_property_barcode
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> R.string.dictation_property_custom_1
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> R.string.dictation_property_custom_2
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> R.string.dictation_property_custom_3
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> R.string.dictation_property_custom_4
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> R.string.dictation_property_custom_5
    DEFAULT_DICTATION_COMMENT -> R.string.general_comment
    else -> R.string.multiple_choice_properties_none_option
}

/**
 * The when has no else, so it must stay exhaustive over SettingType. Each new constant needs a
 * branch here before the code compiles. The four developer entries return fixed English literals,
 * so they are not localised.
 */
@Suppress("ComplexMethod")
fun renderTypeName(type: SettingType) = when (type) {
    HELP -> getAppContext().getString(R.string.general_help)
    ABOUT -> getAppContext().getString(R.string.about_title)
    SIGN_OUT -> getAppContext().getString(R.string.general_log_out)
    ENABLE_SPEECH_TO_TEXT -> getAppContext().getString(R.string.setting_enable_speech_to_text)
    PREFERRED_ASSIGNEE -> getAppContext().getString(R.string.setting_preferred_assignee)
    DEFAULT_DICTATION_CATEGORY -> getAppContext().getString(R.string.setting_default_dictation_category)
    DEFAULT_DICTATION_WORK_TYPE -> getAppContext().getString(R.string.setting_default_dictation_work_type)
    DEFAULT_DICTATION_DEPARTMENT -> getAppContext().getString(R.string.setting_default_dictation_department)
    DEFAULT_DICTATION_KEYWORD -> getAppContext().getString(R.string.setting_default_dictation_keyword)
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 -> getAppContext().getString(R.string.setting_default_dictation_custom_attribute_1)
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 -> getAppContext().getString(R.string.setting_default_dictation_custom_attribute_2)
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 -> getAppContext().getString(R.string.setting_default_dictation_custom_attribute_3)
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 -> getAppContext().getString(R.string.setting_default_dictation_custom_attribute_4)
    DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 -> getAppContext().getString(R.string.setting_default_dictation_custom_attribute_5)
    DEFAULT_DICTATION_COMMENT -> getAppContext().getString(R.string.setting_default_dictation_comment)
    DEFAULT_DICTATION_BARCODE -> getAppContext().getString(R.string.setting_default_dictation_barcode)
    KEEP_DISPLAY_ON_DURING_RECORDING -> getAppContext().getString(R.string.setting_keep_display_on_while_recording)
    SHOW_SECURITY_PROMPT_ON_APP_START -> getAppContext().getString(R.string.setting_show_security_prompt_on_app_start)
    SHOW_DEVELOPER_OPTIONS -> {
        "Show developer options"
    }
    USE_FILE_AS_RECORDER_INPUT -> {
        "Use file as recorder input"
    }
    RECORDER_INPUT_FILE_PATH -> {
        "Recorder input file path"
    }
    RECORDER_INPUT_FILE_ITERATION_COUNT -> {
        "Recorder input file iteration count"
    }
    DELETE_LOCAL_DICTATION_DATA -> getAppContext().getString(R.string.setting_delete_local_dictation_data)
    WHATS_NEW -> getAppContext().getString(R.string.setting_whats_new)
    WHATS_COMING_UP -> getAppContext().getString(R.string.setting_whats_coming_up)
    DO_NOT_DISTURB_DURING_RECORDING -> getAppContext().getString(R.string.setting_do_not_disturb_during_recording)
    SPEECH_RECOGNITION_LANGUAGE -> getAppContext().getString(R.string.setting_speech_recognition_language)
    PHILIPS_REMOTE_DEVICE_MANAGER -> getAppContext().getString(R.string.philips_remote_device_manager)
    DICTATION_PROPERTIES -> getAppContext().getString(R.string.dictation_properties)
    DUE_DATE -> getAppContext().getString(R.string.dictation_property_due_date)
}
