// Stand-in for the YouTube player library's player (see views/YouTubePlayerView.kt).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

interface YouTubePlayer {
    fun loadVideo(videoId: String, startSeconds: Float)
}
