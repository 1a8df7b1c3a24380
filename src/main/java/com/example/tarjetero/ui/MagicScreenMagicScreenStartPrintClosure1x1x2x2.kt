package com.example.tarjetero.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MagicScreenMagicScreenStartPrintClosure1x1x2x2(
    private val player: AtomicReference<MediaPlayer?>,
    private val audioEnd: Long,
    private val mediaPlayerState: MutableState<MediaPlayer?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Stops playback once it reaches the end position, as long as this player is still the current one
        try {
            while (player.get() != null && mediaPlayerState.value == player.get() && player.get()!!.isPlaying) {
                if (player.get()!!.currentPosition >= audioEnd) {
                    player.get()!!.stop()
                    break
                }
                delay(50)
            }
        } catch (e: Exception) {}
    }
}
