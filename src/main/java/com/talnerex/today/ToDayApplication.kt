/*
 * Application entry point from which Hilt builds the app-wide dependency graph.
 */
package com.talnerex.today

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ToDayApplication : Hilt_ToDayApplication()
