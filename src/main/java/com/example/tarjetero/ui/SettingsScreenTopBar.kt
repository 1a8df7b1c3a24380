/*
 * Builds the settings screen's app bar with a title, a back button and a help action. The caller
 * owns every state holder. The bar receives the holders rather than their values, so the save on
 * back uses whatever the user has edited by the moment of the click. The help icon only sets
 * showHelpSheet to true and leaves showing and dismissing the sheet to whatever observes that
 * state.
 */
package com.example.tarjetero.ui

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Settings top bar. Every edited value is passed in only so the back button can hand it to
 * saveSettings. The save call comes before onBack, so it is issued before navigation
 * leaves this screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsScreenTopBar(
sharedPreferences: SharedPreferences,
audioStartMs: MutableState<Long>,
audioEndMs: MutableState<Long>,
onBack: () -> Unit,
selectedSoundId: MutableState<String>,
printDelayMs: MutableState<Long>,
printDurationMs: MutableState<Long>,
triggerMode: MutableState<String>,
vibrationPattern: MutableState<String>,
revealStyle: MutableState<String>,
scale: MutableFloatState,
rotation: MutableFloatState,
showHelpSheet: MutableState<Boolean>
) {
 // The title is limited to one line with an ellipsis, so a longer title is cut rather than
 // wrapping inside the bar.
 TopAppBar(
  title = {
   Text(
    text = "Settings",
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.Bold,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
   )
  },
  navigationIcon = {
   OutlinedButton(
    modifier = Modifier.height(38.dp),
    shape = RoundedCornerShape(12.dp),
    border = BorderStroke(0.7.dp, MaterialTheme.colorScheme.outline),
    contentPadding = PaddingValues(
     horizontal = 10.dp,
     vertical = 0.dp
    ),
    onClick = {
     saveSettings(
      sharedPreferences = sharedPreferences,
      selectedSoundId = selectedSoundId,
      printDelayMs = printDelayMs,
      printDurationMs = printDurationMs,
      triggerMode = triggerMode,
      vibrationPattern = vibrationPattern,
      revealStyle = revealStyle,
      scale = scale,
      rotation = rotation,
      audioStartMs = audioStartMs,
      audioEndMs = audioEndMs
     )
     onBack()
    }
   ) {
    // Vertical content padding is zero, so the 38 dp height alone sets the button's size around
    // this label.
    Text(text = "Atrás")
   }
  },
  actions = {
   IconButton(onClick = {showHelpSheet.value=true}){
    // Gold 24 dp info icon whose click writes only showHelpSheet and touches none of the settings
    // states.
    Icon(
     Icons.Default.Info,
     contentDescription = "Tips",
     tint = Color(0xFFD4AF37),
     modifier = Modifier.size(24.dp)
    )
   }
  }
 )
}
