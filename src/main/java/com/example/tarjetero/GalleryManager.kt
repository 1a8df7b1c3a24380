/*
 * Keeps card images as files in a gallery folder under the app's internal files directory. Callers
 * copy a picked URI in with copyUriToGallery, list the copies newest first with getGalleryImages,
 * and remove them with deleteGalleryImage. Each of these goes through getGalleryDir, which creates
 * the folder on demand. migrateExternalUri wraps the copy so that file URIs already inside
 * internal storage are returned unchanged.
 */
package com.example.tarjetero

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object GalleryManager {

    private const val GALLERY_DIR_NAME = "gallery"

    /**
     * Every other method here calls this, so the first use of any of them creates the folder.
     */
    fun getGalleryDir(context: Context): File {
        val dir = File(context.filesDir, GALLERY_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getGalleryImages(context: Context): List<File> {
        val dir = getGalleryDir(context)
        // Only names with the gallery_image_ prefix count, which matches the names
        // copyUriToGallery writes.
        val files = dir.listFiles { file ->
            file.isFile && file.name.startsWith("gallery_image_")
        }
        // listFiles gives null if the folder can't be read, and that becomes an empty list.
        return files?.sortedByDescending { it.lastModified() } ?: emptyList()
    }

    fun copyUriToGallery(context: Context, uri: Uri): Uri? {
        // Check if already in gallery
        if (uri.scheme == "file" && uri.path?.contains(getGalleryDir(context).absolutePath) == true) {
            return uri
        }

        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            inputStream.use { input ->
                val galleryDir = getGalleryDir(context)
                // The name holds the current time in milliseconds, as gallery_image_<millis>.jpg,
                // and always ends in .jpg whatever the source format.
                val destinationFile = File(galleryDir, "gallery_image_${System.currentTimeMillis()}.jpg")
                
                FileOutputStream(destinationFile).use { outputStream ->
                    input.copyTo(outputStream)
                }
                Uri.fromFile(destinationFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun deleteGalleryImage(context: Context, file: File): Boolean {
        return try {
            if (file.exists()) {
                file.delete()
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    // Copies the URI into the gallery unless it is already a file inside the app's files dir
    fun migrateExternalUri(context: Context, uri: Uri): Uri? {
        // This check is broader than the one in copyUriToGallery: any file URI whose path contains
        // the internal files directory is returned without copying.
        if (uri.scheme == "file" && uri.path?.contains(context.filesDir.absolutePath) == true) {
             return uri
        }
        return copyUriToGallery(context, uri)
    }
}
