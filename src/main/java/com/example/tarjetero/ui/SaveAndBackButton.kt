/*
 * Saves all the settings screen state through saveSettings and then calls onBack, both inside one
 * remembered click handler. The state holders themselves are passed, not values copied during
 * composition.
 */
package com.example.tarjetero.ui

import android.content.SharedPreferences
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Botón de volver: guarda toda la configuración y después vuelve atrás.
 */
internal class SaveAndBackButton(
    private val sharedPreferences: SharedPreferences,
    private val audioStartMs: MutableState<Long>,
    private val audioEndMs: MutableState<Long>,
    private val onBack: () -> Unit,
    private val selectedSoundId: MutableState<String>,
    private val printDelayMs: MutableState<Long>,
    private val printDurationMs: MutableState<Long>,
    private val triggerMode: MutableState<String>,
    private val vibrationPattern: MutableState<String>,
    private val revealStyle: MutableState<String>,
    private val scale: MutableFloatState,
    private val rotation: MutableFloatState
) {
    @Composable
    operator fun invoke() {
        // The keys cover only some constructor fields. The remaining holders, such as
        // selectedSoundId, scale and rotation, are captured when the lambda is first created for
        // this composition slot.
        val onClick: () -> Unit = remember(sharedPreferences, audioStartMs, audioEndMs, onBack) {
            {
                saveSettings(
                    sharedPreferences = sharedPreferences,
                    selectedSoundId = selectedSoundId,
                    audioStartMs = audioStartMs,
                    audioEndMs = audioEndMs,
                    printDelayMs = printDelayMs,
                    printDurationMs = printDurationMs,
                    triggerMode = triggerMode,
                    vibrationPattern = vibrationPattern,
                    revealStyle = revealStyle,
                    scale = scale,
                    rotation = rotation
                )
                // Called only after saveSettings returns, so navigation follows the write. If
                // saving throws, onBack is not reached.
                onBack()
            }
        }

        IconButton(
            onClick = onClick,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás") }
        )
    }
}
