package com.talnerex.today

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignedOutStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedOutStartShowsLogin() {
        compose.onNodeWithText("Log In").assertExists()
        compose.onNodeWithText("Today").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    init {
        val auth = FirebaseAuth.getInstance()
        runBlocking {
            runCatching { auth.createUserWithEmailAndPassword("start@example.com", "secret1").await() }
            auth.signInWithEmailAndPassword("start@example.com", "secret1").await()
        }
    }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedInStartShowsDashboardAndTabs() {
        for (tab in listOf("Today", "Tasks", "Groups", "Settings")) compose.onNodeWithText(tab).assertExists()
        FirebaseAuth.getInstance().signOut()
    }
}
