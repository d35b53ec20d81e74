/*
 * Read-only view of managed configuration: service URLs, client id and username, plus dictation
 * work types and categories with their defaults.
 */
package util.config

interface MdmConfig {
    val speechExecEnterpriseBaseUrl: String
    val speechExecEnterpriseAuthorityUrl: String
    val speechExecEnterpriseRedirectUrl: String
    val speechExecEnterpriseClientId: String
    val speechExecEnterpriseUsername: String
    val worktypes: List<String>
    val defaultWorktype: String
    val categories: List<String>
    val defaultCategory: String
}
