package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.tarjetero.GalleryManager
import java.io.File

/**
 * Botón de confirmación que borra de la galería la imagen marcada para borrar.
 * Si era la imagen actual, también se quita de las preferencias y se notifica con null.
 */
internal class DeleteImageConfirmButton(
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val onCardImageChanged: (Uri?) -> Unit,
    private val imageToDelete: MutableState<File?>,
    private val currentImageUri: MutableState<Uri?>,
    private val galleryImages: SnapshotStateList<File>
) {
    @Composable
    operator fun invoke() {
        // Only context, sharedPreferences and onCardImageChanged are keys. The state values are read at
        // click time, so the lambda sees the current selection.
        val onClick: () -> Unit = remember(context, sharedPreferences, onCardImageChanged) {
            {
                val imageToDeleteValue = imageToDelete.value
                if (imageToDeleteValue != null) {
                    // The URI is built before the file is deleted so it can still be compared with
                    // the current image afterwards.
                    val uri = Uri.fromFile(imageToDeleteValue)
                    GalleryManager.deleteGalleryImage(context, imageToDeleteValue)

                    // Preferences, state and callback are cleared only when the deleted file was
                    // the current image. Other deletions keep the current choice.
                    if (currentImageUri.value == uri) {
                        sharedPreferences.edit().remove("card_image_uri").apply()
                        currentImageUri.value = null
                        onCardImageChanged(null)
                    }
                    refreshGallery(galleryImages, context)
                }
                // Reset even when nothing was marked, so the pending deletion never survives a
                // click.
                imageToDelete.value = null
            }
        }

        TextButton(
            onClick = onClick,
            content = { Text("Eliminar") }
        )
    }
}
