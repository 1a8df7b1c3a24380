/*
 * Moves the printed card with vertical drags and, on release, either throws it off screen and
 * resets the print state or animates it back to rest. isPrintedState is read once each time this
 * block runs, so no drag is detected unless the flag was true at that moment.
 */
package com.example.tarjetero.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CardSwipeHandler(
    private val isPrintedState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val cardOffsetY: Animatable<Float, AnimationVector1D>,
    private val screenHeight: Float,
    private val printProgress: Animatable<Float, AnimationVector1D>,
    private val isPrintingState: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (isPrintedState.value) {
            detectVerticalDragGestures(
                onVerticalDrag = { change, dragAmount ->
                    change.consume()
                    scope.launch {
                        // The card can only be dragged upwards from its resting position
                        val newOffset = cardOffsetY.value + dragAmount
                        // Offsets are negative upwards. A drag event that would move the card
                        // below 0 is skipped rather than clamped, so that event leaves the card
                        // where it was.
                        if (newOffset <= 0f) {
                            cardOffsetY.snapTo(newOffset)
                        }
                    }
                },
                onDragEnd = {
                    scope.launch {
                        // Past 40% of the screen height the card is thrown away and the print is reset
                        if (cardOffsetY.value < -screenHeight * 0.4f) {
                            // For example, on a 2000 px screen the threshold is -800 px, and the
                            // card then travels to -2000, fully out of view, in 200 ms.
                            cardOffsetY.animateTo(-screenHeight, tween(200, easing = LinearEasing))
                            delay(500)
                            // The reset runs after a further 500 ms pause. The offset is snapped
                            // back to 0 last, so the card starts the next print at rest.
                            isPrintingState.value = false
                            isPrintedState.value = false
                            printProgress.snapTo(0f)
                            cardOffsetY.snapTo(0f)
                        } else {
                            cardOffsetY.animateTo(0f, tween(300))
                        }
                    }
                },
            )
        }
    }
}
