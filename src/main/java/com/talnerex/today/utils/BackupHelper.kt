/*
 * Packs and unpacks a full backup archive. Creating runs the database checkpoint, then copies
 * every file whose name starts with the database name, plus every file in the images folder, into
 * one zip. Restoring reads the whole zip into memory and checks that it holds the main database
 * entry. Only then does it close the database, wipe the database files and write the entries back.
 * Both methods return true on success; on any exception they print it and return false.
 */
package com.talnerex.today.utils

import android.content.Context
import com.talnerex.today.data.local.ToDayDatabase
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * A full backup is one zip: the database files under databases/ and the stored images under
 * images/.
 */
object BackupHelper {

    fun createFullBackup(context: Context, zipFile: File): Boolean = try {
        // Runs before any file is read, so its work on the database files is part of the copy.
        ToDayDatabase.checkpoint()
        val dbFile = context.getDatabasePath(ToDayDatabase.DATABASE_NAME)
        // A missing database makes the whole backup fail with false, rather than producing an
        // archive without it.
        if (!dbFile.exists()) throw IllegalStateException("No database to back up")
        // The prefix match takes the main file together with companion files such as the SQLite
        // -wal and -shm files.
        ZipOutputStream(zipFile.outputStream()).use { zip ->
            dbFile.parentFile?.listFiles { f -> f.name.startsWith(ToDayDatabase.DATABASE_NAME) }
                ?.forEach { zip.add(it, "databases/${it.name}") }
            // listFiles returns null when the images folder does not exist, and then no image
            // entries are written.
            File(context.filesDir, ImageStorageHelper.IMAGES_DIR).listFiles()
                ?.forEach { zip.add(it, "images/${it.name}") }
        }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /** Closes the database first; the app reopens the restored one on its next start. */
    fun restoreFullBackup(context: Context, zipFile: File): Boolean = try {
        // Everything is read before anything on disk changes, so a corrupt archive throws here
        // while the current database is still intact; readBytes reads only the current entry,
        // because ZipInputStream ends each entry's stream at that entry's end.
        val entries = ZipInputStream(zipFile.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }
                .map { it.name to zip.readBytes() }.toList()
        }
        // An archive without the main database entry is refused, again before anything is deleted.
        if (entries.none { it.first == "databases/${ToDayDatabase.DATABASE_NAME}" }) {
            throw IllegalStateException("Not a backup of this app")
        }
        // The open database is closed before its files are deleted below.
        ToDayDatabase.closeInstance()
        val dbDir = context.getDatabasePath(ToDayDatabase.DATABASE_NAME).parentFile!!
        // Old companion files are removed so that none of them gets paired with the restored main
        // file.
        dbDir.listFiles { f -> f.name.startsWith(ToDayDatabase.DATABASE_NAME) }?.forEach { it.delete() }
        val imagesDir = File(context.filesDir, ImageStorageHelper.IMAGES_DIR).apply { mkdirs() }
        for ((name, bytes) in entries) {
            // Entries under databases/ go to the database folder and every other entry goes to the
            // images folder; only the base name is kept, so images/a.jpg is written there as
            // a.jpg.
            val dir = if (name.startsWith("databases/")) dbDir else imagesDir
            File(dir, File(name).name).writeBytes(bytes)
        }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Each entry must be opened before its bytes are copied and closed before the next one starts.
     */
    private fun ZipOutputStream.add(file: File, name: String) {
        putNextEntry(ZipEntry(name))
        file.inputStream().use { it.copyTo(this) }
        closeEntry()
    }
}
