package com.example.tarjetero.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class MagicScreenMagicScreenLambdaLambdaInlinedOnDisposeClosure24x23x1(private val mediaPlayerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayerState.value?.release()
    }
}
