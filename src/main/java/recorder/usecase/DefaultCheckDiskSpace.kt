/*
 * Reports space as available only when the directory's remaining bytes exceed a fixed minimum.
 */
package recorder.usecase

import util.io.Directory

class DefaultCheckDiskSpace(private var appFilesDirectory: Directory) : CheckDiskSpace {

    override operator fun invoke(): CheckDiskSpace.Output {
        val remainingSpaceBytes: Long = appFilesDirectory.remainingSpaceBytes
        // The check is strictly greater, so exactly 1,073,741,824 remaining bytes counts as
        // unavailable.
        return CheckDiskSpace.Output(isSpaceAvailable = remainingSpaceBytes > MINIMUM_SPACE_BYTES)
    }

    companion object {
        /**
         * The product 1,073,741,824 fits in Int and is compared against the Long byte count.
         */
        private const val MINIMUM_SPACE_BYTES = 1024 * 1024 * 1024 // 1GB
    }
}
