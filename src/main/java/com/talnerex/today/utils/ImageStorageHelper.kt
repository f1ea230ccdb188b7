package com.talnerex.today.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Keeps picked photos in the app's own storage (files/images), so they outlive the picker's grant
 * and go into full backups.
 */
object ImageStorageHelper {
    const val IMAGES_DIR = "images"

    /** Copies the picked image and returns the copy's file:// URI, or null when it can't be read. */
    fun saveImageToInternalStorage(context: Context, uri: Uri): String? = try {
        val dir = File(context.filesDir, IMAGES_DIR).apply { mkdirs() }
        val file = File(dir, "img_${System.currentTimeMillis()}_${(0..9999).random()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            Uri.fromFile(file).toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** Deletes a copy made by saveImageToInternalStorage; other URIs are left alone. */
    fun deleteImageFromInternalStorage(uri: String?) {
        val parsed = uri?.let { Uri.parse(it) } ?: return
        if (parsed.scheme == "file") parsed.path?.let { File(it).delete() }
    }
}
