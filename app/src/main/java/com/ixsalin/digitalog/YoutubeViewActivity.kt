/*
 * Plays a single video full screen and reports back to the caller when it ends. onCreate reads the
 * video key, packing_id and title from the launching intent, then registers a player listener.
 * onReady loads the video from second 0. On the ENDED state the activity adds packing_id, title
 * and type "1" to the launching intent, returns it as RESULT_OK and closes. Every other player
 * event is ignored.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlinx.android.synthetic.main.activity_youtube_view.*

class YoutubeViewActivity : AppCompatActivity() {

    // Echoed back to the caller in the result when playback ends.
    var packing_id : String = "";
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title: String = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, which is why these
        // window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_view)

        // If an extra is missing, calling toString on the null value yields the text "null" rather
        // than throwing.
        val key = intent.getStringExtra("key").toString();
        packing_id = intent.getStringExtra("packing_id").toString();
        title = intent.getStringExtra("title").toString();
        youtube_player_view.enterFullScreen();
        youtube_player_view.getPlayerUiController().enableLiveVideoUi(true);
        youtube_player_view.addYouTubePlayerListener(object : YouTubePlayerListener {
            override fun onApiChange(youTubePlayer: YouTubePlayer) {
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
            }

            override fun onPlaybackQualityChange(
                youTubePlayer: YouTubePlayer,
                playbackQuality: PlayerConstants.PlaybackQuality
            ) {
            }

            override fun onPlaybackRateChange(
                youTubePlayer: YouTubePlayer,
                playbackRate: PlayerConstants.PlaybackRate
            ) {
            }

            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Loading waits for onReady, when the player object is handed over; 0f starts
                // playback at the beginning.
                youTubePlayer.loadVideo(key, 0f);
            }

            override fun onStateChange(
                youTubePlayer: YouTubePlayer,
                state: PlayerConstants.PlayerState
            ) {
              when (state) {
                  PlayerConstants.PlayerState.ENDED -> {
                      // Reusing the incoming intent means the result also carries the caller's
                      // original extras, such as key. packing_id and title are written again with
                      // the values read in onCreate.
                      val intent_n = getIntent();
                      intent_n.putExtra("packing_id", packing_id);
                      intent_n.putExtra("title", title);
                      intent_n.putExtra("type", "1")
                      setResult(RESULT_OK, intent_n);
                      finish();

                  }
              }
            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
            }

            override fun onVideoLoadedFraction(
                youTubePlayer: YouTubePlayer,
                loadedFraction: Float
            ) {
            }
        })


    }
}
