/*
 * Lets the user set four timings for the print effect: where the selected sound starts and ends,
 * how long to wait before printing, and how long the print animation lasts. Each slider writes its
 * MutableState and then immediately persists the full settings set through savePrefs. The summary
 * card at the top reads the same states, so its figures change during a drag. A final button
 * copies the chosen audio span into the print duration, clamped to that slider's 0.5 to 20 second
 * range, and reports the outcome in a Toast.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PixelPerfectTimingsColumn(
    audioStartMs: MutableState<Long>,
    audioEndMs: MutableState<Long>,
    sharedPreferences: SharedPreferences,
    soundDurationMs: Long,
    context: Context,
    printDelayMs: MutableState<Long>,
    printDurationMs: MutableState<Long>,
    selectedSoundId: MutableState<String>,
    triggerMode: MutableState<String>,
    vibrationPattern: MutableState<String>,
    revealStyle: MutableState<String>,
    scale: MutableFloatState,
    rotation: MutableFloatState
) {
    // Wraps saveSettings so every handler passes all ten states in the same order. Any state added
    // to the saved set must be added here too.
    fun savePrefs() {
        saveSettings(
            sharedPreferences,
            selectedSoundId,
            audioStartMs,
            audioEndMs,
            printDelayMs,
            printDurationMs,
            triggerMode,
            vibrationPattern,
            revealStyle,
            scale,
            rotation
        )
    }

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        val morado = Color(0xFF7B1FA2)
        Text(
            text = "Configuración de Tiempos",
            color = morado,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFEDE7F6),
            ),
            shape = RoundedCornerShape(8.dp)
        ) {
            PixelPerfectAudioTimingRows(audioEndMs, audioStartMs, printDelayMs, printDurationMs)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Inicio de Audio", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // One decimal, truncated rather than rounded: 2345 ms becomes 23 and shows as 2.3 s.
            Text(
                text = "${(audioStartMs.value / 100) / 10f} s",
                color = morado,
                fontWeight = FontWeight.Bold
            )
        }
        // The start is clamped to 0..audioEndMs. With the end at 3000 ms, dragging to 4200 stores
        // 3000, so the start never passes the end. The track still covers the whole sound, so part
        // of it cannot be reached while the end is below the sound's length.
        Slider(
            value = audioStartMs.value.toFloat(),
            onValueChange = {
                audioStartMs.value = it.toLong().coerceIn(0L, audioEndMs.value)
                savePrefs()
            },
            valueRange = 0f..soundDurationMs.toFloat()
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Fin de Audio", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = "${(audioEndMs.value / 100) / 10f} s",
                color = morado,
                fontWeight = FontWeight.Bold
            )
        }
        // The end is clamped to audioStartMs..soundDurationMs, which keeps the same ordering from
        // the other side. With the start at 1500 ms, dragging to 900 stores 1500.
        Slider(
            value = audioEndMs.value.toFloat(),
            onValueChange = {
                audioEndMs.value = it.toLong().coerceIn(audioStartMs.value, soundDurationMs)
                savePrefs()
            },
            valueRange = 0f..soundDurationMs.toFloat()
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Retraso de Impresión", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = "${(printDelayMs.value / 100) / 10f} s",
                color = morado,
                fontWeight = FontWeight.Bold
            )
        }
        // The delay can be anything from 0 to 5 s and is not tied to the audio. toLong drops the
        // fractional part of the slider's float.
        Slider(
            value = printDelayMs.value.toFloat(),
            onValueChange = {
                printDelayMs.value = it.toLong()
                savePrefs()
            },
            valueRange = 0f..5000f
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = "Duración de Impresión", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = "${(printDurationMs.value / 100) / 10f} s",
                color = morado,
                fontWeight = FontWeight.Bold
            )
        }
        // The duration runs from 0.5 to 20 s, the same bounds the sync button enforces below.
        Slider(
            value = printDurationMs.value.toFloat(),
            onValueChange = {
                printDurationMs.value = it.toLong()
                savePrefs()
            },
            valueRange = 500f..20000f
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            // Matches the print duration to the selected audio span, clamped to 0.5s..20s
            onClick = {
                val audioLen = audioEndMs.value - audioStartMs.value
                if (audioLen < 500L) {
                    // A short span, for example start 1000 and end 1300 giving 300 ms, gets the
                    // 500 ms minimum and a long warning Toast.
                    printDurationMs.value = 500L
                    Toast
                        .makeText(
                            context,
                            "⚠️ El audio es demasiado corto. La animación se ajustó al mínimo (0.5s).",
                            Toast.LENGTH_LONG
                        )
                        .show()
                } else if (audioLen > 20000L) {
                    // Spans above 20000 ms are capped at the maximum and get the same kind of long
                    // warning.
                    printDurationMs.value = 20000L
                    Toast
                        .makeText(
                            context,
                            "⚠️ El audio supera los 20s. La animación se ajustó al límite máximo (20s).",
                            Toast.LENGTH_LONG
                        )
                        .show()
                } else {
                    // A span in range is copied exactly: start 500 and end 4200 give 3700 ms, and
                    // the Toast shows 3.7s. savePrefs then runs after whichever of the three
                    // branches was taken.
                    printDurationMs.value = audioLen
                    Toast
                        .makeText(
                            context,
                            "✨ Sincronizado: Animación ajustada a ${(audioLen / 100) / 10f}s.",
                            Toast.LENGTH_SHORT
                        )
                        .show()
                }
                savePrefs()
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = morado
            ),
            shape = RoundedCornerShape(12.dp),
            content = { Text(text = "Sincronizar con audio") }
        )
    }
}
