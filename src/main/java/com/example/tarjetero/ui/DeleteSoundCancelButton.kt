/*
 * Shows a Cancelar text button whose click only resets the shared pending-sound state to null. The
 * sound itself is left stored.
 */
package com.example.tarjetero.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.tarjetero.SoundManager

/**
 * Botón que cancela el borrado del sonido.
 */
internal class DeleteSoundCancelButton(private val soundToDelete: MutableState<SoundManager.SoundItem?>) {
    @Composable
    operator fun invoke() {
        // Keyless remember keeps one lambda across recompositions, since it captures only the
        // constructor's state holder and reads nothing else.
        val onClick: () -> Unit = remember {
            {
                soundToDelete.value = null
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text("Cancelar") }
        )
    }
}
