/*
 * Sends a user's profile to a server as a multipart form POST on the IO dispatcher and turns the
 * JSON reply into a UserProfile. The body is written field by field with one shared boundary. The
 * status code, the success flag and the nested profile object are then checked in turn. Any
 * failure along the way yields null, and the connection is released in finally whatever the
 * outcome.
 */
package com.talnerex.today.data.repository

import android.util.Log
import com.talnerex.today.domain.repository.UserProfile
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Posts the profile fields as multipart form data to [apiUrl] and returns the
 * profile sent back by the server, or null on any failure.
 */
suspend fun AuthRepositoryImpl.saveProfileToHost(
    apiUrl: String,
    uid: String,
    email: String,
    fullName: String,
    contactNumber: String,
    profileImageUrl: String
): UserProfile? {
    return withContext(Dispatchers.IO) {
        // Declared outside try so the finally block can disconnect it even when opening or writing
        // fails.
        var connection: HttpURLConnection? = null
        try {
            val url = URL(apiUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false

            // The same boundary string must appear in the header and in every part delimiter
            // written below.
            val boundary = "Boundary-${System.currentTimeMillis()}"
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            DataOutputStream(connection.outputStream).use { request ->
                fun writeField(name: String, value: String) {
                    request.writeBytes("--$boundary\r\n")
                    request.writeBytes("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
                    // The value is written as UTF-8 bytes so non-ASCII text survives, whereas
                    // writeBytes keeps only the low byte of each char.
                    request.write("$value\r\n".toByteArray(Charsets.UTF_8))
                }

                writeField("api_key", "<API_KEY>")
                writeField("uid", uid)
                writeField("email", email)
                writeField("fullName", fullName)
                writeField("contactNumber", contactNumber)
                // An empty image URL leaves the field out entirely rather than sending an empty
                // value.
                if (profileImageUrl.isNotEmpty()) {
                    writeField("profileImageUrl", profileImageUrl)
                }

                // The closing delimiter with trailing dashes ends the multipart body.
                request.writeBytes("--$boundary--\r\n")
                request.flush()
            }

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("AuthRepositoryImpl", "saveProfileToHost HTTP ${connection.responseCode}")
                return@withContext null
            }

            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(response)
            // A missing or false success flag yields null.
            if (!json.optBoolean("success", false)) return@withContext null

            // getJSONObject throws if profile is absent, and the catch turns that into null.
            val p = json.getJSONObject("profile")
            val blockedArr = p.optJSONArray("blockedEmails")
            // A missing blockedEmails array gives an empty list; otherwise each entry is read as a
            // string, in order.
            val blocked = if (blockedArr != null) List(blockedArr.length()) { idx -> blockedArr.getString(idx) } else emptyList()
            UserProfile(
                uid = p.optString("uid", uid),
                email = p.optString("email", ""),
                fullName = p.optString("fullName", ""),
                contactNumber = p.optString("contactNumber", ""),
                profileImageUrl = p.optString("profileImageUrl", "").ifEmpty { null },
                blockedEmails = blocked,
                updatedAt = p.optString("updatedAt", "").ifEmpty { null }
            )
        } catch (e: Exception) {
            Log.e("AuthRepositoryImpl", "saveProfileToHost failed", e)
            null
        } finally {
            // Also closes the error stream of a failed call.
            connection?.disconnect()
        }
    }
}
