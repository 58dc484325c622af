// Stand-in for the YouTube player library's view: playing needs YouTube's service, and the served
// versions lack getPlayerUiController(). This plain player is ready once a listener is added;
// loadVideo reports the video id, then PLAYING, then ENDED, each posted to the main looper, and
// the view shows the video id and state as text.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs), YouTubePlayer {

    private val listeners = mutableListOf<YouTubePlayerListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val uiController = PlayerUiController()

    /** The view already fills its window. */
    fun enterFullScreen() {
    }

    fun getPlayerUiController(): PlayerUiController = uiController

    fun addYouTubePlayerListener(listener: YouTubePlayerListener): Boolean {
        listeners.add(listener)
        mainHandler.post { listener.onReady(this) }
        return true
    }

    override fun loadVideo(videoId: String, startSeconds: Float) {
        mainHandler.post {
            listeners.toList().forEach { it.onVideoId(this, videoId) }
            report(videoId, PlayerConstants.PlayerState.PLAYING)
            mainHandler.post { report(videoId, PlayerConstants.PlayerState.ENDED) }
        }
    }

    private fun report(videoId: String, state: PlayerConstants.PlayerState) {
        text = "Video $videoId: $state"
        listeners.toList().forEach { it.onStateChange(this, state) }
    }

    /** This player has no controls to change. */
    class PlayerUiController {
        fun enableLiveVideoUi(enable: Boolean): PlayerUiController = this
    }
}
