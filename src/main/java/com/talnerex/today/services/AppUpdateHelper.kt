/*
 * Checks Google Play for an app update and starts the in-app update flow. It uses a flexible
 * update by default and switches to an immediate update once the user first declined at least
 * seven days ago. The decline time is the state shared between the methods: handleActivityResult
 * stores it through SettingsManager, and checkForUpdates reads it to choose the update type.
 * checkForUpdates creates the AppUpdateManager, so it must run before handleResume can do
 * anything.
 */
package com.talnerex.today.services

import android.app.Activity
import com.talnerex.today.data.SettingsManager
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppUpdateHelper @Inject constructor(
    private val settingsManager: SettingsManager
) {
    /**
     * Created from the activity passed to the first checkForUpdates call, then reused for later
     * calls because the class is a singleton.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Both flows use this request code, so handleActivityResult ignores results that carry any
     * other code.
     */
    private val UPDATE_REQUEST_CODE = 1001

    fun checkForUpdates(activity: Activity) {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }

        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                val firstCancelTime = settingsManager.getUpdateCancelTimestamp()
                val now = System.currentTimeMillis()
                // 7 × 86,400,000 = 604,800,000 ms; the trailing L keeps the product in Long.
                val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000L

                // A zero timestamp means no decline is stored, so a user who never declined stays
                // on flexible updates. Example: a decline at T and a check at T + 8 days gives a
                // difference of at least seven days, which leads to the immediate flow. If
                // IMMEDIATE is not allowed, no flow starts.
                if (firstCancelTime > 0L && (now - firstCancelTime >= sevenDaysInMillis)) {
                    // Force update
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            activity,
                            AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                            UPDATE_REQUEST_CODE
                        )
                    }
                } else {
                    // Flexible update by default
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            activity,
                            AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                            UPDATE_REQUEST_CODE
                        )
                    }
                }
            }
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // User initiated the update, clear timestamp
                settingsManager.setUpdateCancelTimestamp(0L)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                val firstCancelTime = settingsManager.getUpdateCancelTimestamp()
                // Only the first cancel is stored, so later cancels do not restart the seven-day
                // window.
                if (firstCancelTime == 0L) {
                    settingsManager.setUpdateCancelTimestamp(System.currentTimeMillis())
                }
            }
        }
    }

    fun handleResume(activity: Activity) {
        // Restarts an immediate update that was left while in progress. Nothing happens if
        // checkForUpdates has not yet created the manager.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                    UPDATE_REQUEST_CODE
                )
            }
        }
    }
}
