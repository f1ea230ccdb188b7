package com.talnerex.today.ui.screens

import android.content.Context
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.utils.TaskShareHelper

// ── Share Action (WhatsApp) ───────────────────────────────
internal class ShareTaskAction(
    private val context: Context,
    private val task: TaskEntity
) : Function0<Unit> {
    /**
     * Sharing always goes through the WhatsApp helper, using the context held since construction.
     * Holds the Context for as long as this action lives and passes it on each click.
     */
    override fun invoke() {
        TaskShareHelper.shareToWhatsApp(context, task)
    }
}
