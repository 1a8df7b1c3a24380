/*
 * Compose effect cleanup that shows the system bars again through the given insets controller when
 * the effect is disposed.
 */
package com.example.tarjetero.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class ShowSystemBarsOnDispose(private val windowInsetsController: WindowInsetsControllerCompat) : DisposableEffectResult {
    override fun dispose() {
        // systemBars() covers both the status and navigation bars.
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
    }
}
