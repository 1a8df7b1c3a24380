/*
 * Compose effect cleanup that releases the shared MediaPlayer when the effect is disposed.
 */
package com.example.tarjetero.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ReleasePlayerOnDispose(private val mediaPlayerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        // Reads the state at dispose time, so a null value skips release.
        mediaPlayerState.value?.release()
    }
}
