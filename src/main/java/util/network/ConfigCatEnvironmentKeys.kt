/*
 * Gives each environment constant its ConfigCat SDK key string, which callers read through key.
 */
package util.network

/**
 * The ConfigCat SDK key per server environment.
 */
enum class ConfigCatEnvironmentKeys(val key: String) {
    PRODUCTION("CONFIGCAT_SDK_KEY_PRODUCTION_PLACEHOLDER"),
    TEST("CONFIGCAT_SDK_KEY_TEST_PLACEHOLDER"),
}
