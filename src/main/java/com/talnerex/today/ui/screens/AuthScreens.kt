/*
 * Compose screens for logging in, registering, verifying email, resetting a password and editing
 * the profile, all reading one AuthViewModel's authState and calling its methods. Login, Register
 * and ForgotPassword reset that shared state when they enter composition. Login, Register and
 * EditProfile watch isSuccess in a LaunchedEffect and navigate once an operation succeeds. Checks
 * for empty fields live in each screen's local error, which is shown ahead of the view model's
 * error. Three private helpers give every screen the same scrolling column, single-line field and
 * error line.
 */
package com.talnerex.today.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.talnerex.today.R
import com.talnerex.today.ui.navigation.Screen
import com.talnerex.today.ui.viewmodels.AuthViewModel

/**
 * Padding is applied after verticalScroll, so it sits inside the scrolling area and scrolls with
 * the form.
 */
@Composable
private fun AuthColumn(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(painterResource(R.drawable.app_logo), contentDescription = "ToDay logo", modifier = Modifier.size(72.dp))
        Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * A password field always gets the masked transformation and the password keyboard; keyboard
 * applies only when password is false.
 */
@Composable
private fun Field(label: String, value: String, password: Boolean = false, keyboard: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboard),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun ErrorText(message: String?) {
    // A null message composes nothing, so no empty line is left in the column.
    message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
fun LoginScreen(authViewModel: AuthViewModel, navController: NavController) {
    val state = authViewModel.authState.value
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var localError by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) { authViewModel.resetState() }
    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) {
            authViewModel.resetProfileState()
            // The verification result chooses the destination: verified users go to the dashboard,
            // others to verify_email. Inclusive pops Login itself, so Back does not return to it.
            authViewModel.checkEmailVerified { verified ->
                authViewModel.getUserProfile()
                navController.navigate(if (verified) Screen.Dashboard.route else "verify_email") {
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            }
        }
    }
    AuthColumn("Welcome back") {
        Field("Email", email, keyboard = KeyboardType.Email) { email = it }
        Field("Password", password, password = true) { password = it }
        // The local message wins, so an empty-field warning hides a server error left from an
        // earlier attempt.
        ErrorText(localError ?: state.errorMessage)
        // Disabled while isLoading, so a second tap cannot start a second login.
        Button(
            onClick = {
                if (email.isBlank() || password.isBlank()) {
                    localError = "Please enter your email and password"
                } else {
                    localError = null
                    // Email is trimmed; the password is sent exactly as typed, spaces included.
                    authViewModel.loginUser(email.trim(), password)
                }
            },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Log In") }
        if (state.isLoading) CircularProgressIndicator()
        TextButton(onClick = { navController.navigate("forgot_password") }) { Text("Forgot password?") }
        TextButton(onClick = { navController.navigate(Screen.Register.route) }) { Text("No account? Register") }
    }
}

@Composable
fun RegisterScreen(authViewModel: AuthViewModel, navController: NavController) {
    val context = LocalContext.current
    val state = authViewModel.authState.value
    var fullName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<Uri?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }
    // GetContent delivers null when the picker is dismissed, which clears any photo picked
    // earlier.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { photo = it }
    LaunchedEffect(Unit) { authViewModel.resetState() }
    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) {
            authViewModel.resetProfileState()
            // popUpTo Login without inclusive pops Register but keeps Login, so Back from
            // verify_email lands on the login screen.
            navController.navigate("verify_email") { popUpTo(Screen.Login.route) }
        }
    }
    AuthColumn("Create account") {
        // The preview appears only after a photo has been picked.
        photo?.let { UriImage(it.toString(), Modifier.size(96.dp).clip(CircleShape)) }
        OutlinedButton(onClick = { picker.launch("image/*") }) { Text(if (photo == null) "Add profile photo" else "Change photo") }
        Field("Full name", fullName) { fullName = it }
        Field("Email", email, keyboard = KeyboardType.Email) { email = it }
        Field("Phone", phone, keyboard = KeyboardType.Phone) { phone = it }
        Field("Password", password, password = true) { password = it }
        ErrorText(localError ?: state.errorMessage)
        Button(
            onClick = {
                if (fullName.isBlank() || email.isBlank() || password.isBlank()) {
                    // Phone and photo are not checked here, so both are optional.
                    localError = "Name, email and password are required"
                } else {
                    localError = null
                    // The whole image is read into memory on the main thread at tap time. The
                    // result is null if no photo was picked or the stream can't be opened.
                    val bytes = photo?.let { uri -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                    // Name, email and phone are trimmed; the password goes out unchanged.
                    authViewModel.registerUser(email.trim(), password, fullName.trim(), phone.trim(), bytes)
                }
            },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Register") }
        if (state.isLoading) CircularProgressIndicator()
        TextButton(onClick = { navController.popBackStack() }) { Text("Already have an account? Log in") }
    }
}

@Composable
fun VerifyEmailScreen(authViewModel: AuthViewModel, navController: NavController) {
    val context = LocalContext.current
    val state = authViewModel.authState.value
    var notYet by remember { mutableStateOf(false) }
    AuthColumn("Verify your email") {
        // Falls back to generic wording until a profile with an email is loaded.
        Text("We sent a verification link to ${state.userProfile?.email ?: "your email address"}. Open it, then come back here.")
        if (state.isEmailSent) Text("Verification email sent again.", color = MaterialTheme.colorScheme.primary)
        if (notYet) Text("Your email is not verified yet.", color = MaterialTheme.colorScheme.error)
        ErrorText(state.errorMessage)
        Button(
            onClick = {
                authViewModel.checkEmailVerified { verified ->
                    notYet = !verified
                    // notYet is recomputed on every check, so a later success clears the warning
                    // before navigating.
                    if (verified) {
                        Toast.makeText(context, "Email verified", Toast.LENGTH_SHORT).show()
                        navController.navigate(Screen.Dashboard.route) { popUpTo(0) }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("I've verified") }
        // This screen learns of the resend only through state.isEmailSent and errorMessage.
        OutlinedButton(onClick = { authViewModel.sendEmailVerification() }, modifier = Modifier.fillMaxWidth()) { Text("Resend email") }
        // Navigation waits for logout's callback, so the login screen opens only once logout has
        // finished.
        TextButton(onClick = { authViewModel.logout { navController.navigate(Screen.Login.route) { popUpTo(0) } } }) { Text("Back to login") }
    }
}

@Composable
fun ForgotPasswordScreen(authViewModel: AuthViewModel, navController: NavController) {
    val state = authViewModel.authState.value
    var email by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { authViewModel.resetState() }
    AuthColumn("Reset password") {
        Text("Enter your email and we'll send you a link to reset your password.")
        Field("Email", email, keyboard = KeyboardType.Email) { email = it }
        ErrorText(state.errorMessage)
        // Uses the field's current text, so editing the email after a success changes the address
        // shown in this message.
        if (state.isSuccess) Text("Reset link sent to $email", color = MaterialTheme.colorScheme.primary)
        Button(
            onClick = { if (email.isNotBlank()) authViewModel.sendPasswordReset(email.trim()) },
            enabled = !state.isLoading && email.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Send reset link") }
        // Clears success and error before going back, so they do not linger in the shared state.
        TextButton(onClick = { authViewModel.resetState(); navController.popBackStack() }) { Text("Back to login") }
    }
}

@Composable
fun EditProfileScreen(authViewModel: AuthViewModel, navController: NavController) {
    val context = LocalContext.current
    val state = authViewModel.authState.value
    val profile = state.userProfile
    // Keyed on uid. First composition has no profile and seeds empty text. When getUserProfile
    // delivers a profile, its uid changes the key and refills the field, while a reload of the
    // same user keeps the user's edits.
    var fullName by remember(profile?.uid) { mutableStateOf(profile?.fullName.orEmpty()) }
    var phone by remember(profile?.uid) { mutableStateOf(profile?.contactNumber.orEmpty()) }
    // Null means no new photo has been picked; the stored image stays.
    var photo by remember { mutableStateOf<Uri?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { photo = it }
    var saving by remember { mutableStateOf(false) }
    // Clears any earlier profile result, then loads a fresh profile for the fields.
    LaunchedEffect(Unit) {
        authViewModel.resetProfileState()
        authViewModel.getUserProfile()
    }
    LaunchedEffect(state.isSuccess) {
        // saving makes only a success that follows a tap on Save close the screen.
        if (saving && state.isSuccess) {
            authViewModel.resetProfileState()
            Toast.makeText(context, "Profile updated", Toast.LENGTH_SHORT).show()
            navController.popBackStack()
        }
    }
    AuthColumn("Edit profile") {
        // The email is shown read-only. Below it, a newly picked photo previews in place of the
        // stored image URL; with neither, no image is drawn.
        Text(profile?.email.orEmpty())
        (photo?.toString() ?: profile?.profileImageUrl)?.let { UriImage(it, Modifier.size(96.dp).clip(CircleShape)) }
        OutlinedButton(onClick = { picker.launch("image/*") }) { Text("Change photo") }
        Field("Full name", fullName) { fullName = it }
        Field("Phone", phone, keyboard = KeyboardType.Phone) { phone = it }
        ErrorText(state.errorMessage)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { navController.popBackStack() }) { Text("Cancel") }
            // saving stays true after a failed update, so the next success still closes the
            // screen.
            Button(onClick = {
                saving = true
                val bytes = photo?.let { uri -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                authViewModel.updateProfile(fullName.trim(), phone.trim(), bytes)
            }, enabled = !state.isLoading) { Text("Save") }
        }
    }
}
