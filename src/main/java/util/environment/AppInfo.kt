/*
 * Read-only description of the app: name, version, build type, install id.
 */
package util.environment

interface AppInfo {
    val appName: String
    val appVersion: String
    val debugBuild: Boolean
    val installId: String
}
