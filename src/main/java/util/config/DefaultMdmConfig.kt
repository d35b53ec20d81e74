/*
 * Implements MdmConfig by looking up each property in a ConfigSource under a fixed key from the
 * companion object. Every getter queries the source again on each access, with no caching, so
 * repeated reads run separate lookups and can see changed values. String properties pass an empty
 * string and list properties pass an empty list as the default value given to the source.
 */
package util.config

class DefaultMdmConfig(
    private val configSource: ConfigSource,
) : MdmConfig {

    override val speechExecEnterpriseBaseUrl: String
        get() = configSource.get(
            key = SPEECHEXEC_ENTERPRISE_API_URL_KEY,
            defaultValue = ""
        )
    override val speechExecEnterpriseAuthorityUrl: String
        get() = configSource.get(
            key = SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY,
            defaultValue = ""
        )
    override val speechExecEnterpriseRedirectUrl: String
        get() = configSource.get(
            key = SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY,
            defaultValue = ""
        )
    override val speechExecEnterpriseClientId: String
        get() = configSource.get(
            key = SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY,
            defaultValue = ""
        )
    override val speechExecEnterpriseUsername: String
        get() = configSource.get(
            key = SPEECHEXEC_ENTERPRISE_USERNAME_KEY,
            defaultValue = ""
        )
    override val worktypes: List<String>
        get() = configSource.get(
            key = DICTATION_WORKTYPE,
            defaultValue = emptyList()
        )
    /**
     * DefaultApplyMdmSettings reads this property twice, so each run of it makes two separate
     * lookups here; the same holds for defaultCategory.
     */
    override val defaultWorktype: String
        get() = configSource.get(
            key = DEFAULT_DICTATION_WORKTYPE,
            defaultValue = ""
        )
    override val categories: List<String>
        get() = configSource.get(
            key = DICTATION_CATEGORY,
            defaultValue = emptyList()
        )
    override val defaultCategory: String
        get() = configSource.get(
            key = DEFAULT_DICTATION_CATEGORY,
            defaultValue = ""
        )

    /**
     * These are the key strings used for every lookup; changing one changes which configured entry
     * is read, so each must match a key that the source provides.
     */
    companion object {
        const val SPEECHEXEC_ENTERPRISE_API_URL_KEY = "see_api_url"
        const val SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY = "see_app_proxy_authority_url"
        const val SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY = "see_app_proxy_redirect_url"
        const val SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY = "see_app_proxy_client_id"
        const val SPEECHEXEC_ENTERPRISE_USERNAME_KEY = "see_username"
        const val DICTATION_WORKTYPE = "dictation_work_type"
        const val DEFAULT_DICTATION_WORKTYPE = "default_dictation_work_type"
        const val DICTATION_CATEGORY = "dictation_category"
        const val DEFAULT_DICTATION_CATEGORY = "default_dictation_category"
    }
}
