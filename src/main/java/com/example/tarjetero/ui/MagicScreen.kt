/*
 * Shows a configured image as a card that is revealed by a print sequence, started from an
 * on-screen button, an invisible corner hotspot or, through MainActivity, the volume key. Scale,
 * rotation, trigger mode and reveal style are read once from SharedPreferences. startPrint sets
 * isPrinting and launches EnlargeCardForPrint and PrintSequence, which get the shared Animatables
 * and state holders. Once isDone is set, CardSwipeHandler handles drags on the card, and its
 * translation follows cardY. Three disposal effects show the system bars again, release the media
 * player and clear the volume handler when the screen leaves composition.
 */
package com.example.tarjetero.ui

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import coil.compose.rememberAsyncImagePainter
import com.example.tarjetero.MainActivity
import kotlinx.coroutines.launch

/**
 * Plays one vibration of the given length in milliseconds at the default strength, and does
 * nothing on devices that report no vibrator.
 */
fun vibrate(context: Context, duration: Long) {
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (vibrator.hasVibrator()) {
        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}

@Composable
fun MagicScreen(
    uri: Uri?,
    onSettingsClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Screen size in pixels, for example 800dp at density 2.5 gives 2000px; it places the
    // background gradient and is handed to the swipe handler.
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    
    // Config
    val prefs = remember { context.getSharedPreferences("tarjetero_prefs", Context.MODE_PRIVATE) }
    // Settings are remembered for the life of this composition, so edits made in settings take
    // effect only when the screen is composed again.
    val cardScale = remember { prefs.getFloat("card_scale", 1.0f) }
    val cardRotation = remember { prefs.getFloat("card_rotation", 0.0f) }
    // A saved "timer" or "proximity" mode falls back to "button", so only "button", "volume" and
    // "hotspot" give a trigger below and any other string shows none.
    val triggerMode = remember { 
        val savedMode = prefs.getString("trigger_mode", "button") ?: "button"
        when (savedMode) {
            "timer" -> "button"
            "proximity" -> "button"
            else -> savedMode
        }
    }
    val revealStyle = remember { prefs.getString("reveal_style", "slide") ?: "slide" }

    // State
    val isPrintingState = remember { mutableStateOf(false) }
    // The raw State objects are kept besides the delegates so helper classes can read and write
    // the same values; isDone is only read here and changes through isDoneState.
    var isPrinting by isPrintingState
    val isDoneState = remember { mutableStateOf(false) }
    val isDone by isDoneState
    
    // Animatables
    val cardAppearAnim = remember { Animatable(0f) }
    // cardAppearAnim starts at 0, which keeps the card invisible and, in slide style, one full
    // height below its place; fullRevealAnim starts at 1, meaning no extra scale.
    val cardY = remember { Animatable(0f) }
    val fullRevealAnim = remember { Animatable(1f) }
    
    // Media player
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    
    // Hide system bars
    val view = LocalView.current
    // Bars are hidden only when the context is an Activity; otherwise the window is left as it is.
    val window = (context as? Activity)?.window
    if (window != null) {
        DisposableEffect(Unit) {
            val insetsController = WindowCompat.getInsetsController(window, view)
            // Hidden bars can still be brought back for a moment by swiping from the edge.
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            ShowSystemBarsOnDispose(insetsController)
        }
    }

    // Release player on dispose
    DisposableEffect(Unit) {
        // Receives the holder rather than a player, so it can reach a player created after this
        // effect ran.
        ReleasePlayerOnDispose(mediaPlayer)
    }

    // Print sequence logic
    fun startPrint() {
        // Blocks a second start while a sequence runs or after it has finished, and does nothing
        // without an image.
        if (isPrinting || isDone || uri == null) return
        isPrinting = true
        
        // Both coroutines run at the same time in the composition's scope and are cancelled if
        // MagicScreen leaves composition.
        scope.launch(block = EnlargeCardForPrint(fullRevealAnim))
        scope.launch(
            block = PrintSequence(
                prefs,
                context,
                cardAppearAnim,
                fullRevealAnim,
                mediaPlayer,
                isDoneState,
                isPrintingState
            )
        )
    }

    // Volume trigger logic
    val mainActivity = context as? MainActivity
    // Rerun when the activity or mode changes; the callback is installed only in volume mode, and
    // the dispose handler is registered in every case.
    DisposableEffect(mainActivity, triggerMode) {
        if (triggerMode == "volume" && mainActivity != null) {
            mainActivity.onVolumeKeyPressed = { startPrint() }
        }
        ClearVolumeKeyHandlerOnDispose(mainActivity)
    }

    // Radial background centred on the screen with a radius of two thirds of its height, for
    // example 1333px on a 2000px screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0xFF333333), Color.Black),
                    center = Offset(screenWidthPx / 2, screenHeightPx / 2),
                    radius = screenHeightPx / 1.5f
                )
            )
    ) {
        // Settings Button
        IconButton(
            onClick = onSettingsClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .alpha(if (!isPrinting && !isDone) 1f else 0f)
        ) {
            Text("⚙️")
        }

        if (uri != null) {
            // The 32dp padding plus clipToBounds cut off the card while it still lies below the
            // visible area during a slide-in.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp)
                    .clipToBounds()
            ) {
                // CARD BACK
                if (isPrinting || isDone) {
                    // Back layer drawn behind the image at 95 percent of its scale and at most 0.6
                    // alpha; its shadow grows from 4dp to 24dp once fullRevealAnim passes 1.05.
                    // With cardScale 1.2 and fullRevealAnim 1 it scales to 1.14.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                scaleX = fullRevealAnim.value * cardScale * 0.95f
                                scaleY = cardScale * fullRevealAnim.value * 0.95f
                                rotationZ = cardRotation
                                // After the sequence, the position comes from the swipe; before
                                // it, slide style moves up from one full height at 0 to no offset
                                // at 1, so at 0.5 it sits half a height down.
                                translationY = if (isDone) {
                                    cardY.value
                                } else if (revealStyle == "slide") {
                                    size.height * (1f - cardAppearAnim.value)
                                } else {
                                    0f
                                }
                                alpha = cardAppearAnim.value * 0.6f
                            }
                            .shadow(
                                if (fullRevealAnim.value > 1.05f) 24.dp else 4.dp, 
                                RoundedCornerShape(8.dp),
                                clip = false
                            )
                    )
                }

                // CARD FRONT (The Image)
                Image(
                    painter = rememberAsyncImagePainter(uri),
                    contentDescription = "Magic Card",
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.BottomCenter)
                        .graphicsLayer {
                            // Scale multiplies the saved scale by the enlarge animation, so
                            // cardScale 1.2 with fullRevealAnim 1.1 gives 1.32; the pointer
                            // handler is keyed on isDone, so it restarts when the sequence
                            // finishes.
                            scaleX = fullRevealAnim.value * cardScale
                            scaleY = cardScale * fullRevealAnim.value
                            rotationZ = cardRotation
                            
                            // Slide style clips the layer and moves it up while fading in; after
                            // completion alpha is no longer set, so it stays at the default 1.
                            if (revealStyle == "slide") {
                                if (!isDone) {
                                    clip = true
                                    translationY = size.height * (1f - cardAppearAnim.value)
                                    alpha = cardAppearAnim.value
                                } else {
                                    translationY = cardY.value
                                }
                            } else {
                                // Any other reveal style keeps the card in place and only fades it
                                // in.
                                if (!isDone) {
                                    clip = false
                                    translationY = 0f // Static when appearing
                                    alpha = cardAppearAnim.value
                                } else {
                                    translationY = cardY.value
                                }
                            }
                        }
                        .pointerInput(
                            isDone,
                            CardSwipeHandler(
                                isDoneState,
                                scope,
                                cardY,
                                screenHeightPx,
                                cardAppearAnim,
                                isPrintingState
                            )
                        ),
                    contentScale = ContentScale.FillWidth
                )
            }
        } else {
            // Shown when no image is set, pointing the user to settings.
            Text(
                text = "Configura una imagen en ajustes ⚙️",
                color = Color.Gray,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 80.dp)
            )
        }

        // Button mode
        if (triggerMode == "button" && !isPrinting && !isDone) {
            // The visible start button appears only in button mode and is removed once printing
            // starts.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 64.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color(0xFF6200EE), Color(0xFFBB86FC))
                        )
                    )
                    .clickable { startPrint() }
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            ) {
                Text(
                    text = "IMPRIMIR TARJETA",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
        }

        // Hotspot mode (hidden button)
        if (triggerMode == "hotspot" && !isPrinting && !isDone && uri != null) {
            // An 80dp transparent tap area in the bottom-right corner, shown only when an image
            // exists, so the start stays unseen.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .size(80.dp)
                    .background(Color.Transparent)
                    .clickable { startPrint() }
            )
        }
    }
}
