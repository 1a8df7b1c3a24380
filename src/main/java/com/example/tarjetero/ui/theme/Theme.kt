package com.example.tarjetero.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun TarjeteroTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
