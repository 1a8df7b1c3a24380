/*
 * Activates the app against license documents in a Firestore collection keyed by the normalized
 * activation code, and records the outcome in private SharedPreferences. verifyAndActivate reads
 * the document, checks its email and used flag, then marks the code as used with device details.
 * Only after that write succeeds does it set the local flag that isActivated reads. deregister
 * reverses this by resetting the document fields and then clearing the local prefs. Both report
 * through callbacks run from Firestore task listeners, so results arrive asynchronously.
 */
package com.example.tarjetero

import android.content.Context
import android.os.Build
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LicenseManager {

    /**
     * This prefs file is separate from tarjetero_prefs, so clearing it in deregister leaves the
     * card image and trigger mode alone.
     */
    private const val PREFS_NAME = "tarjetero_license"
    private const val KEY_ACTIVATED = "activated"
    private const val KEY_CODIGO    = "codigo"
    private const val KEY_EMAIL     = "email"

    /** Devuelve true si el dispositivo ya tiene una licencia activada. */
    fun isActivated(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The default is false, so a fresh install or cleared prefs starts at the activation
        // screen.
        return prefs.getBoolean(KEY_ACTIVATED, false)
    }

    /**
     * Verifica el código contra Firestore y, si es válido, lo activa.
     *
     * @param email   El email introducido por el usuario.
     * @param codigo  El código de activación introducido.
     * @param context Contexto de la app para guardar en SharedPreferences.
     * @param onResult Callback con el resultado.
     */
    fun verifyAndActivate(
        email: String,
        codigo: String,
        context: Context,
        onResult: (ActivationResult) -> Unit
    ) {
        val db = FirebaseFirestore.getInstance()
        // The code is trimmed and upper-cased and then used directly as the document ID, so " ab12
        // " looks up document AB12. The email is trimmed and lower-cased for comparison.
        val codigoNorm = codigo.trim().uppercase()
        val emailNorm  = email.trim().lowercase()

        db.collection("Licencias")
            .document(codigoNorm)
            .get()
            .addOnSuccessListener { doc ->
                if (!doc.exists()) {
                    onResult(ActivationResult.CodigoNoEncontrado)
                    return@addOnSuccessListener
                }

                // The stored email gets the same normalization, and a missing field becomes an
                // empty string.
                val emailDoc = doc.getString("email")?.trim()?.lowercase() ?: ""
                val usado    = doc.getBoolean("usado") ?: false

                // The email is checked before the used flag, so a wrong email reports
                // EmailIncorrecto even for a code that is already taken.
                when {
                    emailNorm != emailDoc -> onResult(ActivationResult.EmailIncorrecto)
                    usado                 -> onResult(ActivationResult.CodigoYaUtilizado)
                    else -> {
                        // Registra el dispositivo en Firestore
                        val dispositivo = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
                        // This timestamp is a string formatted on the device in its default locale
                        // and time zone.
                        val fechaActivacion = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            .format(Date())

                        db.collection("Licencias").document(codigoNorm)
                            .update(
                                mapOf(
                                    "usado"            to true,
                                    "dispositivo"      to dispositivo,
                                    "fecha_activacion" to fechaActivacion
                                )
                            )
                            .addOnSuccessListener {
                                // Guarda en disco que esta instalación ya está activada
                                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(KEY_ACTIVATED, true)
                                    .putString(KEY_CODIGO, codigoNorm)
                                    .putString(KEY_EMAIL, emailNorm)
                                    .apply()
                                // apply writes to disk in the background, but the in-memory prefs
                                // already hold the flag, so isActivated sees it at once.
                                onResult(ActivationResult.Success)
                            }
                            .addOnFailureListener { e ->
                                onResult(ActivationResult.Error("Error al activar: ${e.message}"))
                            }
                    }
                }
            }
            .addOnFailureListener { e ->
                onResult(ActivationResult.Error("Error de conexión: ${e.message}"))
            }
    }

    /**
     * Desactiva la licencia actual: libera el código en Firestore y borra los datos locales.
     */
    fun deregister(context: Context, onResult: (Boolean, String?) -> Unit) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val codigo = prefs.getString(KEY_CODIGO, null)

        // With no stored code there is nothing to release in Firestore, so only local data is
        // cleared and success is reported.
        if (codigo.isNullOrBlank()) {
            // No había nada guardado, limpiamos y salimos
            prefs.edit().clear().apply()
            onResult(true, null)
            return
        }

        val db = FirebaseFirestore.getInstance()
        // The fields are reset to false and empty strings rather than deleted, so the used check
        // in verifyAndActivate passes again for this code.
        db.collection("Licencias").document(codigo)
            .update(
                mapOf(
                    "usado" to false,
                    "dispositivo" to "",
                    "fecha_activacion" to ""
                )
            )
            .addOnSuccessListener {
                // Local prefs are cleared only after the remote reset succeeds. On failure they
                // stay, and the app remains activated.
                prefs.edit().clear().apply()
                onResult(true, null)
            }
            .addOnFailureListener { e ->
                onResult(false, e.message)
            }
    }

    // ── Tipos de resultado ──────────────────────────────────────────────────

    sealed class ActivationResult {
        /**
         * These are the outcomes of verifyAndActivate. Error carries a message whose prefix shows
         * whether the read or the update failed.
         */
        object Success            : ActivationResult()
        object CodigoNoEncontrado : ActivationResult()
        object EmailIncorrecto    : ActivationResult()
        object CodigoYaUtilizado  : ActivationResult()
        data class Error(val mensaje: String) : ActivationResult()
    }
}
