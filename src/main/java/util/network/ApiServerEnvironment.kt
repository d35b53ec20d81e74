/*
 * Lists the two server environments the app can be pointed at.
 */
package util.network

/**
 * The server environment the app talks to; each one has its own hosts and keys.
 */
enum class ApiServerEnvironment {
    PRODUCTION, TEST
}
