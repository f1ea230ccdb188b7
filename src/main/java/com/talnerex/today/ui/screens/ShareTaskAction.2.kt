package com.talnerex.today.ui.screens

import android.content.Context
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.utils.TaskShareHelper

// ── Share Action (WhatsApp) ───────────────────────────────
class ShareTaskAction(
    private val context: Context,
    private val task: TaskEntity
) : () -> Unit {
    /**
     * Holds the Context for as long as this action lives and passes it on each click.
     */
    override fun invoke() {
        TaskShareHelper.shareToWhatsApp(
            context,
            task
        )
    }
}
