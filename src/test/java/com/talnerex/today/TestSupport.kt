package com.talnerex.today

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import backend.BackendServer
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.io.File
import org.robolectric.Shadows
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

fun ComposeTestRule.field(label: String): SemanticsNodeInteraction = reveal(hasSetTextAction() and hasText(label))

fun ComposeTestRule.type(label: String, text: String) = field(label).performTextInput(text)

/** Clicks the node with [text], scrolled into view. */
fun ComposeTestRule.tap(text: String, index: Int = 0) = tap(hasText(text), index)

fun ComposeTestRule.tapDescribed(description: String) = tap(hasContentDescription(description))

/** Clicks through the node's click action, so a floating button over it can't take the tap. */
fun ComposeTestRule.tap(matcher: SemanticsMatcher, index: Int = 0) {
    val node = reveal(matcher, index)
    if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node.performSemanticsAction(SemanticsActions.OnClick) else node.performClick()
}

/** The node, scrolled into view: performScrollTo moves only the closest scrolling container, so each enclosing one is scrolled in turn. */
fun ComposeTestRule.reveal(matcher: SemanticsMatcher, index: Int = 0): SemanticsNodeInteraction {
    if (onAllNodes(matcher).fetchSemanticsNodes().size <= index) {
        onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach {
            runCatching { onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(matcher) }
        }
    }
    val node = onAllNodes(matcher)[index]
    val scrollers = generateSequence(node.fetchSemanticsNode().parent) { it.parent }
        .filter { SemanticsActions.ScrollBy in it.config }.map { it.id }.toList()
    runCatching { node.performScrollTo() }
    for (id in scrollers) runCatching { onNode(SemanticsMatcher("id $id") { it.id == id }).performScrollTo() }
    return node
}

/** Waits (running the main looper) until the text shows. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper()
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}

fun ComposeTestRule.waitForGone(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper()
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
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

/** Answers the activity's latest started picker with [uri], as a document or gallery app would. */
fun pickResult(activity: Activity, uri: Uri?) {
    val shadow = Shadows.shadowOf(activity)
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    ShadowLooper.idleMainLooper()
}

fun testFile(name: String, bytes: ByteArray): File =
    File(Modules.context().cacheDir, name).apply { writeBytes(bytes) }

/** FileProvider keeps each authority's roots in a static cache; each test has its own data directory. */
fun forgetFileProviderRoots() {
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
}
