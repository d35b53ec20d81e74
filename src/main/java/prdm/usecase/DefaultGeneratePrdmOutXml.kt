/*
 * Writes the app's current configuration as an XML file named outFile.xml in the temporary-files
 * directory and returns that file. Each invoke deletes any earlier copy, writes the XML
 * declaration and an opening Configuration element carrying the install id, appends Setting
 * elements, and then closes the root. Values come from the app settings, the SpeechExecEnterprise
 * settings and the property suggestion lists, and every Setting element also records that
 * setting's lock flag from the app settings. Both addSetting overloads write through the file
 * field that invoke assigns first, so they work only inside an invoke. The element IDs are the
 * constants in the companion object.
 */
package prdm.usecase

import valvitro.entity.DictationPropertyType
import valvitro.repository.PropertySuggestionsRepository
import java.util.Locale
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import settings.entity.AppSettings
import util.audio.AudioFileRecorder
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.Directory
import util.io.File
import util.log.Logger

/**
 * Holds no output data between calls apart from the file reference, so each invoke rebuilds the
 * whole file from the injected sources as they read at that moment.
 */
internal class DefaultGeneratePrdmOutXml(
    private val appTmpFilesDirectory: Directory,
    private val appSettings: AppSettings,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val propertySuggestionsRepository: PropertySuggestionsRepository,
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
    private val logger: Logger
) : GeneratePrdmOutFile {

    /**
     * Set at the start of each invoke and read by both addSetting overloads; as a Kotlin lateinit
     * property, reading it before the first invoke throws UninitializedPropertyAccessException.
     */
    private lateinit var file: File

    /**
     * The order of the append calls below is the element order in the output, and the closing tag
     * must come last for the file to be well-formed XML.
     */
    override fun invoke(): File {
        logger.i("Generating new PRDM out xml file...")

        // The name is fixed, so every call writes to the same path and replaces the previous
        // output.
        file = appTmpFilesDirectory.childFile("outFile.xml")

        /* Recreate file */
        if (file.exists) {
            // Every later write appends, so any old content has to be removed first or the new
            // document would follow the previous one in the same file.
            logger.i("File exists, delete and create a new one.")
            file.delete()
        }
        file.create()
        file.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
        // The install id is placed into the ID attribute as it is, without the escaping that
        // Setting values get.
        file.append("<Configuration Type=\"SLApp\" Direction=\"out\" ID=\"${appInfo.installId}\" FileVersion=\"1\">\n")

        // A null server URL is still written, as an empty Value, rather than skipped; the poll
        // interval that follows is divided by 60000 before being turned into text.
        appSettings.prdmServerUrl.orEmpty().let { addSetting(prdmServerAddress, it, appSettings.prdmServerUrlIsLocked) }
        (appSettings.prdmServerRefreshInterval / 60000).toString()
            .let { addSetting(prdmServerPollInterval, it, appSettings.prdmServerRefreshIntervalIsLocked) }

        //purge interval
        if (appSettings.purgeInterval.isNullOrEmpty().not()) {
            // Only reached when purgeInterval is neither null nor empty, so orEmpty just satisfies
            // the String parameter here.
            addSetting(deleteDictations, appSettings.purgeInterval.orEmpty(), appSettings.purgeIntervalIsLocked)
        }

        //editMode
        appSettings.defaultEditRecorderMode?.let {
            // The enum constant's name is lowercased and its first letter capitalised, so a
            // constant named EDIT_MODE would be written as "Edit_mode"; Locale.ROOT keeps the
            // lowercasing the same whatever the device locale.
            val editModeName = AudioFileRecorder.Mode.fromId(it)
                .name.lowercase(Locale.ROOT)
                .replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase() else c.toString() }
            // No EditMode element is written at all when defaultEditRecorderMode is null.
            addSetting(editMode, editModeName, appSettings.isRecorderEditModeLocked)
        }

        //emailSendingEnabled
        addSetting(emailSendingEnabled, appSettings.emailSendingEnabled.toString(), appSettings.emailSendingEnabledIsLocked)

        //work types
        addSetting(worktypes, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.WORK_TYPE.id), appSettings.worktypesIsLocked)
        //categories
        addSetting(categories, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CATEGORY.id), appSettings.categoriesIsLocked)
        //departments
        addSetting(departments, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.DEPARTMENT.id), appSettings.departmentsIsLocked)
        //keywords
        addSetting(keywords, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.KEYWORD.id), appSettings.keywordsIsLocked)
        //barcodes
        addSetting(barcodes, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.BARCODE.id), appSettings.barcodesIsLocked)
        //custom attributes 1
        addSetting(customAttribute1, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_1.id), appSettings.customAttributes1IsLocked)
        //custom attributes 2
        addSetting(customAttribute2, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_2.id), appSettings.customAttributes2IsLocked)
        //custom attributes 3
        addSetting(customAttribute3, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_3.id), appSettings.customAttributes3IsLocked)
        //custom attributes 4
        addSetting(customAttribute4, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_4.id), appSettings.customAttributes4IsLocked)
        //custom attributes 5
        addSetting(customAttribute5, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_5.id), appSettings.customAttributes5IsLocked)
        //comments
        addSetting(comments, propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.COMMENT.id), appSettings.commentsIsLocked)


        //default worktype
        if (appSettings.defaultDictationWorkType.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.WORK_TYPE.id).indexOf(appSettings.defaultDictationWorkType) + 1).toString()
                .let { addSetting(defaultWorktypeIndex, it, appSettings.defaultWorktypeIsLocked) }
        }
        //default category
        if (appSettings.defaultDictationCategory.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CATEGORY.id).indexOf(appSettings.defaultDictationCategory) + 1).toString()
                .let { addSetting(defaultCategoryIndex, it, appSettings.defaultCategoryIsLocked) }
        }
        //default department
        if (appSettings.defaultDictationDepartment.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.DEPARTMENT.id).indexOf(appSettings.defaultDictationDepartment) + 1).toString()
                .let { addSetting(defaultDepartmentIndex, it, appSettings.defaultDepartmentIsLocked) }
        }
        //default keyword
        if (appSettings.defaultDictationKeyword.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.KEYWORD.id).indexOf(appSettings.defaultDictationKeyword) + 1).toString()
                .let { addSetting(defaultKeywordIndex, it, appSettings.defaultKeywordIsLocked) }
        }
        //default barcode
        if (appSettings.defaultDictationBarcode.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.BARCODE.id).indexOf(appSettings.defaultDictationBarcode) + 1).toString()
                .let { addSetting(defaultBarcodeIndex, it, appSettings.defaultBarcodeIsLocked) }
        }
        //default customAttribute 1
        if (appSettings.defaultDictationCustomAttribute1.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_1.id).indexOf(appSettings.defaultDictationCustomAttribute1) + 1).toString()
                .let { addSetting(defaultCustomAttribute1Index, it, appSettings.defaultCustomAttribute1IsLocked) }
        }
        //default customAttribute 2
        if (appSettings.defaultDictationCustomAttribute2.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_2.id).indexOf(appSettings.defaultDictationCustomAttribute2) + 1).toString()
                .let { addSetting(defaultCustomAttribute2Index, it, appSettings.defaultCustomAttribute2IsLocked) }
        }
        //default customAttribute 3
        if (appSettings.defaultDictationCustomAttribute3.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_3.id).indexOf(appSettings.defaultDictationCustomAttribute3) + 1).toString()
                .let { addSetting(defaultCustomAttribute3Index, it, appSettings.defaultCustomAttribute3IsLocked) }
        }
        //default customAttribute 4
        if (appSettings.defaultDictationCustomAttribute4.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_4.id).indexOf(appSettings.defaultDictationCustomAttribute4) + 1).toString()
                .let { addSetting(defaultCustomAttribute4Index, it, appSettings.defaultCustomAttribute4IsLocked) }
        }
        //default customAttribute 5
        if (appSettings.defaultDictationCustomAttribute5.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.CUSTOM_ATTRIBUTE_5.id).indexOf(appSettings.defaultDictationCustomAttribute5) + 1).toString()
                .let { addSetting(defaultCustomAttribute5Index, it, appSettings.defaultCustomAttribute5IsLocked) }
        }
        //default comment
        if (appSettings.defaultDictationComment.isNullOrBlank().not()) {
            (propertySuggestionsRepository.getPropertySuggestions(DictationPropertyType.COMMENT.id).indexOf(appSettings.defaultDictationComment) + 1).toString()
                .let { addSetting(defaultCommentIndex, it, appSettings.defaultCommentIsLocked) }
        }

        //mandatory properties
        addSetting(mandatoryWorktype, appSettings.mandatoryWorktype.toString(), appSettings.mandatoryWorktypeIsLocked)
        // Mandatory flags are written unconditionally through the single-value overload, so every
        // file carries all eleven of these elements.
        addSetting(mandatoryBarcode, appSettings.mandatoryBarcode.toString(), appSettings.mandatoryBarcodeIsLocked)
        addSetting(mandatoryDepartment, appSettings.mandatoryDepartment.toString(), appSettings.mandatoryDepartmentIsLocked)
        addSetting(mandatoryCategory, appSettings.mandatoryCategory.toString(), appSettings.mandatoryCategoryIsLocked)
        addSetting(mandatoryComment, appSettings.mandatoryComment.toString(), appSettings.mandatoryCommentIsLocked)
        addSetting(mandatoryKeyword, appSettings.mandatoryKeyword.toString(), appSettings.mandatoryKeywordIsLocked)
        addSetting(mandatoryCustomAttribute1, appSettings.mandatoryCustomAttribute1.toString(), appSettings.mandatoryCustomAttribute1IsLocked)
        addSetting(mandatoryCustomAttribute2, appSettings.mandatoryCustomAttribute2.toString(), appSettings.mandatoryCustomAttribute2IsLocked)
        addSetting(mandatoryCustomAttribute3, appSettings.mandatoryCustomAttribute3.toString(), appSettings.mandatoryCustomAttribute3IsLocked)
        addSetting(mandatoryCustomAttribute4, appSettings.mandatoryCustomAttribute4.toString(), appSettings.mandatoryCustomAttribute4IsLocked)
        addSetting(mandatoryCustomAttribute5, appSettings.mandatoryCustomAttribute5.toString(), appSettings.mandatoryCustomAttribute5IsLocked)


        //speech exec enterprise
        addSetting(speechExecEnterpriseURL, speechExecEnterpriseSettings.apiBaseUrl, appSettings.speechExecEnterpriseBaseUrlIsLocked)
        // The Locked flags for these entries come from the app settings, while the values come
        // from the SpeechExecEnterprise settings.
        addSetting(speechExecEnterpriseClientId, speechExecEnterpriseSettings.appProxyClientId, appSettings.speechExecEnterpriseClientIdIsLocked)
        addSetting(speechExecEnterpriseAuthorityUrl, speechExecEnterpriseSettings.appProxyAuthorityUrl, appSettings.speechExecEnterpriseAuthorityUrlIsLocked)
        // Exactly one of the two redirect-URL IDs is written per file: the Android key on Android
        // and the iOS key on every other OS.
        if (environmentInfo.os == EnvironmentInfo.OS.ANDROID) {
            addSetting(speechExecEnterpriseRedirectUrlAndroid, speechExecEnterpriseSettings.appProxyRedirectUrl, appSettings.speechExecEnterpriseRedirectUrlIsLocked)
        } else {
            addSetting(speechExecEnterpriseRedirectUrlIos, speechExecEnterpriseSettings.appProxyRedirectUrl, appSettings.speechExecEnterpriseRedirectUrlIsLocked)
        }
        // Written last before the closing tag, so it is the final Setting element in the file.
        addSetting(speechExecEnterpriseUsername, speechExecEnterpriseSettings.username, appSettings.speechExecEnterpriseUsernameIsLocked)

        /* End */
        file.append("</Configuration>\n")

        logger.i("PRDM out file generated.")
        // The file is read back after the closing tag is written, so the log shows the complete
        // document exactly as stored.
        logger.i("OutFile: ${file.readText()}")
        return file
    }

    /**
     * Single-value form that always writes an element, even for an empty value; only the value is
     * escaped, while key and locked go in raw. For example, key "EditMode", value "Edit", locked
     * true gives <Setting ID="EditMode" Locked="true" Value="Edit" />.
     */
    private fun addSetting(key: String, value: String, locked: Boolean) {
        // escapeXml replaces the ampersand first, so the entities produced by the later
        // replacements are not escaped a second time.
        file.append("<Setting ID=\"$key\" Locked=\"$locked\" Value=\"${value.escapeXml()}\" />\n")
    }

    /**
     * List form that writes a single element with one ItemN attribute per value instead of a Value
     * attribute.
     */
    private fun addSetting(key: String, values: List<String>, locked: Boolean) {
        // Unlike the single-value form, an empty list leaves the setting out of the file entirely.
        if (values.isEmpty()) {
            /* No value found, don't create <Setting> tag */
            return
        }
        // Items are numbered from 1 and each is followed by a space: for ["A", "B&C"] this builds
        // Item1="A" Item2="B&amp;C" and the element ends with two spaces before "/>".
        var str = ""
        values.forEachIndexed { index, value ->
            str += "Item${index + 1}=\"${value.escapeXml()}\" "
        }
        file.append("<Setting ID=\"$key\" Locked=\"$locked\" $str />\n")
    }

    /* Escapes characters that would break a double-quoted XML attribute value */
    private fun String.escapeXml(): String =
        replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Private, so these IDs are used only by this class; each string is written verbatim as a
     * Setting ID, and changing one changes the file's format.
     */
    private companion object PrdmKeys {
        private const val prdmServerAddress = "PRDMServerAddress"
        private const val prdmServerPollInterval = "PRDMServerPollInterval"
        // Carries purgeInterval and is written only when that value is non-empty.
        private const val deleteDictations = "DeleteDictations"
        private const val editMode = "EditMode"
        private const val emailSendingEnabled = "EmailSendingEnabled"
        // Worktypes through Comments hold whole suggestion lists and go through the list overload,
        // so each is omitted when its list is empty.
        private const val worktypes = "Worktypes"
        private const val categories = "Categories"
        private const val departments = "Departments"
        private const val keywords = "Keywords"
        private const val barcodes = "Barcodes"
        private const val customAttribute1 = "CustomAttribute1"
        private const val customAttribute2 = "CustomAttribute2"
        private const val customAttribute3 = "CustomAttribute3"
        private const val customAttribute4 = "CustomAttribute4"
        private const val customAttribute5 = "CustomAttribute5"
        private const val comments = "Comments"
        // This ID and the four that follow take their values from the SpeechExecEnterprise
        // settings and are always written, apart from the redirect pair, of which only one
        // appears.
        private const val speechExecEnterpriseURL = "SpeechExecEnterpriseURL"
        private const val speechExecEnterpriseUsername = "SpeechExecEnterpriseUsername"
        private const val speechExecEnterpriseClientId = "SpeechExecEnterpriseAzureApplicationProxyClientID"
        private const val speechExecEnterpriseAuthorityUrl = "SpeechExecEnterpriseAzureApplicationProxyAuthorityURL"
        private const val speechExecEnterpriseRedirectUrlAndroid = "SpeechExecEnterpriseAzureApplicationProxyRedirectURLAndroid"
        private const val speechExecEnterpriseRedirectUrlIos = "SpeechExecEnterpriseAzureApplicationProxyRedirectURLiOS"

        // Each Default*Index value is the 1-based position of the saved default in its suggestion
        // list: default "B" in [A, B, C] gives "2". indexOf returns -1 for a default that is not
        // in the list, so that case is written as "0". These elements are written only when the
        // default is not blank.
        private const val defaultWorktypeIndex = "DefaultWorktypeIndex"
        private const val defaultCategoryIndex = "DefaultCategoryIndex"
        private const val defaultDepartmentIndex = "DefaultDepartmentIndex"
        private const val defaultKeywordIndex = "DefaultKeywordIndex"
        private const val defaultBarcodeIndex = "DefaultBarcodeIndex"
        private const val defaultCustomAttribute1Index = "DefaultCustomAttribute1Index"
        private const val defaultCustomAttribute2Index = "DefaultCustomAttribute2Index"
        private const val defaultCustomAttribute3Index = "DefaultCustomAttribute3Index"
        private const val defaultCustomAttribute4Index = "DefaultCustomAttribute4Index"
        private const val defaultCustomAttribute5Index = "DefaultCustomAttribute5Index"
        private const val defaultCommentIndex = "DefaultCommentIndex"

        // Mandatory* elements are written on every call, unlike the Default*Index ones.
        private const val mandatoryWorktype = "MandatoryWorktype"
        private const val mandatoryBarcode = "MandatoryBarcode"
        private const val mandatoryDepartment = "MandatoryDepartment"
        private const val mandatoryCategory = "MandatoryCategory"
        private const val mandatoryComment = "MandatoryComment"
        private const val mandatoryKeyword = "MandatoryKeyword"
        private const val mandatoryCustomAttribute1 = "MandatoryCustomAttribute1"
        private const val mandatoryCustomAttribute2 = "MandatoryCustomAttribute2"
        private const val mandatoryCustomAttribute3 = "MandatoryCustomAttribute3"
        private const val mandatoryCustomAttribute4 = "MandatoryCustomAttribute4"
        private const val mandatoryCustomAttribute5 = "MandatoryCustomAttribute5"
    }
}
