// Stand-in for the YouTube player library's constants (see views/YouTubePlayerView.kt): the types
// the app's listener names, with the states the stand-in player reports.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

object PlayerConstants {
    enum class PlayerState { UNKNOWN, PLAYING, ENDED }
    enum class PlaybackQuality { UNKNOWN }
    enum class PlaybackRate { UNKNOWN }
    enum class PlayerError { UNKNOWN }
}
