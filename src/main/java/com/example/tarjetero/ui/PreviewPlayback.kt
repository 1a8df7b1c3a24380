/*
 * Plays a sound from startMs and stops it at endMs as a preview, storing the player and the sound
 * id in shared state so other code can tell what is playing. Setup runs in the calling coroutine.
 * A child coroutine launched in the given scope polls the position every 50 ms and releases the
 * player.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PreviewPlayback(
    private val soundId: String,
    private val previewPlayer: MutableState<MediaPlayer?>,
    private val context: Context,
    private val soundUri: Uri,
    private val startMs: Long,
    private val playingSoundId: MutableState<String?>,
    private val endMs: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val player = MediaPlayer()
        try {
            // The previous player's own coroutine sees it stopped and releases it
            previewPlayer.value?.stop()
            player.apply {
                setDataSource(context, soundUri)
                prepare()
                seekTo(startMs.toInt())
                start()
            }
            previewPlayer.value = player
            playingSoundId.value = soundId

            // Stops playback once it passes endMs, then clears the preview state if it is still ours
            scope.launch {
                while (player.isPlaying) {
                    if (player.currentPosition >= endMs) {
                        player.stop()
                        break
                    }
                    delay(50)
                }

                // The shared state is cleared only if no newer preview has replaced this player;
                // otherwise the newer preview's id would be wiped.
                if (previewPlayer.value == player) {
                    playingSoundId.value = null
                    previewPlayer.value = null
                }
                player.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            player.release()
        }
    }
}
