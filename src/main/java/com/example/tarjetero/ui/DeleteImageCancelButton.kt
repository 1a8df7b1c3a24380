/*
 * Shows a Cancelar text button whose click only resets the shared pending-image state to null. No
 * file is touched.
 */
package com.example.tarjetero.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.io.File

/**
 * Botón que cancela el borrado de la imagen.
 */
internal class DeleteImageCancelButton(private val imageToDelete: MutableState<File?>) {
    @Composable
    operator fun invoke() {
        // Keyless remember keeps one lambda across recompositions. That is enough because the
        // lambda captures only the state holder given to the constructor.
        val onClick: () -> Unit = remember {
            {
                imageToDelete.value = null
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text("Cancelar") }
        )
    }
}
