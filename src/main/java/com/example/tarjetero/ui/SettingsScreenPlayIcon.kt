/*
 * Draws the icon for a listen button: a red close mark while audio is playing, otherwise a purple
 * play arrow, with the caller setting the state through isPlaying.
 */
package com.example.tarjetero.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun SettingsScreenPlayIcon(isPlaying: Boolean) {
  Icon(
   imageVector = if (isPlaying) Icons.Default.Close else Icons.Default.PlayArrow,
   contentDescription = "Escuchar",
   modifier = Modifier.size(20.dp),
   tint = if (isPlaying) Color.Red else Color(0xFF7B1FA2)
  )
 }
