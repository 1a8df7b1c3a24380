/*
 * Shows the active card image in a fixed 260 dp black frame, with two sliders that change its
 * scale and rotation live. The preview reads the same MutableFloatState values that the sliders
 * write, so each drag redraws it at once. Every slider change also calls saveSettings with the
 * full set of sound, timing, trigger, vibration, reveal, scale and rotation states. That is why
 * all of them are passed in, although only uri, scale and rotation are displayed.
 */
package com.example.tarjetero.ui

import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter

@Composable
fun ColumnScope.ImageAdjustmentContent(
    sharedPreferences: SharedPreferences,
    audioStartMs: MutableState<Long>,
    audioEndMs: MutableState<Long>,
    uri: Uri,
    scale: MutableFloatState,
    rotation: MutableFloatState,
    selectedSoundId: MutableState<String>,
    printDelayMs: MutableState<Long>,
    printDurationMs: MutableState<Long>,
    triggerMode: MutableState<String>,
    vibrationPattern: MutableState<String>,
    revealStyle: MutableState<String>,
) {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {

        Text("Ajustar Imagen Activa", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(bottom = 12.dp), color = Color(0xFF333333))

        // The frame clips its content, so parts of the image pushed past the rounded border by
        // scaling above 1 or by rotation are cut off instead of spilling over the sheet.
        Box(modifier = Modifier.fillMaxWidth().height(260.dp).border(1.dp, Color.LightGray, RoundedCornerShape(12.dp)).clip(RoundedCornerShape(12.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
            // Coil loads the uri asynchronously. Scale and rotation are applied on top of the
            // FillWidth sizing, so 100% means the image spans the frame's width.
            Image(
                painter = rememberAsyncImagePainter(uri),
                contentDescription = "Preview",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.scale(scale.floatValue).rotate(rotation.floatValue)
            )
        }
        Spacer(Modifier.height(16.dp))
        // The percentage is truncated: a scale of 1.256 shows as 125%.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) { Text("Tamaño", fontSize = 14.sp, fontWeight = FontWeight.SemiBold); Text("${(scale.floatValue * 100).toInt()}%", fontWeight = FontWeight.Bold, color = Color(0xFF7B1FA2), fontSize = 14.sp) }
        // Preferences are written on every onValueChange, so one drag saves many times. The range
        // 0.1 to 3 corresponds to 10% to 300%.
        Slider(value = scale.floatValue, onValueChange = { scale.floatValue = it; saveSettings(sharedPreferences, selectedSoundId, audioStartMs, audioEndMs, printDelayMs, printDurationMs, triggerMode, vibrationPattern, revealStyle, scale, rotation) }, valueRange = 0.1f..3f)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) { Text("Rotación", fontSize = 14.sp, fontWeight = FontWeight.SemiBold); Text("${rotation.floatValue.toInt()}°", fontWeight = FontWeight.Bold, color = Color(0xFF7B1FA2), fontSize = 14.sp) }
        // Rotation is in degrees from -180 to 180. The label truncates toward zero, so -45.7 shows
        // as -45°.
        Slider(value = rotation.floatValue, onValueChange = { rotation.floatValue = it; saveSettings(sharedPreferences, selectedSoundId, audioStartMs, audioEndMs, printDelayMs, printDurationMs, triggerMode, vibrationPattern, revealStyle, scale, rotation) }, valueRange = -180f..180f)
    }
}
