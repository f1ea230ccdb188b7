/*
 * Tracks which network backup or restore dialog is open, with NONE meaning none is open.
 */
package com.talnerex.today.ui.screens

enum class NetworkDialog {
    NONE,
    FTP_BACKUP,
    FTP_RESTORE,
    SMB_BACKUP,
    RESTORE_OPTIONS,
}
