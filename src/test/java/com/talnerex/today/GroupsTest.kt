/*
 * Tests group features from one signed-in phone, while other accounts act by calling the
 * repository directly against the test server. The base class signs in the other accounts first
 * and its own account last, which leaves the app running as its own account. Its helpers open the
 * groups screen, create groups, read server group records and advance the polling loops. Three
 * suites follow: an owner creating, editing and deleting groups; a member answering invitations
 * and leaving; and a group feed with posts, likes, comments, reports and blocking.
 */
package com.talnerex.today

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.data.repository.AuthRepositoryImpl
import com.talnerex.today.ui.screens.AddEditTaskActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A phone signed in as [me]; the other accounts act from their own phones through the backend. */
abstract class GroupsTestBase(private val me: String, others: List<String>) {
    init {
        others.forEach { signIn(it) }
        signIn(me)
    }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    protected val backend = TestBackend.server
    /**
     * A getter, so each use builds a new repository; each call names the acting account by email
     * rather than relying on the signed-in user.
     */
    protected val otherPhone get() = AuthRepositoryImpl(FirebaseAuth.getInstance(), Modules.database(), Modules.settings(), Modules.context())

    protected fun openGroups() {
        compose.tap("Groups")
        compose.waitForText("My Groups")
    }

    /**
     * Runs the app's polling loops (invitations every 10 s, group answers every 15 s) until [text]
     * shows or goes. An answered invitation can come back from a poll already in flight, until the next poll.
     */
    protected fun pollUntil(text: String, shown: Boolean = true) = compose.waitUntil(20_000) {
        // Each check moves the main looper's clock 16 s, past both the 10 s and the 15 s interval,
        // so every round runs at least one invitation poll and one group poll; waitUntil keeps
        // retrying for up to 20 s of real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // With shown set to false, this waits for the text to disappear instead.
        compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == shown
    }

    protected fun createGroup(name: String, members: String) {
        compose.tapDescribed("Create group")
        compose.type("Group name", name)
        compose.type("Member emails (comma separated)", members)
        compose.tap("Save")
    }

    /**
     * The server record for the group; the !! fails the test if no group of that name exists.
     */
    protected fun group(name: String) = synchronized(backend) { backend.groups[name]!! }
}

@RunWith(RobolectricTestRunner::class)
class GroupOwnerTest : GroupsTestBase("olga@example.com", listOf("rita@example.com", "max@example.com")) {

    @Test fun createReportsUnregisteredAndAnswersClearThePendingList() {
        // Someone else's group whose member email holds mine inside it is not mine.
        runBlocking { Modules.database().getGroupDao().insertGroup(GroupEntity(name = "Others", profilePictureUri = null, memberEmails = "bolga@example.com", ownerEmail = "bolga@example.com")) }
        // Every member list the app writes, in order.
        val db = Modules.database().openHelper.writableDatabase
        // The trigger copies memberEmails into members_log after each update on groups, so the
        // final check sees every intermediate list, not only the last one.
        db.execSQL("CREATE TABLE members_log (members TEXT)")
        db.execSQL("CREATE TRIGGER log_members AFTER UPDATE ON groups BEGIN INSERT INTO members_log VALUES (NEW.memberEmails); END")
        openGroups()
        compose.tapDescribed("Create group")
        // Saving with an empty name must show the required-name error and leave the dialog open
        // for Cancel.
        compose.tap("Save")
        compose.waitForText("Group name is required")
        compose.tap("Cancel")
        createGroup("Hikers", "rita@example.com, nina@example.com")
        // Unregistered addresses are reported after saving and listed as pending, while registered
        // ones appear under Members beside the owner at once.
        compose.waitForText("These people don't use ToDay yet: nina@example.com")
        compose.tap("OK")
        compose.waitForText("Pending: nina@example.com")
        compose.onNodeWithText("Members: olga@example.com, rita@example.com").assertExists()
        // Invitations are keyed by target email; the registered and the unregistered invitee each
        // get one.
        val invites = synchronized(backend) { backend.invitations.filter { it["groupName"] == "Hikers" }.associateBy { it["targetEmail"] } }
        assertEquals(setOf("rita@example.com", "nina@example.com"), invites.keys)

        runBlocking {
            // Both answers are sent before any poll runs, so a single poll sees them together.
            otherPhone.respondToGroupInvitation(invites["nina@example.com"]!!["id"]!!, "accepted")
            otherPhone.respondToGroupInvitation(invites["rita@example.com"]!!["id"]!!, "declined")
        }
        // The accepted one moves from Pending to Members; the declined one leaves Members.
        pollUntil("Pending:", shown = false)
        pollUntil("Members: olga@example.com, nina@example.com")
        // The group inserted at the start must not appear: an address that merely contains the
        // owner's as a substring does not make the owner a member.
        compose.onNodeWithText("Others").assertDoesNotExist()
        // Both answers come in one poll: no write there puts back a name that an earlier one took off.
        val written = db.query("SELECT members FROM members_log").use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        // Leading writes that still hold the declined member are dropped, and after the first
        // write without them, no later write may add them back; for example, the sequence with,
        // with, without passes, while with, without, with fails.
        assertTrue(written.dropWhile { "rita" in it }.none { "rita" in it })
    }

    @Test fun editRemoveSeeAnExitAndDelete() {
        openGroups()
        createGroup("Climbers", "rita@example.com, max@example.com, ned@example.com")
        compose.waitForText("These people don't use ToDay yet: ned@example.com")
        compose.tap("OK")
        compose.waitForText("Members: olga@example.com, rita@example.com, max@example.com")
        compose.tap("Climbers")
        compose.tap("Edit")
        // Fields are found by their current text, here the group name and the comma-joined member
        // list without spaces; the new member is appended to the list.
        compose.field("Climbers").performTextReplacement("Climbers Club")
        compose.field("olga@example.com,rita@example.com,max@example.com").performTextReplacement("olga@example.com,rita@example.com,max@example.com,zoe@example.com")
        compose.tap("Save")
        compose.waitForText("These people don't use ToDay yet: zoe@example.com")
        compose.tap("OK")
        // Scrolls to the pending line, which now lists both unregistered addresses.
        compose.reveal(androidx.compose.ui.test.hasText("Pending: ned@example.com, zoe@example.com"))
        // The rename is checked on the server, because later steps look the group up by its new
        // name.
        waitFor { synchronized(backend) { backend.groups.containsKey("Climbers Club") } }

        // The owner removes one member from the app, then another member exits through the server,
        // and a poll must drop that member from the screen.
        compose.tapDescribed("Remove max@example.com")
        waitFor { "max@example.com" !in group("Climbers Club").members }
        runBlocking { otherPhone.exitGroup("Climbers Club", "rita@example.com") }
        pollUntil("rita@example.com", shown = false)

        compose.tap("Delete Group")
        // Deleting sets the deleted flag on the server record and empties the local list.
        waitFor { group("Climbers Club").deleted }
        compose.waitForText("No groups yet")
    }
}

@RunWith(RobolectricTestRunner::class)
class GroupMemberTest : GroupsTestBase("nina@example.com", listOf("olga@example.com")) {

    /**
     * The owner's account saves the group on the server, with this account pending and both
     * accounts as members, then sends the invitation.
     */
    private fun invite(group: String) = runBlocking {
        otherPhone.saveGroupOnServer(group, "olga@example.com", listOf("nina@example.com"), listOf("olga@example.com", "nina@example.com"))
        otherPhone.sendGroupInvitation("olga@example.com", "nina@example.com", group, "olga@example.com,nina@example.com", "")
    }

    @Test fun acceptDeclineExitAndSeeADeletedGroupGo() {
        invite("Trail")
        // The invitation text and its card appear only after a poll has fetched it.
        pollUntil("You've been invited to join 'Trail' by olga@example.com")
        compose.waitForText("✨ New Invitation")
        compose.tap("Accept")
        pollUntil("You've been invited", shown = false)
        compose.waitForText("Trail")
        invite("Pond")
        pollUntil("join 'Pond'")
        compose.tap("Decline")
        pollUntil("join 'Pond'", shown = false)
        // Declining is recorded on the server, and the group is not added on this phone.
        assertEquals("declined", synchronized(backend) { backend.invitations.single { it["groupName"] == "Pond" }["status"] })
        compose.onNodeWithText("Pond").assertDoesNotExist()
        invite("Lake")
        pollUntil("join 'Lake'")
        compose.tap("Accept")
        pollUntil("You've been invited", shown = false)
        compose.waitForText("Lake")

        compose.tap("Trail")
        compose.tap("Exit Group")
        // Exiting records this account in the group's exits on the server and removes the group
        // from the list.
        waitFor { "nina@example.com" in group("Trail").exits }
        compose.waitForGone("Trail")
        // The owner deletes the other joined group, and the next group poll must remove it from
        // this phone.
        runBlocking { otherPhone.deleteGroupOnServer("Lake", "olga@example.com") }
        pollUntil("Lake", shown = false)
    }
}

@RunWith(RobolectricTestRunner::class)
class GroupFeedTest : GroupsTestBase("omar@example.com", listOf("rosa@example.com")) {

    @Test fun shareLikeCommentEditDeleteReportAndBlock() {
        // A local task owned by this account, shared into the group later on.
        runBlocking { Modules.database().getTaskDao().insertTask(TaskEntity(title = "Soup", description = "leek", category = "Todo", reminderMillis = null, photoUri = null, captureDate = null, captureLocation = null, ownerEmail = "omar@example.com")) }
        openGroups()
        createGroup("Cooks", "rosa@example.com")
        compose.waitForText("Cooks")
        // The other member's post must be visible before this account shares its own.
        runBlocking { otherPhone.shareTaskToGroup("Cooks", "rosa@example.com", "Bread", "rye", "Todo") }
        compose.tap("Cooks")
        compose.waitForText("Bread")

        compose.tap("Share a task")
        compose.tap("Soup")
        compose.waitForText("leek")
        // The server's record of the shared post; the waits below read its likes, comments and
        // title as they change.
        val soup = synchronized(backend) { backend.posts.single { it.title == "Soup" } }
        // With both counters at 0, this tap likes the post; once the like count reads 1, the only
        // 0 left is the comment counter, which the next tap opens.
        compose.tap("0")
        waitFor { "omar@example.com" in soup.likes }
        compose.waitForText("1")
        compose.tap("0")
        compose.type("Add a comment", "needs salt")
        compose.tapDescribed("Send")
        waitFor { soup.comments.any { it.second == "needs salt" } }
        compose.waitForText("needs salt")

        compose.tapDescribed("More options")
        compose.tap("Edit")
        // Robolectric records started activities without launching them, so the edit intent is
        // taken here and launched by hand.
        val edit = shadowOf(compose.activity).nextStartedActivity
        ActivityScenario.launch<AddEditTaskActivity>(edit).use {
            compose.waitForText("Edit Post")
            compose.field("Soup").performTextReplacement("Leek soup")
            compose.tap("Save")
            waitFor { soup.title == "Leek soup" }
        }

        compose.tapDescribed("Post options")
        compose.tap("Report")
        // Reporting uses a framework AlertDialog outside Compose, so its text field is found by
        // walking the view tree and its positive button is clicked directly; idling the main
        // looper then runs the click's work.
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(report.window!!.decorView)!!.setText("spam")
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        waitFor { synchronized(backend) { backend.reports.any { it.values.contains("spam") } } }

        // A comment from the other member, posted before the block, must be hidden after it, along
        // with that member's post.
        runBlocking { otherPhone.addCommentToTask("Cooks", soup.id, "rosa@example.com", "too salty") }
        compose.tapDescribed("Post options")
        compose.tap("Block User")
        compose.waitForGone("Bread")
        compose.tapDescribed("Back")
        compose.tap("Cooks")
        compose.waitForText("Leek soup")
        // The like count also reads 1, so an index chooses between the matching nodes.
        compose.tap("1", 1)
        compose.waitForText("needs salt")
        compose.onNodeWithText("too salty").assertDoesNotExist()

        compose.tapDescribed("More options")
        compose.tap("Delete")
        compose.waitForText("No posts yet")
        // Deleting the post leaves no post by this account on the server.
        assertTrue(synchronized(backend) { backend.posts.none { it.owner == "omar@example.com" } })
    }

    /**
     * A depth-first search that returns the first EditText it finds, or null.
     */
    private fun findEditText(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
