package com.example.tarjetero

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

/**
 * Gestiona los sonidos de la aplicación: el sonido predeterminado integrado y los
 * sonidos importados en un directorio privado.
 */
object SoundManager {

    /**
     * Estructura que representa un sonido disponible en la aplicación.
     */
    data class SoundItem(
        val id: String, // "default" para el sonido integrado, o la ruta absoluta del archivo importado.
        val name: String, // Nombre para mostrar
        val uri: Uri, // URI para reproducir el sonido
        val isDefault: Boolean,
        val durationMs: Long // Duración en milisegundos
    )

    /**
     * Obtiene o crea el directorio de almacenamiento local privado para sonidos importados
     */
    fun getSoundsDir(context: Context): File {
        val dir = File(context.filesDir, "sounds")
        /**
         * The directory is created on first use, so callers can write into it right away.
         */
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Retorna el Resource ID (raw) del sonido predeterminado integrado
     */
    fun getDefaultSoundResId(context: Context): Int {
        // Resolving the resource by name returns 0 when no raw resource called printer_sound
        // exists.
        return context.resources.getIdentifier("printer_sound", "raw", context.packageName)
    }

    /**
     * Retorna el URI del sonido predeterminado integrado de la aplicación
     */
    fun getDefaultSoundUri(context: Context): Uri {
        val resId = getDefaultSoundResId(context)
        return Uri.parse("android.resource://${context.packageName}/$resId")
    }

    /**
     * Extrae la duración en milisegundos del recurso de audio proporcionado a través de MediaMetadataRetriever
     */
    fun getAudioDurationMs(context: Context, uri: Uri): Long {
        var retriever: MediaMetadataRetriever? = null
        return try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, uri)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A duration string that is not a number throws here and so also falls back to the
            // five second value.
            durationStr?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure to read the audio yields a five second duration, while a readable file
            // with no duration tag yields 0 instead.
            5000L // Duración de respaldo (5 segundos) en caso de error
        } finally {
            try {
                // The release runs whether or not the read succeeded, and any failure it raises is
                // swallowed so the duration already computed is still returned.
                retriever?.release()
            } catch (e: Exception) {
                // Ignorar errores al liberar recursos
            }
        }
    }

    /**
     * Obtiene la lista completa de audios configurados en la aplicación (sonido por defecto + personalizados importados)
     */
    fun getAvailableSounds(context: Context): List<SoundItem> {
        val list = mutableListOf<SoundItem>()
        val defaultUri = getDefaultSoundUri(context)
        // The built-in sound is always first in the list, even when its duration cannot be read.
        val defaultDuration = getAudioDurationMs(context, defaultUri)
        
        list.add(
            SoundItem(
                id = "default",
                name = "Predeterminado (Impresora)",
                uri = defaultUri,
                isDefault = true,
                durationMs = defaultDuration
            )
        )
        
        // Escanear la carpeta privada 'sounds' en busca de archivos importados con prefijo 'sound_'
        val dir = getSoundsDir(context)
        // Sorting by name keeps the list order stable across calls, since listFiles gives no
        // order; a null result from listFiles becomes an empty list.
        val files = dir.listFiles { file -> file.isFile && file.name.startsWith("sound_") }?.sortedBy { it.name } ?: emptyList()
        for (file in files) {
            val fileUri = Uri.fromFile(file)
            val duration = getAudioDurationMs(context, fileUri)
            // Quitar el prefijo 'sound_' y la extensión
            val rawName = file.name.replace("sound_", "").substringBeforeLast(".")
            val displayName = rawName.replace("_", " ")
            
            list.add(
                SoundItem(
                    id = file.absolutePath,
                    name = displayName,
                    uri = fileUri,
                    isDefault = false,
                    durationMs = duration
                )
            )
        }
        return list
    }

    /**
     * Método para importar e insertar un nuevo archivo de audio external de manera persistente al directorio privado
     */
    fun importSound(context: Context, sourceUri: Uri): SoundItem? {
        return try {
            val contentResolver = context.contentResolver
            
            // Recuperar el nombre original del archivo
            var originalFileName = "Audio_${System.currentTimeMillis()}"
            // If the provider returns no cursor, no name column or no row, the timestamp name
            // above is kept.
            val cursor = contentResolver.query(sourceUri, null, null, null, null)
            cursor?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex != -1 && it.moveToFirst()) {
                    val displayName = it.getString(nameIndex)
                    if (!displayName.isNullOrBlank()) {
                        originalFileName = displayName
                    }
                }
            }
            
            // Conservar solo el último segmento del nombre y reemplazar los espacios por guiones bajos
            val safeFileName = originalFileName.substringAfterLast('/').replace(" ", "_")
            val dir = getSoundsDir(context)
            // The "sound_" prefix is what getAvailableSounds filters on, and the millisecond
            // timestamp keeps two imports of the same name from sharing one file.
            val destFile = File(dir, "sound_${System.currentTimeMillis()}_${safeFileName}")
            
            // Escribir el flujo de bytes en el almacenamiento privado de la aplicación
            contentResolver.openInputStream(sourceUri)?.use { inStream ->
                FileOutputStream(destFile).use { outStream ->
                    inStream.copyTo(outStream)
                }
            }
            
            val destUri = Uri.fromFile(destFile)
            val duration = getAudioDurationMs(context, destUri)
            // The display name keeps the timestamp, so "sound_123_My_Song.mp3" is shown as "123 My
            // Song".
            val rawName = destFile.name.replace("sound_", "").substringBeforeLast(".")
            val displayName = rawName.replace("_", " ")
            
            SoundItem(
                id = destFile.absolutePath,
                name = displayName,
                uri = destUri,
                isDefault = false,
                durationMs = duration
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Elimina un sonido importado del almacenamiento filesystem privado.
     * No permite borrar el tono "Predeterminado".
     */
    fun deleteSound(id: String): Boolean {
        // The built-in sound's id is not a file path, so it is refused before any file access.
        if (id == "default") return false
        return try {
            // The id is taken as an absolute path, which matches the ids built by
            // getAvailableSounds and importSound.
            val file = File(id)
            if (file.exists()) {
                // Returns false when the file is missing or the delete fails, and true only when
                // it was removed.
                file.delete()
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
