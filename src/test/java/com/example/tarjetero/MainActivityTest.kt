/*
 * Robolectric tests of how MainActivity picks its first screen and runs the licence form, driven
 * through the ComposeUi helpers. A test with no licence lands on activation. A test that calls
 * activate() first lands on home. One test checks that the Activar button needs both fields and
 * that a refused code keeps the user on activation. Another checks that a card image stored
 * outside the app is copied into the gallery at start-up.
 */
package com.example.tarjetero

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.tarjetero.ComposeUi.activate
import com.example.tarjetero.ComposeUi.click
import com.example.tarjetero.ComposeUi.context
import com.example.tarjetero.ComposeUi.exists
import com.example.tarjetero.ComposeUi.launch
import com.example.tarjetero.ComposeUi.node
import com.example.tarjetero.ComposeUi.prefs
import com.example.tarjetero.ComposeUi.type
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs after every test, so each launch() is paired with a ComposeUi.close() before the next
     * test launches again.
     */
    @After
    fun close() = ComposeUi.close()

    @Test
    fun withoutLicenceTheAppStartsOnActivation() {
        launch()
        assertTrue(exists("Activar Licencia"))
        // The gear that opens settings is only reachable once a licence is active.
        assertFalse(exists("⚙️"))
    }

    @Test
    fun withASavedLicenceTheAppStartsOnHome() {
        activate()
        launch()
        assertTrue(exists("Configura una imagen en ajustes ⚙️"))
        assertFalse(exists("Activar Licencia"))
    }

    @Test
    fun theLicenceServerRefusesACodeAndTheButtonWaitsForBothFields() {
        launch()
        // Activar stays disabled until both Email and code hold text, and a code padded with
        // spaces still enables it.
        assertTrue(SemanticsProperties.Disabled in node("Activar").config)
        type("Email", "mago@example.com")
        assertTrue(SemanticsProperties.Disabled in node("Activar").config)
        type("Código de activación", " abc-123 ")
        assertFalse(SemanticsProperties.Disabled in node("Activar").config)

        click("Activar")

        // The FirebaseFirestore shown returns a snapshot without data for every lookup, so
        // activation must end in this message with no licence saved.
        assertTrue(exists("Código no encontrado"))
        assertTrue(exists("Activar Licencia"))
        assertFalse(LicenseManager.isActivated(context))
    }

    @Test
    fun aCardImageOutsideTheAppIsCopiedIntoTheGalleryOnStart() {
        val outside = File(context.cacheDir, "outside.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // commit() writes synchronously, so the outside URI is stored before launch() reads it.
        prefs().edit().putString("card_image_uri", Uri.fromFile(outside).toString()).commit()
        activate()
        launch()

        // The saved preference must now name the one file in the gallery, so start-up both copied
        // the image and rewrote card_image_uri to the copy.
        val saved = Uri.parse(prefs().getString("card_image_uri", null)).path!!
        assertEquals(GalleryManager.getGalleryImages(context).single().absolutePath, saved)
        assertTrue(exists("Magic Card"))
    }
}
