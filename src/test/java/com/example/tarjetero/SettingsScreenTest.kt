/*
 * Robolectric tests of the settings screen, each opened through openSettings() after a licence is
 * activated. They cover picking and deleting card images and sounds, the size and rotation
 * sliders, the trick choices, audio timing sync, the help sheet, saving on back, and turning the
 * licence off. Preferences are seeded with commit() before the launch, and assertions read them
 * back afterwards. System pickers are answered through the activity shadow, and media playback and
 * metadata come from Robolectric's shadows registered before the screen uses them.
 */
package com.example.tarjetero

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.tarjetero.ComposeUi.activate
import com.example.tarjetero.ComposeUi.after
import com.example.tarjetero.ComposeUi.all
import com.example.tarjetero.ComposeUi.click
import com.example.tarjetero.ComposeUi.context
import com.example.tarjetero.ComposeUi.exists
import com.example.tarjetero.ComposeUi.labels
import com.example.tarjetero.ComposeUi.launch
import com.example.tarjetero.ComposeUi.node
import com.example.tarjetero.ComposeUi.nodes
import com.example.tarjetero.ComposeUi.prefs
import com.example.tarjetero.ComposeUi.settle
import com.example.tarjetero.ComposeUi.slide
import com.example.tarjetero.ComposeUi.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @After
    fun close() = ComposeUi.close()

    /**
     * Returns the launched activity so tests can answer its content requests through answer().
     */
    private fun openSettings(): MainActivity {
        activate()
        return launch().also { click("⚙️") }
    }

    /** Answers the GetContent request that the app has just made. */
    private fun answer(activity: MainActivity, type: String, uri: Uri?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals(type, request.intent.type)
        // A null uri is sent back as RESULT_CANCELED, any other as RESULT_OK with that uri as
        // data, and settle(200) lets the screen recompose before the next assertion.
        shadowOf(activity).receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(uri))
        settle(200)
    }

    /**
     * Sets the file's last-modified time so a test controls the order of gallery tiles.
     */
    private fun galleryImage(name: String, modified: Long) =
        File(GalleryManager.getGalleryDir(context), name).apply { writeBytes(byteArrayOf(1)); setLastModified(modified) }

    /**
     * Takes the node that sits steps places after the given one in nodes() order. In a sound row,
     * one step lands on its preview button and two on its delete button. This overload takes a
     * node and is separate from the imported after, which takes a label.
     */
    private fun after(node: SemanticsNode, steps: Int = 1): SemanticsNode = nodes().let { it[it.indexOfFirst { n -> n.id == node.id } + steps] }

    /**
     * Each sound row carries a "Duración: " label, and the default sound alone gives one row.
     */
    private fun soundRows() = nodes().filter { n -> labels(n).any { it.startsWith("Duración: ") } }

    @Test
    fun anImagePickedFromTheDeviceBecomesTheCard() {
        val activity = openSettings()
        click("Elegir imagen del dispositivo")
        answer(activity, "image/*", null)
        // A cancelled pick adds nothing to the gallery.
        assertFalse(exists("Imagen de la galería"))

        val picked = File(context.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click("Elegir imagen del dispositivo")
        answer(activity, "image/*", Uri.fromFile(picked))

        // single() also asserts that exactly one copy was made.
        val copy = GalleryManager.getGalleryImages(context).single()
        assertEquals(Uri.fromFile(copy).toString(), prefs().getString("card_image_uri", null))
        assertEquals(1, all("Imagen de la galería").size)
        assertTrue(exists("Ajustar Imagen Activa"))
        click("Atrás")
        assertTrue(exists("Magic Card"))
    }

    @Test
    fun galleryImagesAreChosenAndDeletedWithConfirmation() {
        val older = galleryImage("gallery_image_1.jpg", 1_000_000)
        val newer = galleryImage("gallery_image_2.jpg", 2_000_000)
        prefs().edit().putString("card_image_uri", Uri.fromFile(older).toString()).commit()
        openSettings()

        // The newer file has the later modified time (2_000_000 against 1_000_000), and tapping
        // the first tile selects it, so the gallery lists the newest image first.
        click(all("Imagen de la galería").first())
        assertEquals(Uri.fromFile(newer).toString(), prefs().getString("card_image_uri", null))

        // Index 1 is the delete button of the older, inactive image.
        click(all("Borrar imagen")[1])
        assertTrue(exists("¿Borrar imagen?"))
        click("Cancelar")
        assertFalse(exists("¿Borrar imagen?"))
        assertTrue(older.exists())

        click(all("Borrar imagen")[1])
        click("Eliminar")
        assertFalse(older.exists())
        // Deleting an image that is not the card leaves card_image_uri untouched.
        assertEquals(Uri.fromFile(newer).toString(), prefs().getString("card_image_uri", null))

        click("Borrar imagen")
        click("Eliminar")
        assertFalse(newer.exists())
        // Deleting the active image clears the preference and hides the adjust section.
        assertNull(prefs().getString("card_image_uri", null))
        assertFalse(exists("Ajustar Imagen Activa"))
        click("Atrás")
        assertTrue(exists("Configura una imagen en ajustes ⚙️"))
    }

    @Test
    fun scaleAndRotationAreSaved() {
        prefs().edit().putString("card_image_uri", Uri.fromFile(galleryImage("gallery_image_1.jpg", 1)).toString()).commit()
        openSettings()
        slide("Tamaño", 1.5f)
        slide("Rotación", -90f)
        // Both reads default to 0f, so they pass only if the slider values were stored.
        assertEquals(1.5f, prefs().getFloat("card_scale", 0f))
        assertEquals(-90f, prefs().getFloat("card_rotation", 0f))
        assertTrue(exists("150%"))
        assertTrue(exists("-90°"))
    }

    @Test
    fun trickSettingsAreSavedAndHomeUsesThem() {
        openSettings()
        click("Tecla Volumen")
        click("Polaroid (Fade In)")
        click("Zumbido")
        assertEquals("volume", prefs().getString("trigger_mode", null))
        assertEquals("polaroid", prefs().getString("reveal_style", null))
        assertEquals("buzz", prefs().getString("vibration_pattern", null))
        // The Selected semantics flag marks the chosen trigger, and only one trigger is selected
        // at a time.
        assertTrue(node("Tecla Volumen").config[SemanticsProperties.Selected])
        assertFalse(node("Botón Visible").config[SemanticsProperties.Selected])

        click("Atrás")
        assertTrue(exists("⚙️"))
        // With the volume trigger, home shows the gear but no print button.
        assertFalse(exists("IMPRIMIR TARJETA"))
    }

    @Test
    fun soundsAreImportedSelectedPreviewedAndDeleted() {
        val activity = openSettings()
        assertEquals(1, soundRows().size)
        // Walks the nodes after the "Efectos de Sonido" heading up to the "Configuración de
        // Tiempos" section and takes the last clickable one, which is the add-sound button.
        val add = after("Efectos de Sonido").takeWhile { "Configuración de Tiempos" !in labels(it) }.last { SemanticsActions.OnClick in it.config }
        click(add)
        answer(activity, "audio/*", Uri.fromFile(File(context.cacheDir, "clip.wav").apply { writeBytes(ByteArray(64)) }))
        // The picked clip is copied into the sounds directory as its only file.
        val imported = SoundManager.getSoundsDir(context).listFiles()!!.single()
        assertEquals(2, soundRows().size)

        click(soundRows()[1])
        // The chosen sound is stored as an absolute file path, not a URI.
        assertEquals(imported.absolutePath, prefs().getString("print_sound_uri", null))

        // Registers a 10_000 ms duration for the copy, and the create listener captures the player
        // that the preview builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(imported)), ShadowMediaPlayer.MediaInfo(10_000, 0))
        var preview: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> preview = shadow }
        click(after(soundRows()[1]))
        assertEquals(ShadowMediaPlayer.State.STARTED, preview!!.state)
        click(after(soundRows()[1]))
        // A second tap stops the preview, and waitFor polls up to 2000 ms until that player is
        // released.
        waitFor(2000, "the preview to be released") { preview!!.state == ShadowMediaPlayer.State.END }

        click(after(soundRows()[1], 2))
        click("Cancelar")
        assertTrue(imported.exists())
        click(after(soundRows()[1], 2))
        assertTrue(exists("¿Borrar sonido?"))
        click("Eliminar")
        assertFalse(imported.exists())
        assertEquals(1, soundRows().size)
        // Deleting the selected sound reverts to "default" and resets audio_end_ms to 5000.
        assertEquals("default", prefs().getString("print_sound_uri", null))
        assertEquals(5000L, prefs().getLong("audio_end_ms", 0))
    }

    @Test
    fun previewingAnotherSoundWhileOneIsPlayingReplacesIt() {
        val other = File(SoundManager.getSoundsDir(context), "sound_other.wav").apply { writeBytes(ByteArray(64)) }
        for (uri in listOf(SoundManager.getDefaultSoundUri(context), Uri.fromFile(other)))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // EMULATE makes each captured player treat calls in a wrong state as a real player would,
        // instead of silently ignoring them.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow.apply { invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE } }
        openSettings()

        click(after(soundRows()[0]))
        click(after(soundRows()[1]))
        // Starting the second preview must release the first while the second keeps playing.
        waitFor(2000, "the first preview to be released") { players[0].state == ShadowMediaPlayer.State.END }
        assertEquals(ShadowMediaPlayer.State.STARTED, players[1].state)
        click(after(soundRows()[1]))
        waitFor(2000, "the second preview to be released") { players[1].state == ShadowMediaPlayer.State.END }
    }

    @Test
    fun timingsAndSyncFollowTheSelectedAudioSpan() {
        val default = DataSource.toDataSource(context, SoundManager.getDefaultSoundUri(context))
        // Gives the default sound a 30000 ms duration, which bounds the timing sliders.
        ShadowMediaMetadataRetriever.addMetadata(default, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000")
        openSettings()

        slide("Fin de Audio", 3000f)
        slide("Retraso de Impresión", 2000f)
        click("Sincronizar con audio")
        // Sync copies the audio span (end 3000 − start 0) into print_duration_ms and leaves the
        // 2000 ms delay as set.
        assertEquals(3000L, prefs().getLong("print_duration_ms", 0))
        assertEquals(2000L, prefs().getLong("print_delay_ms", 0))
        assertTrue(exists("Audio: 3.0s | Retraso: 2.0s | Impresión: 3.0s"))

        slide("Inicio de Audio", 4000f)
        // Start cannot pass the end, so 4000 is stored as 3000.
        assertEquals(3000L, prefs().getLong("audio_start_ms", 0))
        slide("Inicio de Audio", 2800f)
        click("Sincronizar con audio")
        // A span of 3000 − 2800 = 200 ms is raised to 500 ms, and a toast warns that it is too
        // short.
        assertEquals(500L, prefs().getLong("print_duration_ms", 0))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("demasiado corto"))

        slide("Inicio de Audio", 0f)
        slide("Fin de Audio", 25000f)
        click("Sincronizar con audio")
        // A span of 25000 ms is capped at 20000 ms.
        assertEquals(20000L, prefs().getLong("print_duration_ms", 0))
    }

    @Test
    fun theHelpSheetOpensAndCloses() {
        openSettings()
        click("Tips")
        assertTrue(exists("Consejos"))
        click("Close sheet")
        // The sheet animates away, so the test polls until its title is gone.
        waitFor(2000, "the sheet to close") { !exists("Consejos") }
    }

    @Test
    fun backSavesEverySettingAndReturnsHome() {
        openSettings()
        click("Atrás")
        // Back writes exactly these ten keys. card_image_uri is absent because no image was set.
        assertEquals(
            setOf("print_sound_uri", "audio_start_ms", "audio_end_ms", "print_delay_ms", "print_duration_ms", "trigger_mode", "vibration_pattern", "reveal_style", "card_scale", "card_rotation"),
            prefs().all.keys
        )
        assertTrue(exists("Configura una imagen en ajustes ⚙️"))
    }

    @Test
    fun deactivatingTheLicenceReturnsToActivation() {
        openSettings()
        click("Desactivar licencia")
        assertTrue(exists("Activar Licencia"))
        assertFalse(LicenseManager.isActivated(context))
    }

    @Test
    fun aLicenceTheServerCannotReleaseStaysActive() {
        // A stored code makes the app count as activated. Deactivation then calls update, which
        // fails for every document in the FirebaseFirestore shown.
        prefs("tarjetero_license").edit().putString("codigo", "ABC-123").commit()
        openSettings()
        click("Desactivar licencia")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se pudo desactivar la licencia"))
        // A failed release keeps the user on Settings with the licence still active.
        assertTrue(exists("Settings"))
        assertTrue(LicenseManager.isActivated(context))
    }
}
