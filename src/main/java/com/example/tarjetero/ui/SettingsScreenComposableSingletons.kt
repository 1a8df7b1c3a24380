package com.example.tarjetero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Contenidos de los botones de los diálogos de borrado y de la barra superior. Este archivo no se
 * llama SettingsScreen.kt, para que el compilador de Compose no genere otra clase con este nombre.
 */
internal object `ComposableSingletons$SettingsScreenKt` {
    val lambda_7: @Composable RowScope.() -> Unit = { Text("Eliminar") }
    val lambda_8: @Composable RowScope.() -> Unit = { Text("Cancelar") }
    val lambda_11 = lambda_7
    val lambda_12 = lambda_8
    val lambda_16: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás") }
    val lambda_17: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = "Tips", tint = Color(0xFFD4AF37)) }
}
