/*
 * Listens for MediaStore image changes and calls onScreenshotCaptured when a changed image's file
 * path or display name contains "screenshot", ignoring case. Callbacks are delivered through a
 * handler on the main looper. The observer receives changes only while it is registered with a
 * ContentResolver. lastUri suppresses repeated notifications for the image that was just reported.
 */
package com.talnerex.today.services

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

class ScreenshotObserver(
    private val context: Context,
    private val onScreenshotCaptured: (Uri) -> Unit
) : ContentObserver(Handler(Looper.getMainLooper())) {

    /**
     * Holds only the most recent match, so duplicates are caught only when they arrive
     * consecutively for the same image.
     */
    private var lastUri: String? = null

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        if (uri == null) return

        val uriString = uri.toString()
        if (uriString == lastUri) return
        
        // Limits handling to URIs under the external images collection; every other notification
        // is ignored.
        if (uriString.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            try {
                val cursor = context.contentResolver.query(
                    uri,
                    arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME),
                    null,
                    null,
                    null
                )
                
                cursor?.use { c ->
                    if (c.moveToFirst()) {
                        val dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA)
                        val nameIndex = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                        
                        // A missing column becomes an empty string, which can never match
                        // "screenshot".
                        val path: String? = if (dataIndex != -1) c.getString(dataIndex) else ""
                        val name: String? = if (nameIndex != -1) c.getString(nameIndex) else ""
                        
                        val isScreenshot = path?.lowercase()?.contains("screenshot") == true ||
                                           name?.lowercase()?.contains("screenshot") == true
                                           
                        if (isScreenshot) {
                            lastUri = uriString
                            Log.d("ScreenshotObserver", "Screenshot detected: $path")
                            onScreenshotCaptured(uri)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("ScreenshotObserver", "Error resolving screenshot path", e)
            }
        }
    }
}
