package util.environment

import util.io.Path

/**
 * Queries about the device and OS the app runs on.
 */
interface EnvironmentInfo {

    fun getAttachedAccessibleStoragePaths(): List<Path>

    fun getDefaultUserAgent(): String

    fun getDeviceClass(): DeviceClass

    /**
     * Returns a two-letter country code, following the naming.
     */
    fun getIso2country(): String

    fun getIso2language(): String

    fun getManufacturerName(): String

    fun getModelName(): String

    fun getOs(): OS

    fun getOsName(): String

    fun getOsVersion(): String

    fun isDoNotDisturbPermissionGranted(): Boolean

    fun isDoNotDisturbPermissionSupported(): Boolean

    enum class DeviceClass {
        MOBILE, DESKTOP
    }

    enum class OS {
        ANDROID, IOS
    }
}
