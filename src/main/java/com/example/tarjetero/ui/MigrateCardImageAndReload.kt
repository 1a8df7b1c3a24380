/*
 * Returns a suspend block instead of doing the work itself, so the caller decides when it runs.
 * The current uri is read when the block executes, not when it is built. The gallery and sound
 * lists are refreshed on every run, even when there is no current image.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.tarjetero.GalleryManager
import com.example.tarjetero.SoundManager
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Moves an external card image into app storage, then reloads gallery and sounds.
internal fun migrateCardImageAndReload(
    currentImageUri: MutableState<Uri?>,
    context: Context,
    preferences: SharedPreferences,
    onCardImageChanged: (Uri) -> Unit,
    galleryImages: SnapshotStateList<File>,
    availableSounds: SnapshotStateList<SoundManager.SoundItem>
): suspend CoroutineScope.() -> Unit = {
        currentImageUri.value?.let { uri ->
            val migrated = GalleryManager.migrateExternalUri(context, uri)
            // A null or unchanged result leaves preferences, state and callback untouched, so an
            // unchanged uri causes no write and no callback.
            if (migrated != null && migrated != uri) {
                preferences.edit().putString("card_image_uri", migrated.toString()).apply()
                currentImageUri.value = migrated
                onCardImageChanged(migrated)
            }
        }
        refreshGallery(galleryImages, context)
        refreshSounds(availableSounds, context)
}
