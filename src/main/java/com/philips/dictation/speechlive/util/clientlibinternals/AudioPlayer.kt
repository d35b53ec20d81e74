/*
 * Plays one audio file or stream through an ExoPlayer instance behind the AudioFilePlayer
 * interface and passes player events on to registered listeners. prepare() drops any earlier
 * player, builds a new one with speech audio attributes, picks a media source from the URI's
 * inferred content type and starts preparation. The player's state callback then reports
 * readiness, playback start and the end of playback. The preparing and playAfterSeek flags link
 * play() and prepare() to that callback. reset() releases the player, after which every getter
 * falls back to 0, 0f or false.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.Util

import util.audio.AudioFilePlayer
import util.log.Logger

/**
 * Registers itself as the player's Player.Listener in prepare() and unregisters in reset(), so
 * callbacks only arrive from the current player instance.
 */
internal class AudioPlayer(private val context: Context, private val logger: Logger?) :
    AudioFilePlayer, Player.Listener {

    /**
     * A set, so adding the same listener twice registers it once and it is notified once per
     * event.
     */
    private val listeners: MutableSet<AudioFilePlayer.Listener> = mutableSetOf()
    /**
     * Media usage with speech content; prepare() hands these to the player with handleAudioFocus
     * set to true, so ExoPlayer itself requests and gives up audio focus during playback.
     */
    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.CONTENT_TYPE_SPEECH)
        .setAllowedCapturePolicy(C.ALLOW_CAPTURE_BY_ALL)
        .build()

    /**
     * Null before the first prepare() and after reset(); every member uses safe calls, so commands
     * do nothing and getters return their defaults while it is null.
     */
    private var exoPlayer: ExoPlayer? = null
    private var mediaSource: MediaSource? = null
    /**
     * True from prepare() until the first STATE_READY callback, which keeps isPrepared false while
     * preparation is in progress.
     */
    private var preparing: Boolean = false
    /**
     * Set when play() rewinds from the end; the next STATE_READY reads and clears it to start
     * playback.
     */
    private var playAfterSeek: Boolean = false

    override fun addListener(listener: AudioFilePlayer.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioFilePlayer.Listener) {
        listeners.remove(listener)
    }

    override val durationMilliseconds: Long
        get() = exoPlayer?.duration ?: 0

    override val elapsedMilliseconds: Long
        get() = exoPlayer?.currentPosition ?: 0

    /**
     * The setter only reaches a live player and is not stored, so a speed set before prepare() is
     * lost and each new player starts at its default speed.
     */
    override var playbackSpeed: Float
        get() = exoPlayer?.playbackParameters?.speed ?: 0f
        set(value) {
            logger?.d("setPlaybackSpeed: $value")
            exoPlayer?.playbackParameters = PlaybackParameters(value)
        }

    override val isPlaying: Boolean
        get() = exoPlayer?.isPlaying ?: false

    /**
     * Requires a player, a media source and a finished preparation; after reset() both references
     * are null, so this is false.
     */
    override val isPrepared: Boolean
        get() = exoPlayer != null && mediaSource != null && !preparing

    /**
     * Build the media source to be used for the player.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // Util.inferContentType judges the URI's path, for example a ".m3u8" ending gives HLS,
        // ".mpd" gives DASH and a local ".wav" path gives TYPE_OTHER, which is played
        // progressively. Each branch uses a DefaultDataSource factory built on the context.
        return when (val type = Util.inferContentType(uri)) {
            C.TYPE_DASH -> DashMediaSource.Factory(DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_SS -> SsMediaSource.Factory(DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_HLS -> HlsMediaSource.Factory(DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri))
            else -> {
                // Content types with no branch here end up in this throw, which leaves prepare()
                // through buildMediaSource.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * playWhenReady is cleared before isPlaying is read, so listeners get onPlaybackPaused only
     * once the player no longer reports playing; with no player the value is null and listeners
     * are still notified.
     */
    override fun pause() {
        logger?.d("pause")
        exoPlayer?.playWhenReady = false
        val isPlaying = exoPlayer?.isPlaying
        if (isPlaying != true) {
            listeners.forEach { it.onPlaybackPaused() }
        }
    }

    /**
     * The listener is removed before stop() so stopping and releasing the player cause no
     * callbacks into this object; both flags are cleared so a later player does not inherit a
     * pending play or preparation.
     */
    override fun reset() {
        logger?.d("reset")
        preparing = false
        playAfterSeek = false
        exoPlayer?.removeListener(this)
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
        mediaSource = null
    }

    override fun play() {
        logger?.d("play")
        // With no player both values are 0, so the rewind branch is taken and only playAfterSeek
        // changes; prepare() clears it again through reset().
        val remainingTimeMs: Long = durationMilliseconds - elapsedMilliseconds
        // Within 10 ms of the end, playback is rewound instead of resumed. Example: duration 5000,
        // position 4995 gives 5, so the player seeks to 0 and playback starts on the next
        // STATE_READY. At position 3000 the remainder is 2000 and playWhenReady is set directly.
        if (remainingTimeMs <= 10) {
            exoPlayer?.seekTo(0)
            playAfterSeek = true
        } else {
            exoPlayer?.playWhenReady = true
        }
    }

    override fun prepare(filePath: String) {
        logger?.d("prepare $filePath")
        // Releases any previous player and clears both flags before the new player and the
        // preparing state are set up.
        reset()
        preparing = true

        // We use ExoPlayer for audio player
        exoPlayer = ExoPlayer.Builder(context).build()
        exoPlayer?.addListener(this@AudioPlayer)
        exoPlayer?.setAudioAttributes(audioAttributes, true)
        // Keeps preparation from starting playback on its own; playback only begins through play()
        // or a pending playAfterSeek.
        exoPlayer?.playWhenReady = false
        // Can throw for an unsupported content type; the new player already exists at that point.
        mediaSource = buildMediaSource(Uri.parse(filePath))
        exoPlayer?.setMediaSource(mediaSource!!)

        // prepare can be called right after the player instance was created.
        exoPlayer?.prepare()

        logger?.d("prepare ended")
    }

    /**
     * Does not change playWhenReady; the player goes through buffering and back to READY, where
     * onPlaybackStarted is sent only if it is playing.
     */
    override fun seek(millisecond: Long) {
        logger?.d("seek to $millisecond ms")
        exoPlayer?.seekTo(millisecond)
    }

    // Event callbacks
    override fun onPlayerError(error: PlaybackException) {
        // Logs the error code, message and cause, then passes listeners only the message, or an
        // empty string when the exception has none.
        logger?.e(
            "Internal player error!",
            "Code: ${error.errorCode}, Message: ${error.localizedMessage}, Cause: ${error.cause}"
        )

        listeners.forEach {
            it.onPlayerError(
                message = error.message ?: "",
            )
        }
        super.onPlayerError(error)
    }

    /**
     * ExoPlayer calls this when either the playback state or playWhenReady changes, so play()
     * setting playWhenReady while READY also lands in the READY branch, and that is where
     * onPlaybackStarted comes from.
     */
    @Deprecated("Deprecated in Java")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        logger?.d("onPlayerStateChanged")
        super.onPlayerStateChanged(playWhenReady, playbackState)

        when (playbackState) {
            Player.STATE_IDLE -> {
                logger?.d("STATE_IDLE")
            }
            Player.STATE_BUFFERING -> {
                logger?.d("STATE_BUFFERING")
            }
            Player.STATE_READY -> {
                // Resume playback that was requested before seeking back to the start.
                val playIfNotPrepared = playAfterSeek
                playAfterSeek = false

                // The first READY after prepare() reports onPlayerPrepared and only starts playback
                // that play() requested while preparing. It does not send onPlaybackStarted.
                if (preparing) {
                    // Cleared before notifying, so isPrepared is already true when listeners
                    // receive onPlayerPrepared.
                    preparing = false
                    listeners.forEach { it.onPlayerPrepared() }
                    if (playIfNotPrepared) {
                        exoPlayer?.playWhenReady = true
                    }
                    return
                }

                if (playIfNotPrepared) {
                    exoPlayer?.playWhenReady = true
                }
                // A READY callback with playWhenReady false, for example after a seek while
                // paused, sends no onPlaybackStarted.
                if (isPlaying) {
                    listeners.forEach { it.onPlaybackStarted() }
                }

                logger?.d("STATE_READY")
                logger?.d("duration ${exoPlayer?.duration} ms")
            }
            // Playback that reaches the end is reported to listeners as a pause; clearing
            // playWhenReady stops a later READY from resuming on its own, and the next play() sees
            // less than 10 ms left and rewinds.
            Player.STATE_ENDED -> {
                logger?.d("STATE_ENDED")
                exoPlayer?.playWhenReady = false
                listeners.forEach { it.onPlaybackPaused() }
            }
        }
    }
}
