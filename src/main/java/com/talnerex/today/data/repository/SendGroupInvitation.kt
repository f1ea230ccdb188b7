/*
 * Asks a fixed server endpoint to send a group invitation by POSTing multipart form fields on the
 * IO dispatcher, and reports whether the JSON reply says it succeeded. Fields are written in a set
 * order under one boundary. Only an HTTP 200 with a true success flag returns true, and every
 * exception, including JSON parse errors, becomes false.
 */
package com.talnerex.today.data.repository

import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Posts a "send" invitation as multipart form data and returns the server's
 * "success" flag; any HTTP or parsing failure yields false.
 */
suspend fun AuthRepositoryImpl.sendGroupInvitation(
    inviterEmail: String,
    targetEmail: String,
    groupName: String,
    memberEmails: String,
    profilePictureUri: String?
): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            val url = URL("https://api.example/group_invitations_api.php")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            val boundary = "Boundary-${System.currentTimeMillis()}"
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            DataOutputStream(connection.outputStream).use { request ->
                fun writeField(name: String, value: String) {
                    request.writeBytes("--$boundary\r\n")
                    request.writeBytes("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
                    request.write("$value\r\n".toByteArray(Charsets.UTF_8))
                }

                writeField("api_key", "<API_KEY>")
                writeField("action", "send")
                writeField("inviterEmail", inviterEmail)
                writeField("targetEmail", targetEmail)
                writeField("groupName", groupName)
                // memberEmails is passed through as a single string, without splitting.
                writeField("memberEmails", memberEmails)
                // A null picture URI is sent as an empty field, so this part is always present,
                // unlike the optional image URL in saveProfileToHost.
                writeField("profilePictureUri", profilePictureUri ?: "")
                request.writeBytes("--$boundary--\r\n")
                request.flush()
            }

            // Any non-200 status returns false without reading the body.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext false
            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(response)
            // A reply without a success key counts as false.
            json.optBoolean("success", false)
        } catch (e: Exception) {
            false
        }
    }
}
