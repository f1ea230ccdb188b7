/*
 * A function object that, when invoked, shares the stored task through
 * TaskShareHelper.shareToWhatsApp, using the stored context.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.utils.TaskShareHelper

private class TaskShareAction(
    private val context: Context,
    private val task: TaskEntity
) : () -> Unit {
    override fun invoke() {
        TaskShareHelper.shareToWhatsApp(context, task)
    }
}
