/*
 * Produces a double pulse: vibrate with 20, a 120 ms suspending pause, then vibrate with 20 again.
 */
package com.example.tarjetero.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HeartbeatVibration(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vibrate(context, 20)
        delay(120)
        vibrate(context, 20)
    }
}
