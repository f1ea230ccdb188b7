package com.talnerex.today.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.talnerex.today.data.local.entity.TaskEntity
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helper for building rich share content for a task.
 *
 * The share content is plain text. Bold is done via WhatsApp's *text*
 * formatting, and links are simply pasted as plain URLs.
 *
 * Structure:
 *   - Title: bold (+ 📋 icon)
 *   - Description: plain text     (only if not blank)
 *   - "Scheduled: <date>"        (only if reminder is set)
 *   - "Add to Google Calendar:"  + link  (only if reminder is set)
 *   - "Open in ToDay app:"       + deep link
 *   - "Don't have the app?"      + download link
 */
object TaskShareHelper {

    fun buildShareText(task: TaskEntity): String = buildString {
        // Title — WhatsApp bold with *text*
        append("📋 *${task.title}*\n\n")

        // Description
        if (task.description.isNotBlank()) {
            append("${task.description}\n\n")
        }

        // Copied to a local so the null checks below smart-cast it to non-null.
        val reminderMillis = task.reminderMillis

        // Scheduled date line
        if (reminderMillis != null) {
            // Uses the device locale and time zone, so recipients see the sharer's local time.
            val fmt = SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a", Locale.getDefault())
            append("🗓 Scheduled: ${fmt.format(Date(reminderMillis))}\n\n")
        }

        // Google Calendar link
        if (reminderMillis != null) {
            val calLink = buildGoogleCalendarLink(task)
            append("📅 Add to Google Calendar:\n$calLink\n\n")
        }

        // Deep link — opens the task in the app
        val deepLink = "today://task/${task.id}"
        append("📲 Open in ToDay app:\n$deepLink\n\n")

        // App download link
        append("⬇ Don't have the app? Download it here:\n")
        append("https://app-download.example/app/today.apk\n")
    }

    private fun buildGoogleCalendarLink(task: TaskEntity): String {
        // Format: YYYYMMDDTHHmmssZ  (UTC)
        val fmt = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
            // The 'Z' in the pattern is literal text, so the formatter must run in UTC; in the
            // device zone the times would be labelled UTC but shifted by the local offset.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Yields an empty string when no reminder is set; buildShareText only calls this after
        // checking for one.
        return task.reminderMillis?.let { start ->
            val startStr = fmt.format(Date(start))
            // Default 1-hour event duration
            val endStr = fmt.format(Date(start + 3_600_000L))
            // Form encoding turns spaces into '+' and escapes '&', '=' and '#', so title and
            // description cannot break the query string.
            val title = URLEncoder.encode(task.title, "UTF-8")
            val desc  = URLEncoder.encode(task.description, "UTF-8")
            "https://calendar.google.com/calendar/render?action=TEMPLATE" +
            "&text=$title&details=$desc&dates=$startStr/$endStr"
        } ?: ""
    }

    /**
     * Open a WhatsApp share chooser with the task text pre-filled.
     * If a photo is attached and can be shared, it is sent as an image.
     */
    fun shareToWhatsApp(context: Context, task: TaskEntity) {
        val shareText = buildShareText(task)

        val intent = Intent(Intent.ACTION_SEND).apply {
            setPackage("com.whatsapp")
            putExtra(Intent.EXTRA_TEXT, shareText)

            val photoUri = task.photoUri
            if (!photoUri.isNullOrEmpty()) {
                val shareableUri = getShareableImageUri(context, task.photoUri)
                if (shareableUri != null) {
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, shareableUri)
                    // Lets the receiving app read a FileProvider or content URI it has no
                    // permission of its own for.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    type = "text/plain"
                }
            } else {
                type = "text/plain"
            }
        }

        // If launching the WhatsApp-only chooser throws, the catch retries without the package
        // restriction; a failure there is not caught.
        try {
            context.startActivity(Intent.createChooser(intent, "Share task via WhatsApp"))
        } catch (e: Exception) {
            // Launching failed → fall back to general share
            val fallback = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
                if (!task.photoUri.isNullOrEmpty()) {
                    getShareableImageUri(context, task.photoUri)?.let {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, it)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
            context.startActivity(Intent.createChooser(fallback, "Share task"))
        }
    }

    // file:// URIs are wrapped via FileProvider; any other URI is returned as is
    private fun getShareableImageUri(context: Context, photoUri: String?): Uri? {
        return try {
            val uri = Uri.parse(photoUri)
            if (uri.scheme == "content") uri
            else if (uri.scheme == "file") {
                val file = File(uri.path ?: return null)
                // The authority must match a FileProvider declared for this package; a file
                // outside its paths throws, so null is returned and the share stays text-only.
                FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
            } else uri
        } catch (e: Exception) {
            null
        }
    }
}
