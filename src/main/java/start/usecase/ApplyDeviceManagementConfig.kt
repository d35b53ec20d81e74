/*
 * Contract for applying a DeviceManagementConfig to the app's stored settings.
 */
package start.usecase

import util.config.DeviceManagementConfig

interface ApplyDeviceManagementConfig {

    suspend operator fun invoke(deviceManagementConfig: DeviceManagementConfig)
}
