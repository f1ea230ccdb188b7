package com.talnerex.today.ui.screens

import android.content.Context
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.utils.TaskShareHelper

internal class ShareTaskAction(
    private val context: Context,
    private val task: TaskEntity
) : Function0<Unit> {
    /**
     * Sharing always goes through the WhatsApp helper, using the context held since construction.
     */
    override fun invoke() {
        TaskShareHelper.shareToWhatsApp(context, task)
    }
}
