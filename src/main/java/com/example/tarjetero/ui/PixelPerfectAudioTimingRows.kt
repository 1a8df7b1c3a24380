/*
 * Shows one bold, centered purple caption in a column that reports three timings in seconds: the
 * audio clip length (end minus start), the print delay and the print duration.
 */
package com.example.tarjetero.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PixelPerfectAudioTimingRows(audioEndMs: MutableState<Long>, audioStartMs: MutableState<Long>, printDelayMs: MutableState<Long>, printDurationMs: MutableState<Long>) {
  // Each millisecond value is integer-divided by 100 before dividing by 10.0f, so tenths are
  // truncated toward zero: 12345 ms gives 123, then 12.3s.
  Text(
   text = "Audio: ${(audioEndMs.value - audioStartMs.value) / 100 / 10.0f}s | Retraso: ${printDelayMs.value / 100 / 10.0f}s | Impresión: ${printDurationMs.value / 100 / 10.0f}s",
   color = Color(0xFF7B1FA2),
   fontSize = 12.sp,
   fontWeight = FontWeight.Bold,
   textAlign = TextAlign.Center,
   modifier = Modifier
    .fillMaxWidth()
    .padding(8.dp)
  )
 }
