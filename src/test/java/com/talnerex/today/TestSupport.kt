package com.talnerex.today

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import backend.BackendServer
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper

/** One backend stand-in for the test run; the app is pointed at it. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer().start().also { System.setProperty("today.backend.url", it.baseUrl) }
    }
}

/** Signs in (creating the account and its backend profile when new) before the activity starts. */
fun signIn(email: String, name: String = email.substringBefore('@'), verified: Boolean = true) {
    val backend = TestBackend.server
    val auth = FirebaseAuth.getInstance()
    runBlocking {
        runCatching { auth.createUserWithEmailAndPassword(email, "secret1").await() }
        auth.signInWithEmailAndPassword(email, "secret1").await()
    }
    val uid = auth.currentUser!!.uid
    synchronized(backend) {
        backend.profiles.getOrPut(uid) {
            JSONObject().put("uid", uid).put("email", email).put("full_name", name).put("contact_number", "")
                .put("profile_image_url", "").put("updated_at", "1").put("blocked_emails", org.json.JSONArray())
        }
    }
    if (verified) auth.markEmailVerified(email)
}

fun signOut() {
    TestBackend.server
    FirebaseAuth.getInstance().signOut()
}

fun ComposeTestRule.field(label: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(label))

fun ComposeTestRule.type(label: String, text: String) = field(label).performTextInput(text)

/** Waits (running the main looper) until the text shows. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper()
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}

fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
