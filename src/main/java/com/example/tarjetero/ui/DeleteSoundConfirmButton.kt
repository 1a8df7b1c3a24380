/*
 * Removes the pending sound in a fixed order. It stops the sound's preview if it is playing,
 * deletes the sound through SoundManager, falls back to the default sound if it was the selected
 * one, and then reloads the sound list. The pending state is cleared on every click, whether or
 * not a sound was set.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.tarjetero.SoundManager

/**
 * Botón de confirmación que borra el sonido marcado para borrar.
 * Si estaba sonando se detiene la vista previa, y si era el sonido elegido se vuelve al predeterminado.
 */
internal class DeleteSoundConfirmButton(
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
    private val soundToDelete: MutableState<SoundManager.SoundItem?>,
    private val playingSoundId: MutableState<String?>,
    private val previewPlayer: MutableState<MediaPlayer?>,
    private val selectedSoundId: MutableState<String>,
    private val availableSounds: SnapshotStateList<SoundManager.SoundItem>
) {
    @Composable
    operator fun invoke() {
        // Only sharedPreferences and context are keys. The state holders are read at click time,
        // so the lambda acts on whichever sound is pending then.
        val onClick: () -> Unit = remember(sharedPreferences, context) {
            {
                val soundToDeleteValue = soundToDelete.value
                if (soundToDeleteValue != null) {
                    // The comparison is by id, so a different sound's preview keeps playing.
                    if (playingSoundId.value == soundToDeleteValue.id) {
                        stopPreview(previewPlayer, playingSoundId)
                    }

                    SoundManager.deleteSound(soundToDeleteValue.id)

                    // Falling back to default also overwrites the saved range with 0 to 5000 ms,
                    // so the deleted sound's stored start and end do not carry over.
                    if (selectedSoundId.value == soundToDeleteValue.id) {
                        selectedSoundId.value = "default"
                        sharedPreferences.edit()
                            .putString("print_sound_uri", "default")
                            .putLong("audio_start_ms", 0L)
                            .putLong("audio_end_ms", 5000L)
                            .apply()
                    }

                    // The list is reloaded after the deletion, so the removed item drops out of
                    // availableSounds.
                    refreshSounds(availableSounds, context)
                }
                soundToDelete.value = null
            }
        }

        TextButton(
            onClick = onClick,
            content = { Text("Eliminar") }
        )
    }
}
