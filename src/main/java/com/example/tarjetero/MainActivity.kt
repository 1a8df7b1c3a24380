package com.example.tarjetero

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.tarjetero.ui.theme.TarjeteroTheme

class MainActivity : ComponentActivity() {
    /**
     * This is set from outside the activity, and volume presses do nothing extra while it is null.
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
            // The preference is read on every key press, so a change of mode takes effect at once
            // without restarting the activity.
            val mode = prefs.getString("trigger_mode", "button") ?: "button"
            
            if (mode == "volume") {
                onVolumeKeyPressed?.invoke()
                // Returning true consumes the key event, so in volume mode the system volume does
                // not change, even when no handler is set.
                return true
            }
        }
        // In any other mode the keys pass through and change the volume as usual.
        return super.onKeyDown(keyCode, event)
    }
}
