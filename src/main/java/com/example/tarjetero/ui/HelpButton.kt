/*
 * Shows an info icon button that only sets the shared help-sheet flag to true. Nothing here sets
 * it back to false.
 */
package com.example.tarjetero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Botón de la barra superior que abre la hoja de ayuda.
 */
internal class HelpButton(private val showHelpSheet: MutableState<Boolean>) {
    /**
     * Declared as a RowScope extension, so it can only be called inside Row-scoped content.
     */
    @Composable
    operator fun RowScope.invoke() {
        val onClick: () -> Unit = remember {
            {
                showHelpSheet.value = true
            }
        }
        IconButton(
            onClick = onClick,
            content = { Icon(Icons.Default.Info, contentDescription = "Tips", tint = Color(0xFFD4AF37)) }
        )
    }
}
