/*
 * Uploads JPEG bytes for a user as a multipart POST on the IO dispatcher and returns the image URL
 * the server reports, or null. The body holds a uid text part and an image file part that share
 * one boundary. The reply must be HTTP 200 with JSON whose success is true before imageUrl is
 * read. Errors are logged and turned into null.
 */
package com.talnerex.today.data.repository

import android.util.Log
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun AuthRepositoryImpl.uploadPhotoToHost(uploadUrl: String, uid: String, imageBytes: ByteArray): String? {
    return withContext(Dispatchers.IO) {
        try {
            val url = URL(uploadUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            // The read timeout is 30 s, double the 15 s connect timeout.
            connection.readTimeout = 30000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false

            val boundary = "Boundary-${System.currentTimeMillis()}"
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            DataOutputStream(connection.outputStream).use { request ->
                // Text field: uid
                request.writeBytes("--$boundary\r\n")
                request.writeBytes("Content-Disposition: form-data; name=\"uid\"\r\n\r\n")
                request.writeBytes("$uid\r\n")

                // Image file
                request.writeBytes("--$boundary\r\n")
                // The filename is built from the uid; for example, uid abc gives profile_abc.jpg.
                request.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"profile_${uid}.jpg\"\r\n")
                request.writeBytes("Content-Type: image/jpeg\r\n\r\n")
                // The raw image bytes go out unchanged, followed by a CRLF before the closing
                // delimiter.
                request.write(imageBytes)
                request.writeBytes("\r\n")

                // End marker
                request.writeBytes("--$boundary--\r\n")
                request.flush()
            }

            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("AuthRepositoryImpl", "HTTP error code: $responseCode")
                return@withContext null
            }

            val responseString = connection.inputStream.bufferedReader().use { it.readText() }
            val jsonObject = JSONObject(responseString)

            // getBoolean and getString throw if success or imageUrl is missing, and the catch
            // turns that into null.
            if (jsonObject.getBoolean("success")) {
                jsonObject.getString("imageUrl")
            } else {
                // On a false flag the server's message is logged, or Unknown error when it has
                // none.
                Log.e("AuthRepositoryImpl", "Server returned: ${jsonObject.optString("message", "Unknown error")}")
                null
            }
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "Error uploading image to host", e)
            null
        }
    }
}
