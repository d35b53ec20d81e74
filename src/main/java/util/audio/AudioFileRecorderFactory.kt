/*
 * Supplies an AudioFileRecorder for a given Logger through newInstance.
 */
package util.audio

import util.log.Logger

interface AudioFileRecorderFactory {
  fun newInstance(logger: Logger): AudioFileRecorder
}
