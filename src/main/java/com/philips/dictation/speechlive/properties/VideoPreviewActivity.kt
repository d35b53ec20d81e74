/*
 * Plays a video from a path passed through the VIDEO_PATH extra. start builds and launches the
 * intent. initView parses the path into a Uri, shows its last path segment as the toolbar title,
 * attaches a MediaController anchored to the VideoView and begins playback.
 */
package com.philips.dictation.speechlive.properties

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.MediaController

import androidx.viewbinding.ViewBinding

import com.philips.dictation.speechlive.databinding.ActivityVideoPreviewBinding
import com.philips.dictation.speechlive.util.base.BaseActivity

class VideoPreviewActivity : BaseActivity<ActivityVideoPreviewBinding>() {

    companion object {
        fun start(context: Context, videoPath: String) {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("VIDEO_PATH", videoPath)
            context.startActivity(intent)
        }
    }

    override fun bind(layoutInflater: LayoutInflater): ActivityVideoPreviewBinding {
        return ActivityVideoPreviewBinding.inflate(layoutInflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val videoPath = intent.getStringExtra("VIDEO_PATH")
        binding.toolbarBack.setOnClickListener {
            onBackPressed()
        }

        // Create a MediaController and add it to the VideoView
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)

        // A missing extra leaves uri null, so the title is empty and no video source is set. A
        // path such as /media/clip.mp4 gives the title clip.mp4.
        val uri: Uri? = if (videoPath != null) Uri.parse(videoPath) else null

        binding.toolbarTitle.text = uri?.lastPathSegment

        // Set the video URI
        binding.videoView.apply {
            setMediaController(mediaController)
            setVideoURI(uri)
            requestFocus()
            // VideoView records start as its target state and begins playing once the media is
            // prepared.
            start()
        }
    }
}
