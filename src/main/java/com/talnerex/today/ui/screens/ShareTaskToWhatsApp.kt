/*
 * Wraps sharing one task to WhatsApp as a no-argument callback, using the captured context and
 * task.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.utils.TaskShareHelper

internal class ShareTaskToWhatsApp(private val context: Context, private val task: TaskEntity) : Function0<Unit> {
  override operator fun invoke(): Unit {
    TaskShareHelper.shareToWhatsApp(context, task)
  }
}
