/*
 * Hosts the Compose UI and rebuilds its navigation whenever the activity gets a new intent. Launch
 * intents, onNewIntent and the image observer's callback all end up in currentIntent, which keys
 * MainAppNavigation. The observer is registered only between onResume and onPause, and
 * AppUpdateHelper is called on create, resume and activity result.
 */
package com.talnerex.today

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import com.talnerex.today.services.AppUpdateHelper
import com.talnerex.today.services.ScreenshotObserver
import com.talnerex.today.ui.navigation.MainAppNavigation
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var appUpdateHelper: AppUpdateHelper

    // MainAppNavigation reads the activity's intent once; a new one starts it afresh.
    private val currentIntent = mutableStateOf<Intent?>(null)

    /**
     * Lazy and held in a field, so the instance that onResume registers is the same one that
     * onPause can unregister.
     */
    private val screenshotObserver by lazy { ScreenshotObserver(this) { offerAsNewTask(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentIntent.value = intent
        // Hilt injects fields during super.onCreate, so the helper can only be used after that
        // call.
        appUpdateHelper.checkForUpdates(this)
        setContent {
            MaterialTheme {
                Surface {
                    // Intent does not override equals, so every new Intent object counts as a new
                    // key, even when its contents are identical.
                    key(currentIntent.value) {
                        MainAppNavigation()
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest intent.
        setIntent(intent)
        currentIntent.value = intent
    }

    override fun onResume() {
        super.onResume()
        appUpdateHelper.handleResume(this)
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver)
    }

    override fun onPause() {
        contentResolver.unregisterContentObserver(screenshotObserver)
        super.onPause()
    }

    @Deprecated("Play's update flow reports through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        appUpdateHelper.handleActivityResult(requestCode, resultCode)
    }

    /** A screenshot takes the same path as an image shared into the app. */
    private fun offerAsNewTask(uri: Uri) {
        onNewIntent(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri))
    }
}
