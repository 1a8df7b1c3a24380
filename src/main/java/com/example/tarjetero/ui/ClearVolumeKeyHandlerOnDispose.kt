/*
 * Used as a DisposableEffect result. On disposal it clears the activity's volume-key callback, and
 * does nothing when the activity is null.
 */
package com.example.tarjetero.ui

import androidx.compose.runtime.DisposableEffectResult
import com.example.tarjetero.MainActivity

class ClearVolumeKeyHandlerOnDispose(private val mainActivity: MainActivity?) : DisposableEffectResult {
    override fun dispose() {
        mainActivity?.onVolumeKeyPressed = null
    }
}
