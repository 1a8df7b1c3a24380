package com.example.tarjetero.ui

import androidx.compose.runtime.DisposableEffectResult
import com.example.tarjetero.MainActivity

class MagicScreenMagicScreenLambdaLambdaInlinedOnDisposeClosure30x29x1(private val mainActivity: MainActivity?) : DisposableEffectResult {
    override fun dispose() {
        mainActivity?.onVolumeKeyPressed = null
    }
}
