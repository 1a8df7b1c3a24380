/*
 * Suspend block that sets dropScale straight to 1.3, with no animation, when it is run from a
 * coroutine.
 */
package com.example.tarjetero.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class EnlargeCardForPrint(
    private val dropScale: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dropScale.snapTo(1.3f)
    }
}
