/*
 * Callback that receives the whole upload queue as one list argument.
 */
package torleza.repository

import torleza.entity.QueuedDictation

interface UploadingQueueListener {
    fun onUploadinQueueChanged(uploadingQueue: List<QueuedDictation>)
}
