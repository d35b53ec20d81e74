/*
 * Supplies an AudioFilePlayer for a given Logger through newInstance.
 */
package util.audio

import util.log.Logger

interface AudioFilePlayerFactory {
  fun newInstance(logger: Logger): AudioFilePlayer
}
