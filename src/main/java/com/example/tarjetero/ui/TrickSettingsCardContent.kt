/*
 * Builds the body of a settings card as a lambda with a ColumnScope receiver, so a caller can
 * place it inside a container that provides that scope. Three segmented controls edit the trigger
 * mode, the reveal style and the vibration pattern. Each selection writes its MutableState and
 * then hands all ten states to saveSettings together with the SharedPreferences. The audio range,
 * sound id, print timing, scale and rotation are not edited here; they are only passed through so
 * that every save receives the full set.
 */
package com.example.tarjetero.ui

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content with the trick settings; every change is persisted right away.
internal fun trickSettingsCardContent(
    sharedPreferences: SharedPreferences,
    audioStartMs: MutableState<Long>,
    audioEndMs: MutableState<Long>,
    triggerMode: MutableState<String>,
    selectedSoundId: MutableState<String>,
    printDelayMs: MutableState<Long>,
    printDurationMs: MutableState<Long>,
    vibrationPattern: MutableState<String>,
    revealStyle: MutableState<String>,
    scale: MutableFloatState,
    rotation: MutableFloatState
): @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Configuraci\u00f3n del Truco (Ajustes de Magia)", color = Color(0xFF7B1FA2), fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(bottom = 12.dp))

        Text("M\u00e9todo de Activaci\u00f3n", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        // The state is assigned before saveSettings runs, so the state object passed in already
        // holds the new choice. Because selected reads triggerMode.value, the first element of
        // each pair is the kind of string that triggerMode holds.
        SegmentedControl(
            options = listOf("button" to "Bot\u00f3n Visible", "volume" to "Tecla Volumen", "hotspot" to "Hotspot Invisible"),
            selected = triggerMode.value,
            onSelect = {
                triggerMode.value = it
                saveSettings(sharedPreferences, selectedSoundId, audioStartMs, audioEndMs, printDelayMs, printDurationMs, triggerMode, vibrationPattern, revealStyle, scale, rotation)
            }
        )

        Spacer(Modifier.height(16.dp))
        Text("Efecto Visual de Revelado", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        // This control uses the same write-then-save order as the trigger control, offering
        // "slide" and "polaroid" as the choices.
        SegmentedControl(
            options = listOf("slide" to "Impresora (Deslizar)", "polaroid" to "Polaroid (Fade In)"),
            selected = revealStyle.value,
            onSelect = {
                revealStyle.value = it
                saveSettings(sharedPreferences, selectedSoundId, audioStartMs, audioEndMs, printDelayMs, printDurationMs, triggerMode, vibrationPattern, revealStyle, scale, rotation)
            }
        )

        Spacer(Modifier.height(16.dp))
        Text("Patr\u00f3n de Vibraci\u00f3n", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        // This control offers four patterns, including "none". Like the other controls, one
        // selection passes all ten states to saveSettings, not only vibrationPattern.
        SegmentedControl(
            options = listOf("printer" to "Impresora", "heartbeat" to "Latido Coraz\u00f3n", "buzz" to "Zumbido", "none" to "Sin Vibraci\u00f3n"),
            selected = vibrationPattern.value,
            onSelect = {
                vibrationPattern.value = it
                saveSettings(sharedPreferences, selectedSoundId, audioStartMs, audioEndMs, printDelayMs, printDurationMs, triggerMode, vibrationPattern, revealStyle, scale, rotation)
            }
        )
    }
}
