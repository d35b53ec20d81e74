/*
 * Serves configuration values from a map produced by parsing an XML file named inFile.xml in a
 * temporary directory. load() blocks on the parse use case and replaces the whole map when the
 * file exists; otherwise the map stays as it was, empty at first. Each typed get returns the
 * stored value only when it is an instance of the requested type and otherwise the caller's
 * default.
 */
package util.config

import kotlinx.coroutines.runBlocking
import prdm.usecase.DefaultParsePrdmFileAndSave
import util.io.Directory
import util.log.Logger

internal class PrdmConfigSource(
    private val parsePrdmFileAndSave: DefaultParsePrdmFileAndSave,
    private val tmpDirectory: Directory
) : ConfigSource {
    override var logger: Logger? = null

    /**
     * Reassigned wholesale by load(); entries from an earlier load are never merged with a later
     * one.
     */
    private var sourceMap: Map<String, Any?> = emptyMap()

    override val sourceName: String
        get() = "PrdmConfigSource"

    /**
     * A safe cast turns a missing key, a null value or a value of another type into the default;
     * for example a stored "5" as a String makes get(key, 0) return 0.
     */
    override fun get(key: String, defaultString: String): String = sourceMap[key] as? String ?: defaultString
    override fun get(key: String, defaultInt: Int): Int = sourceMap[key] as? Int ?: defaultInt
    /**
     * A boxed Int does not cast to Long, so if the parser stored 30 as an Int, get(key, 0L)
     * returns 0L.
     */
    override fun get(key: String, defaultLong: Long): Long = sourceMap[key] as? Long ?: defaultLong
    override fun get(key: String, defaultFloat: Float): Float = sourceMap[key] as? Float ?: defaultFloat
    override fun get(key: String, defaultDouble: Double): Double = sourceMap[key] as? Double ?: defaultDouble
    override fun get(key: String, defaultBoolean: Boolean): Boolean = sourceMap[key] as? Boolean ?: defaultBoolean
    /**
     * Only the List itself is checked at runtime; the element type is erased, so the String
     * element type is not verified here.
     */
    override fun get(key: String, defaultList: List<String>): List<String> = sourceMap[key] as? List<String> ?: defaultList

    /**
     * True for any stored key, even one whose value is null or of a type the getters reject, so
     * exists can be true while get returns the default.
     */
    override fun exists(key: String): Boolean {
        return sourceMap.containsKey(key)
    }

    /**
     * runBlocking holds the calling thread until the suspending parse finishes, so load() blocks
     * its caller. The parse use case is called through its invoke operator with the file, and its
     * returned map becomes the new source.
     */
    override fun load() {
        runBlocking {
            tmpDirectory.childFile(inFileName).takeIf { it.exists }
                ?.let { sourceMap = parsePrdmFileAndSave(it) }
        }
    }

    /**
     * String constants for PRDM setting names plus the two XML file names; this class itself reads
     * only inFileName.
     */
    companion object {
        const val DataListRefreshInterval = "DataListRefreshInterval"
        const val DataListURL = "DataListURL"
        const val PRDMServerAddress = "PRDMServerAddress"
        const val PRDMServerPollInterval = "PRDMServerPollInterval"
        const val Barcodes = "Barcodes"
        const val Categories = "Categories"
        const val Comments = "Comments"
        const val CustomAttribute1 = "CustomAttribute1"
        const val CustomAttribute2 = "CustomAttribute2"
        const val CustomAttribute3 = "CustomAttribute3"
        const val CustomAttribute4 = "CustomAttribute4"
        const val CustomAttribute5 = "CustomAttribute5"
        const val Departments = "Departments"
        const val Keywords = "Keywords"
        const val Worktypes = "Worktypes"
        const val DefaultBarcodeIndex = "DefaultBarcodeIndex"
        const val DefaultCategoryIndex = "DefaultCategoryIndex"
        const val DefaultCommentIndex = "DefaultCommentIndex"
        const val DefaultCustomAttribute1Index = "DefaultCustomAttribute1Index"
        const val DefaultCustomAttribute2Index = "DefaultCustomAttribute2Index"
        const val DefaultCustomAttribute3Index = "DefaultCustomAttribute3Index"
        const val DefaultCustomAttribute4Index = "DefaultCustomAttribute4Index"
        const val DefaultCustomAttribute5Index = "DefaultCustomAttribute5Index"
        const val DefaultDepartmentIndex = "DefaultDepartmentIndex"
        const val DefaultKeywordIndex = "DefaultKeywordIndex"
        const val DefaultWorktypeIndex = "DefaultWorktypeIndex"
        const val DeleteDictations = "DeleteDictations"
        const val EditMode = "EditMode"
        const val EmailSendingEnabled = "EmailSendingEnabled"
        const val MandatoryBarcode = "MandatoryBarcode"
        const val MandatoryCategory = "MandatoryCategory"
        const val MandatoryComment = "MandatoryComment"
        const val MandatoryCustomAttribute1 = "MandatoryCustomAttribute1"
        const val MandatoryCustomAttribute2 = "MandatoryCustomAttribute2"
        const val MandatoryCustomAttribute3 = "MandatoryCustomAttribute3"
        const val MandatoryCustomAttribute4 = "MandatoryCustomAttribute4"
        const val MandatoryCustomAttribute5 = "MandatoryCustomAttribute5"
        const val MandatoryDepartment = "MandatoryDepartment"
        const val MandatoryKeyword = "MandatoryKeyword"
        const val MandatoryWorktype = "MandatoryWorktype"
        const val SpeechExecEnterpriseAzureApplicationProxyAuthorityURL =
            "SpeechExecEnterpriseAzureApplicationProxyAuthorityURL"
        const val SpeechExecEnterpriseAzureApplicationProxyClientID = "SpeechExecEnterpriseAzureApplicationProxyClientID"
        const val SpeechExecEnterpriseAzureApplicationProxyRedirectURLiOS =
            "SpeechExecEnterpriseAzureApplicationProxyRedirectURLiOS"
        const val SpeechExecEnterpriseAzureApplicationProxyRedirectURLAndroid =
            "SpeechExecEnterpriseAzureApplicationProxyRedirectURLAndroid"
        const val SpeechExecEnterpriseURL = "SpeechExecEnterpriseURL"
        const val SpeechExecEnterpriseUsername = "SpeechExecEnterpriseUsername"
        const val inFileName = "inFile.xml"
        const val outFileName = "outFile.xml"
    }
}
