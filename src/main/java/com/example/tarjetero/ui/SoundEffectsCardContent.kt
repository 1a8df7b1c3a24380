/*
 * Draws the sound-effects settings card as a Compose column: one selectable row per available
 * sound, each with a preview play/stop button and, for non-default sounds, a delete button,
 * followed by a button that opens an audio picker. The class keeps no state of its own. Every
 * value it reads or writes is a MutableState, list, player or launcher passed in by the caller, so
 * selection, playback and pending deletion are shared with the rest of the screen. Selecting a row
 * stores the sound id and then persists the whole settings set through saveSettings. Preview goes
 * through playPreview and stopPreview, and deleting a row just sets soundToDelete.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tarjetero.SoundManager
import kotlinx.coroutines.CoroutineScope

/**
 * Most constructor parameters are not used for display. They are passed through to saveSettings,
 * so each row tap saves a full snapshot of trim, timing, trigger, vibration, reveal and transform
 * settings along with the chosen sound.
 */
internal class SoundEffectsCardContent(
    private val pickAudio: ManagedActivityResultLauncher<String, Uri?>,
    private val availableSounds: SnapshotStateList<SoundManager.SoundItem>,
    private val sharedPreferences: SharedPreferences,
    private val audioStartMs: MutableState<Long>,
    private val audioEndMs: MutableState<Long>,
    private val selectedSoundId: MutableState<String>,
    private val playingSoundId: MutableState<String?>,
    private val printDelayMs: MutableState<Long>,
    private val printDurationMs: MutableState<Long>,
    private val triggerMode: MutableState<String>,
    private val vibrationPattern: MutableState<String>,
    private val revealStyle: MutableState<String>,
    private val scale: MutableFloatState,
    private val rotation: MutableFloatState,
    private val scope: CoroutineScope,
    private val context: Context,
    private val previewPlayer: MutableState<MediaPlayer?>,
    private val soundToDelete: MutableState<SoundManager.SoundItem?>
) {
    // Content of the "sound effects" settings card.
    @Composable
    operator fun ColumnScope.invoke() {
        // One accent color drives the title, the selected row's border, tint and indicator, and
        // the add button's content color.
        val accentColor = Color(0xFF7B1FA2)
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Efectos de Sonido",
                modifier = Modifier.padding(bottom = 12.dp),
                color = accentColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Reading a SnapshotStateList during composition means that adding or removing
                // sounds recomposes this list. An empty list leaves only the title and the add
                // button.
                for (sound in availableSounds) {
                    // Selection and playback are matched by id. If selectedSoundId holds an id
                    // that is not in the list, no row is highlighted, and a null playingSoundId
                    // means every row shows the play icon.
                    val isSelected = selectedSoundId.value == sound.id
                    val isPlaying = playingSoundId.value == sound.id
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                if (isSelected) 2.dp else 1.dp,
                                if (isSelected) accentColor else Color.LightGray,
                                RoundedCornerShape(12.dp)
                            )
                            .background(
                                if (isSelected) accentColor.copy(alpha = 0.04f) else Color.White,
                                RoundedCornerShape(12.dp)
                            )
                            .clickable {
                                // The id is written before saveSettings runs, so the state handed
                                // to it already holds the newly chosen sound.
                                selectedSoundId.value = sound.id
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
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection indicator
                        Box(
                            modifier = Modifier
                                .size(16.dp)
                                .border(
                                    1.5.dp,
                                    if (isSelected) accentColor else Color.Gray,
                                    RoundedCornerShape(50)
                                )
                                .background(
                                    if (isSelected) accentColor else Color.Transparent,
                                    RoundedCornerShape(50)
                                )
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        // weight(1f) gives the text column all leftover width, which keeps the
                        // play and delete buttons pinned to the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = sound.name,
                                color = Color(0xFF333333),
                                fontSize = 14.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                            // If durationMs is an integer, the integer division by 100 truncates
                            // to tenths and the division by 10.0f turns that into seconds with one
                            // decimal. For example, 2345 becomes 23 and then 2.3, giving
                            // "Duración: 2.3s".
                            Text(
                                text = "Duración: " + sound.durationMs / 100 / 10.0f + "s",
                                color = Color.Gray,
                                fontSize = 12.sp
                            )
                        }
                        // Works as a toggle. The row that is currently playing stops the shared
                        // player. Any other row starts a preview of its own uri and passes
                        // sound.id, the value playingSoundId is compared against. The trim window
                        // is read from audioStartMs and audioEndMs at tap time and is the same for
                        // every sound.
                        IconButton(
                            onClick = {
                                if (isPlaying) {
                                    stopPreview(previewPlayer, playingSoundId)
                                } else {
                                    playPreview(
                                        scope,
                                        previewPlayer,
                                        context,
                                        playingSoundId,
                                        sound.uri,
                                        audioStartMs.value,
                                        audioEndMs.value,
                                        sound.id
                                    )
                                }
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            // The icon follows isPlaying, so it flips to Close once playingSoundId
                            // matches this row. The null contentDescription gives the button no
                            // spoken label.
                            Icon(
                                imageVector = if (isPlaying) Icons.Default.Close else Icons.Default.PlayArrow,
                                contentDescription = null
                            )
                        }
                        // Sounds marked isDefault get no delete button, so they cannot be queued
                        // for removal from this card.
                        if (!sound.isDefault) {
                            Spacer(modifier = Modifier.width(4.dp))
                            // Tapping delete removes nothing here. It only stores the sound in
                            // soundToDelete.
                            IconButton(
                                onClick = { soundToDelete.value = sound },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Delete,
                                    contentDescription = null
                                )
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedButton(
                onClick = { pickAudio.launch("audio/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = accentColor)
            ) {
                // The button shows only the Add icon with no text or content description.
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = null
                )
            }
        }
    }
}
