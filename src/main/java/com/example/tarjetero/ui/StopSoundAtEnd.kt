package com.example.tarjetero.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class StopSoundAtEnd(
    private val player: MediaPlayer,
    private val audioEnd: Long,
    private val mediaPlayerState: MutableState<MediaPlayer?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Stops playback once it reaches the end position, as long as this player is still the current one
        try {
            while (mediaPlayerState.value == player && player.isPlaying) {
                if (player.currentPosition >= audioEnd) {
                    player.stop()
                    break
                }
                delay(50)
            }
        } catch (e: Exception) {}
    }
}
