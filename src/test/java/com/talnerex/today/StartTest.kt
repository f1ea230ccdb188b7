package com.talnerex.today

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignedOutStartTest {
    init { signOut() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedOutStartShowsLogin() {
        compose.onNodeWithText("Log In").assertExists()
        compose.onNodeWithText("Today").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    init { signIn("start@example.com", "Starter") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedInStartShowsDashboardAndTabs() {
        compose.waitForText("Hello, Starter!")
        for (tab in listOf("Today", "Tasks", "Groups", "Settings")) compose.onNodeWithText(tab).assertExists()
    }
}
