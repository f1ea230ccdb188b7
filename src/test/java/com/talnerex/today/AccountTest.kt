/*
 * Drives the account screens of MainActivity under Robolectric and checks each outcome both on
 * screen and in the test server's records. Those records are read inside synchronized blocks on
 * the server object. One class starts every test signed out and covers registration, email
 * verification, photo upload, login and password reset. The other starts signed in and covers
 * profile editing and the repository's error paths. JUnit builds a new instance for each test, so
 * the init block sets the account state before the compose rule launches the activity.
 */
package com.talnerex.today

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.FirebaseAuth
import com.talnerex.today.data.repository.AuthRepositoryImpl
import com.talnerex.today.domain.repository.AuthResult
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignedOutAccountTest {
    init { signOut() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val backend = TestBackend.server

    /**
     * Opens the registration form and fills its three fields, leaving the Register tap to the
     * caller so that a photo can be added first.
     */
    private fun fillRegistration(name: String, email: String) {
        compose.tap("No account? Register")
        compose.type("Full name", name)
        compose.type("Email", email)
        compose.type("Password", "secret1")
    }

    @Test fun registerThenVerifyEmail() {
        fillRegistration("Ann Lee", "ann@example.com")
        compose.tap("Register")
        compose.waitForText("Verify your email")
        // Registration alone must already have stored the profile on the server with the typed
        // name and email.
        assertTrue(synchronized(backend) { backend.profiles.values.any { it.getString("email") == "ann@example.com" && it.getString("full_name") == "Ann Lee" } })

        // Before verification the check is refused, and resending is confirmed on screen.
        compose.tap("I've verified")
        compose.waitForText("Your email is not verified yet.")
        compose.tap("Resend email")
        compose.waitForText("Verification email sent again.")
        // Once the account is marked verified, the same button leads to the greeting with the
        // registered name.
        FirebaseAuth.getInstance().markEmailVerified("ann@example.com")
        compose.tap("I've verified")
        compose.waitForText("Hello, Ann Lee!")
    }

    @Test fun registerWithPhotoUploadsIt() {
        fillRegistration("Pia Roe", "pia@example.com")
        compose.tap("Add profile photo")
        // The picked file's three bytes are later compared with what the server stored.
        pickResult(compose.activity, Uri.fromFile(testFile("pia.jpg", byteArrayOf(1, 2, 3))))
        compose.waitForText("Change photo")
        compose.tap("Register")
        compose.waitForText("Verify your email")
        // The upload is stored under the account's uid with a .jpg suffix, and the profile URL
        // ends with that name.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(listOf<Byte>(1, 2, 3), synchronized(backend) { backend.images["$uid.jpg"]!!.toList() })
        assertTrue(synchronized(backend) { backend.profiles[uid]!!.getString("profile_image_url").endsWith("$uid.jpg") })
    }

    @Test fun loginRefusesEmptyFieldsAndWrongPasswordThenSucceeds() {
        // The account is created first, so the wrong password below yields the invalid-password
        // message rather than the no-user one.
        signIn("bob@example.com", "Bob")
        signOut()
        // Both fields are still empty here, so the first tap shows the form's own prompt.
        compose.tap("Log In")
        compose.waitForText("Please enter your email and password")
        compose.type("Email", "bob@example.com")
        compose.type("Password", "wrong-pass")
        compose.tap("Log In")
        compose.waitForText("The password is invalid")
        // Replacing the field's text, rather than appending to it, swaps the wrong password for
        // the right one.
        compose.field("Password").performTextReplacement("secret1")
        compose.tap("Log In")
        compose.waitForText("Hello, Bob!")
    }

    @Test fun forgotPasswordKnownAndUnknownEmail() {
        signIn("cara@example.com")
        signOut()
        compose.tap("Forgot password?")
        compose.type("Email", "nobody@example.com")
        compose.tap("Send reset link")
        // An unknown email gets the auth service's no-user error.
        compose.waitForText("There is no user record")
        compose.field("Email").performTextReplacement("cara@example.com")
        compose.tap("Send reset link")
        compose.waitForText("Reset link sent to cara@example.com")
        // The sent reset mail is recorded as reset: followed by the address.
        assertTrue("reset:cara@example.com" in FirebaseAuth.getInstance().sentMails)
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInAccountTest {
    init { signIn("dan@example.com", "Dan") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun editProfileNameComesBackFromBackend() {
        val backend = TestBackend.server
        val photo = "${backend.baseUrl}/profile_images/dan.jpg"
        // Sets a photo URL on the server profile before the form opens, so the form starts from a
        // known picture.
        synchronized(backend) { backend.profiles.getValue(FirebaseAuth.getInstance().currentUser!!.uid).put("profile_image_url", photo) }
        compose.tap("Settings")
        compose.waitForText("dan@example.com")
        compose.tap("Edit profile")
        compose.waitForText("Full name")
        compose.field("Full name").performTextReplacement("Daniel")
        compose.tap("Save")
        // The form closes once the save has succeeded.
        compose.waitForGone("Full name")
        // A fresh repository reads the profile back from the server, and only the last Success
        // emitted by getUserProfile is checked.
        val repo = AuthRepositoryImpl(FirebaseAuth.getInstance(), Modules.database(), Modules.settings(), Modules.context())
        val last = runBlocking { repo.getUserProfile().toList() }.filterIsInstance<AuthResult.Success<*>>().last()
        assertEquals("Daniel", (last.data as com.talnerex.today.domain.repository.UserProfile).fullName)
        // No new photo was picked: the current one stays.
        assertEquals(photo, (last.data as com.talnerex.today.domain.repository.UserProfile).profileImageUrl)
    }

    @Test fun repositoryErrorPaths() {
        val repo = AuthRepositoryImpl(FirebaseAuth.getInstance(), Modules.database(), Modules.settings(), Modules.context())
        // The repository reads the server URL from this system property, so each case below points
        // it elsewhere; the finally block restores the saved value for later tests.
        val saved = System.getProperty("today.backend.url")
        try {
            // Server down: nothing listens there.
            System.setProperty("today.backend.url", "http://127.0.0.1:1")
            // With nothing listening, updateProfile emits exactly one Error with this message, and
            // checkUserExists answers false.
            val down = runBlocking { repo.updateProfile("X", "1", null).toList() }
            assertEquals("Failed to save profile to server", down.filterIsInstance<AuthResult.Error<*>>().single().message)
            assertEquals(false, runBlocking { repo.checkUserExists("dan@example.com") })
            // Non-200: an unknown page.
            System.setProperty("today.backend.url", "$saved/missing")
            // A page that answers with a non-200 status makes sharing return false.
            assertEquals(false, runBlocking { repo.shareTaskToGroup("g", "dan@example.com", "t", "d", "c") })
        } finally {
            System.setProperty("today.backend.url", saved)
        }
        // status not success: a post id that doesn't exist.
        assertEquals(false, runBlocking { repo.toggleLikeTask("g", "no-such-post", "dan@example.com") })
    }
}
