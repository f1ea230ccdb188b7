package com.talnerex.today.ui.screens

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream

// Returns the number of bytes copied, or null if the destination could not be opened.
internal suspend fun copyBackupTo(tempFile: File, context: Context, destUri: Uri): Long? {
    // The input is closed even when openOutputStream returns null, and copyTo's byte count becomes
    // the result.
    return FileInputStream(tempFile).use { input ->
        context.contentResolver.openOutputStream(destUri)?.use { output ->
            input.copyTo(output)
        }
    }
}
