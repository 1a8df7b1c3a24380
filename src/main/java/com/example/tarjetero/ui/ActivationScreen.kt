/*
 * Collects an email and an activation code in remembered state, passes both to
 * LicenseManager.verifyAndActivate when the button is pressed, and turns the callback's result
 * into an inline error or a call to onSuccess. The mensaje state is the only link between the
 * callback and the layout: a non-null value adds a red line under the button.
 */
package com.example.tarjetero.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.tarjetero.LicenseManager
import com.example.tarjetero.LicenseManager.ActivationResult

/**
 * Pantalla de activación: pide el email y el código de la licencia y los comprueba con
 * LicenseManager. Solo un resultado Success lleva a Home.
 */
@Composable
fun ActivationScreen(onSuccess: () -> Unit, context: Context) {
    // The three values are kept with remember, so they survive recomposition but not leaving the
    // composition; typed text is sent exactly as entered, with no trimming.
    var email by remember { mutableStateOf("") }
    var codigo by remember { mutableStateOf("") }
    // Null means no message is shown. The callback assigns it on every result, so each new attempt
    // replaces or clears the previous error.
    var mensaje by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Activar Licencia", color = Color(0xFF7B1FA2), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(value = codigo, onValueChange = { codigo = it }, label = { Text("Código de activación") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = {
                LicenseManager.verifyAndActivate(email, codigo, context) { result ->
                    mensaje = when (result) {
                        // Success maps to null, so any error left from an earlier attempt is
                        // cleared before onSuccess runs.
                        ActivationResult.Success -> null
                        ActivationResult.CodigoNoEncontrado -> "Código no encontrado"
                        ActivationResult.EmailIncorrecto -> "El email no corresponde a este código"
                        ActivationResult.CodigoYaUtilizado -> "Este código ya ha sido utilizado"
                        is ActivationResult.Error -> result.mensaje
                    }
                    // This check runs after the message is set. Only Success calls onSuccess, and
                    // every other result keeps the user on this screen with the text below the
                    // button.
                    if (result == ActivationResult.Success) onSuccess()
                }
            },
            // Un código vacío no es un id de documento válido.
            enabled = email.isNotBlank() && codigo.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B1FA2))
        ) {
            Text("Activar")
        }
        mensaje?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = Color(0xFFC62828), textAlign = TextAlign.Center)
        }
    }
}
