/*
 * Runs one print. It reads sound and timing settings from preferences, starts the sound at its
 * trim start, waits for the print delay, then advances printProgress in random-sized steps with
 * vibration. At the end it animates dropScale to 1 and clears the player and the flags. A helper
 * coroutine stops the sound at audioEnd, and the end of the sequence stops and releases whatever
 * player is still stored.
 */
package com.example.tarjetero.ui

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

import com.example.tarjetero.SoundManager

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PrintSequence(
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
    private val printProgress: Animatable<Float, AnimationVector1D>,
    private val dropScale: Animatable<Float, AnimationVector1D>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val isPrinted: MutableState<Boolean>,
    private val isPrinting: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Leer configuración
        val soundUriString = sharedPreferences.getString("print_sound_uri", "default") ?: "default"
        val soundUri = if (soundUriString == "default") SoundManager.getDefaultSoundUri(context) else Uri.parse(soundUriString)
        val audioStart = sharedPreferences.getLong("audio_start_ms", 0L)
        val audioEnd = sharedPreferences.getLong("audio_end_ms", 5000L)
        val printDelay = sharedPreferences.getLong("print_delay_ms", 1000L)
        val printDuration = sharedPreferences.getLong("print_duration_ms", 3000L)
        // Leer patrón de vibración seleccionado por el usuario
        val vibrationPattern = sharedPreferences.getString("vibration_pattern", "printer") ?: "printer"

        // Reproducir audio
        val mp = MediaPlayer()
        // If setup fails, the player is only logged and released; the delay and the progress
        // animation still run, without sound.
        try {
            mp.setDataSource(context, soundUri)
            mp.prepare()
            mp.seekTo(audioStart.toInt())
            mp.start()
            mediaPlayer.value = mp
            scope.launch(block = StopSoundAtEnd(mp, audioEnd, mediaPlayer))
        } catch (e: Exception) {
            e.printStackTrace()
            mp.release()
        }

        // Esperar delay antes de iniciar la impresión
        if (printDelay > 0L) delay(printDelay)

        // There is one step per 100 ms of duration, with a minimum of 5: 3000 ms gives 30 steps,
        // and 300 ms gives 5.
        val steps = (printDuration / 100L).toInt().coerceAtLeast(5)
        // About a quarter of the steps get weight 0, so the bar stalls on them; the others get 0.1
        // to 1.1 before being normalized to sum to 1. If every step is 0, equal weights are used
        // so progress still reaches 1.
        val raw = List(steps) { if (Random.nextFloat() < 0.25f) 0f else Random.nextFloat() + 0.1f }
        val sum = raw.sum()
        val weights = if (sum <= 0f) List(steps) { 1f / steps } else raw.map { it / sum }

        var stepsProgress = 0f
        for (i in 0 until steps) {
            val w = weights[i]
            stepsProgress += w
            printProgress.snapTo(stepsProgress.coerceAtMost(1f))
            // Vibrar según patrón seleccionado cuando hay avance
            if (w > 0f) {
                when (vibrationPattern) {
                    "heartbeat" -> scope.launch(block = HeartbeatVibration(context))
                    "printer" -> vibrate(context, 15L)
                    "buzz" -> vibrate(context, 40L)
                }
            }
            // Each step waits 100 ms, so the run takes about steps × 100 ms. With the minimum of 5
            // steps this is 500 ms, even when printDuration is shorter.
            delay(100L)
        }
        // Forced to 1 because float rounding in the running sum can leave progress just short of
        // it.
        printProgress.snapTo(1f)
        dropScale.animateTo(1f, tween(durationMillis = 300, easing = LinearEasing))
        try {
            mediaPlayer.value?.stop()
        } catch (_: Exception) {}
        try {
            mediaPlayer.value?.release()
        } catch (_: Exception) {}
        mediaPlayer.value = null
        isPrinted.value = true
        isPrinting.value = false
    }
}
