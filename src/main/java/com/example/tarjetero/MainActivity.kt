/*
 * Hosts the Compose UI and switches between the activation, main card and settings screens, with
 * the current screen held as state inside MagicApp. The starting screen depends on
 * LicenseManager.isActivated. The card image URI is read from tarjetero_prefs and shared between
 * the main and settings screens. The activity intercepts volume keys and forwards them to the
 * onVolumeKeyPressed callback, but only while the trigger_mode preference is volume.
 */
package com.example.tarjetero

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.tarjetero.ui.ActivationScreen
import com.example.tarjetero.ui.MagicScreen
import com.example.tarjetero.ui.SettingsScreen
import com.example.tarjetero.ui.theme.TarjeteroTheme

class MainActivity : ComponentActivity() {
    /**
     * Nothing in this file assigns it. While it is null, a volume press in volume mode is still
     * consumed and does nothing.
     */
    var onVolumeKeyPressed: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TarjeteroTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    MagicApp(this@MainActivity)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only intercept if we are in volume mode, 
            // read directly from the preferences.
            val prefs = getSharedPreferences("tarjetero_prefs", MODE_PRIVATE)
            // The preference is read on every key press, so a mode change applies without a
            // restart. A missing value counts as button.
            val mode = prefs.getString("trigger_mode", "button") ?: "button"
            
            if (mode == "volume") {
                onVolumeKeyPressed?.invoke()
                // Returning true consumes the event, so the system volume does not change.
                return true
            }
        }
        // Other keys, and volume keys in any other mode, get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}

@Composable
fun MagicApp(context: Context) {
    // Inicia el flujo en Activation o Home según si ya hay licencia activa
    var currentScreen by remember {
        // remember keeps the screen across recompositions but not across activity recreation,
        // because this is not rememberSaveable. The license check then picks the screen again.
        mutableStateOf(
            if (LicenseManager.isActivated(context)) Screen.Home else Screen.Activation
        )
    }

    // Imagen de la tarjeta, compartida entre Home y Settings
    val prefs = remember { context.getSharedPreferences("tarjetero_prefs", Context.MODE_PRIVATE) }
    var cardImageUri by remember {
        // The URI is stored as a string and parsed back. If it is absent there is no card image.
        mutableStateOf(prefs.getString("card_image_uri", null)?.let { Uri.parse(it) })
    }

    // Si GalleryManager devuelve una URI distinta para la imagen guardada,
    // se guarda la nueva referencia y se actualiza el estado.
    LaunchedEffect(cardImageUri) {
        if (cardImageUri == null) return@LaunchedEffect
        // This runs whenever cardImageUri changes. A URI outside internal storage is copied into
        // the gallery, and the new file URI is saved and set. Setting it restarts the effect,
        // which then sees a path inside filesDir and stops. If the copy fails, null comes back and
        // the old URI is kept.
        val migrated = GalleryManager.migrateExternalUri(context, cardImageUri!!)
        if (migrated != null && migrated != cardImageUri) {
            prefs.edit().putString("card_image_uri", migrated.toString()).apply()
            cardImageUri = migrated
        }
    }

    // Each screen changes the view by assigning currentScreen in its callbacks. Settings returns
    // to Activation after deactivation completes.
    when (currentScreen) {
        Screen.Activation -> {
            ActivationScreen(
                onSuccess = { currentScreen = Screen.Home },
                context = context
            )
        }
        Screen.Home -> {
            MagicScreen(
                uri = cardImageUri,
                onSettingsClick = { currentScreen = Screen.Settings }
            )
        }
        Screen.Settings -> {
            SettingsScreen(
                onBack = { currentScreen = Screen.Home },
                onCardImageChanged = { cardImageUri = it },
                onDeactivationComplete = { currentScreen = Screen.Activation }
            )
        }
    }
}
