/*
 * Read-only view of the host device: storage paths, user agent, country and language codes,
 * hardware and OS identity, and do-not-disturb permission state.
 */
package util.environment

import util.io.Path

interface EnvironmentInfo {

    val attachedAccessibleStoragePaths: List<Path>

    val defaultUserAgent: String

    val deviceClass: DeviceClass

    val iso2country: String

    val iso2language: String

    val manufacturerName: String

    val modelName: String

    val os: OS

    val osName: String

    val osVersion: String

    val isDoNotDisturbPermissionGranted: Boolean

    val isDoNotDisturbPermissionSupported: Boolean

    enum class DeviceClass {
        MOBILE, DESKTOP
    }

    enum class OS {
        ANDROID, IOS
    }
}
