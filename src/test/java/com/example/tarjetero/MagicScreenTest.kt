package com.example.tarjetero

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Vibrator
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import com.example.tarjetero.ComposeUi.activate
import com.example.tarjetero.ComposeUi.click
import com.example.tarjetero.ComposeUi.context
import com.example.tarjetero.ComposeUi.drag
import com.example.tarjetero.ComposeUi.exists
import com.example.tarjetero.ComposeUi.labels
import com.example.tarjetero.ComposeUi.launch
import com.example.tarjetero.ComposeUi.nodes
import com.example.tarjetero.ComposeUi.prefs
import com.example.tarjetero.ComposeUi.settle
import com.example.tarjetero.ComposeUi.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MagicScreenTest {

    @After
    fun close() = ComposeUi.close()

    private val vibrator get() = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    private fun trick(mode: String, vibration: String, withImage: Boolean = true) {
        val edit = prefs().edit()
            .putString("trigger_mode", mode)
            .putString("vibration_pattern", vibration)
            .putLong("print_delay_ms", 0)
            .putLong("print_duration_ms", 500)
        if (withImage) {
            val card = File(context.filesDir, "card.png")
            card.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            edit.putString("card_image_uri", Uri.fromFile(card).toString())
        }
        edit.commit()
        activate()
    }

    private fun printed(millis: Long) = waitFor(3000, "a vibration of $millis ms") { vibrator.milliseconds == millis }

    @Test
    fun theButtonPrintsTheCardAndASwipeUpThrowsItAway() {
        trick("button", "printer")
        val activity = launch()
        val screenHeight = activity.resources.configuration.screenHeightDp * activity.resources.displayMetrics.density

        click("IMPRIMIR TARJETA")
        assertFalse(exists("IMPRIMIR TARJETA"))
        printed(15)
        settle(1000)

        drag("Magic Card", -0.2f * screenHeight)
        settle(500)
        assertFalse(exists("IMPRIMIR TARJETA"))

        drag("Magic Card", -0.5f * screenHeight)
        waitFor(3000, "the button after the swipe") { exists("IMPRIMIR TARJETA") }
    }

    @Test
    fun theInvisibleHotspotPrintsTheCard() {
        trick("hotspot", "heartbeat")
        launch()
        assertFalse(exists("IMPRIMIR TARJETA"))

        val hotspot = nodes().single { SemanticsActions.OnClick in it.config && labels(it).isEmpty() }
        click(hotspot)
        printed(20)
    }

    @Test
    fun aVolumeKeyPrintsInVolumeModeAndPassesThroughOtherwise() {
        trick("volume", "buzz")
        val activity = launch()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        printed(40)

        prefs().edit().putString("trigger_mode", "button").commit()
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
    }

    @Test
    fun withoutAnImageHomeAsksForOneAndNothingPrints() {
        trick("timer", "buzz", withImage = false)
        launch()
        assertTrue(exists("Configura una imagen en ajustes ⚙️"))

        click("IMPRIMIR TARJETA")
        settle(500)
        assertTrue(exists("IMPRIMIR TARJETA"))
        assertEquals(0L, vibrator.milliseconds)
    }
}
