/*
 * Handles the app's account and profile work plus its group features, using Firebase Auth for
 * identity, an HTTP backend reached with HttpURLConnection for profile, photo, account-wipe and
 * group calls, and a SharedPreferences file as the local profile cache. Every Flow-returning
 * method emits Loading(true) first, then Success or Error, then Loading(false) from a finally
 * block, so the collector sees loading end even after an early return. The methods that return
 * Boolean, a list or a status string catch their own exceptions and fall back to false, an empty
 * list or "active". The profile cache is written only by cacheProfile and read only by
 * getCachedProfile, and logout and deleteAccount clear it together with the settings and the Room
 * tables.
 */
package com.talnerex.today.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.talnerex.today.domain.repository.AuthRepository
import com.talnerex.today.domain.repository.AuthResult
import com.talnerex.today.domain.repository.UserProfile
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.tasks.await

/**
 * Built by Hilt with four collaborators; the application context is used only to open the
 * preferences file below, which every profile method and both wipe paths share.
 */
class AuthRepositoryImpl @Inject constructor(
    private val firebaseAuth: FirebaseAuth,
    private val database: com.talnerex.today.data.local.ToDayDatabase,
    private val settingsManager: com.talnerex.today.data.SettingsManager,
    @ApplicationContext private val context: Context
) : AuthRepository {

    // Shared preferences used as the local profile cache
    private val prefs: SharedPreferences =
        context.getSharedPreferences("user_profile_cache", Context.MODE_PRIVATE)

    /**
     * Checks only the locally held Firebase user and makes no network call, so it is already true
     * right after registerUser creates an account, whether or not the email has been verified.
     */
    override fun isUserLoggedIn(): Boolean {
        return firebaseAuth.currentUser != null
    }

    /**
     * Registration runs in a fixed order: create the auth account, send the verification mail,
     * upload the photo, save the profile on the host, then cache it. The auth account is created
     * first because every later step is keyed by its uid.
     */
    override suspend fun registerUser(
        email: String,
        password: String,
        fullName: String,
        contactNumber: String,
        imageBytes: ByteArray?
    ): Flow<AuthResult<UserProfile>> = flow {
        emit(AuthResult.Loading(true))
        try {
            // 1. Firebase Auth user creation
            firebaseAuth.createUserWithEmailAndPassword(email, password).await()
            // The account exists now: a failed mail doesn't fail the registration, the verify screen resends it
            runCatching { firebaseAuth.currentUser?.sendEmailVerification()?.await() }

            // The user is read again after creation; if it is null the flow stops with an Error,
            // and the account created above stays in Firebase Auth.
            val user = firebaseAuth.currentUser
            if (user == null) {
                emit(AuthResult.Error("Failed to create user session"))
                return@flow
            }

            // 2. Upload photo bytes to host if selected
            var imageUrl: String? = null
            // An empty array counts as no photo. uploadPhotoToHost returns null on any failure, so
            // imageUrl then stays null and the saved profile gets an empty image URL.
            if (imageBytes != null && imageBytes.isNotEmpty()) {
                imageUrl = uploadPhotoToHost(user.uid, imageBytes)
                // If the photo upload fails, registration proceeds without an image
            }

            // 3. Save profile data to the remote host
            val uploadedProfile = saveProfileToHost(
                uid = user.uid,
                email = email,
                fullName = fullName,
                contactNumber = contactNumber,
                profileImageUrl = imageUrl ?: ""
            )

            // A non-null result means the host answered HTTP 200. The profile is cached before it
            // is emitted, so a getUserProfile started right after success can serve it from the
            // cache.
            if (uploadedProfile != null) {
                cacheProfile(uploadedProfile)
                emit(AuthResult.Success(uploadedProfile))
            } else {
                // If remote DB call failed, still logged in, construct locally
                val fallbackProfile = UserProfile(
                    uid = user.uid,
                    email = email,
                    fullName = fullName,
                    contactNumber = contactNumber,
                    profileImageUrl = imageUrl
                )
                // This profile exists only in the local cache until a later updateProfile saves it
                // on the host. It can still carry an uploaded photo URL, because the upload and
                // the save are separate requests.
                cacheProfile(fallbackProfile)
                emit(AuthResult.Success(fallbackProfile))
            }
        } catch (e: Exception) {
            // Auth failures end up here (for example a taken email or a rejected password), with
            // the exception's message passed on. A failed verification mail never does, because
            // runCatching above absorbs it.
            emit(AuthResult.Error(e.message ?: "Registration failed"))
        } finally {
            // Runs after Success, after Error and after the early return for a null user, so
            // Loading(false) is always the last value a completed collection sees.
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Success only means Firebase accepted the credentials; the profile is neither loaded nor
     * cached here, and the email's verification state is not checked.
     */
    override suspend fun loginUser(email: String, password: String): Flow<AuthResult<Unit>> = flow {
        emit(AuthResult.Loading(true))
        try {
            firebaseAuth.signInWithEmailAndPassword(email, password).await()
            emit(AuthResult.Success(Unit))
        } catch (e: Exception) {
            emit(AuthResult.Error(e.message ?: "Login failed"))
        } finally {
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Same Loading, result, Loading pattern as loginUser; the fully qualified AuthResult is the
     * same type as the imported one.
     */
    override suspend fun sendPasswordResetEmail(email: String): Flow<com.talnerex.today.domain.repository.AuthResult<Unit>> = flow {
        emit(com.talnerex.today.domain.repository.AuthResult.Loading(true))
        try {
            firebaseAuth.sendPasswordResetEmail(email).await()
            emit(com.talnerex.today.domain.repository.AuthResult.Success(Unit))
        } catch (e: Exception) {
            emit(com.talnerex.today.domain.repository.AuthResult.Error(e.message ?: "Failed to send reset email"))
        } finally {
            emit(com.talnerex.today.domain.repository.AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Signs out first, then clears the profile cache, the settings and every Room table. An
     * exception at any step is only logged, and the steps after it are skipped.
     */
    override suspend fun logout() {
        try {
            firebaseAuth.signOut()
            // apply() writes to disk asynchronously, so the in-memory preferences are empty at
            // once even if the disk write finishes later.
            prefs.edit().clear().apply()
            settingsManager.clear()
            
            // Clear Room SQL Tables to ensure no residual data remains
            withContext(Dispatchers.IO) {
                // Room rejects clearAllTables on the main thread, so it runs on the IO dispatcher
                // here.
                database.clearAllTables()
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "Error during logout cleanup", e)
        }
    }

    override fun getCurrentUserEmail(): String? {
        return firebaseAuth.currentUser?.email
    }

    /**
     * The Firebase user object keeps a stale verified flag until reload() fetches it from the
     * server, so a link the user just clicked only shows up after the reload. If the reload fails,
     * the last known flag is returned, and no signed-in user yields false.
     */
    override suspend fun isEmailVerified(): Boolean {
        try {
            withContext(Dispatchers.IO) {
                firebaseAuth.currentUser?.reload()?.await()
            }
        } catch (e: Exception) {
            // Reload failed (e.g., offline). We will safely return the local cached state.
        }
        return firebaseAuth.currentUser?.isEmailVerified == true
    }

    override suspend fun sendEmailVerification(): Flow<AuthResult<Unit>> = flow {
        emit(AuthResult.Loading(true))
        try {
            firebaseAuth.currentUser?.sendEmailVerification()?.await()
            emit(AuthResult.Success(Unit))
        } catch (e: Exception) {
            emit(AuthResult.Error(e.message ?: "Failed to send verification email"))
        } finally {
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Can emit two Successes: the cached profile at once, then the host's copy once it arrives, so
     * collectors should let the later value replace the earlier one. For example, a cached name
     * "Ann" and a host name "Anna" give Success(Ann), then Success(Anna), then Loading(false).
     */
    override suspend fun getUserProfile(): Flow<AuthResult<UserProfile>> = flow {
        emit(AuthResult.Loading(true))
        try {
            val currentUser = firebaseAuth.currentUser
            if (currentUser == null) {
                emit(AuthResult.Error("User not logged in"))
                return@flow
            }

            // Emit the cached profile first
            val cached = getCachedProfile()
            if (cached != null) {
                emit(AuthResult.Success(cached))
            }

            // Then fetch latest from remote host
            val remoteProfile = getProfileFromHost(currentUser.uid)
            if (remoteProfile != null) {
                cacheProfile(remoteProfile)
                emit(AuthResult.Success(remoteProfile))
            } else if (getCachedProfile() == null) {
                // Return basic account details if remote profile not found
                val fallback = UserProfile(
                    uid = currentUser.uid,
                    email = currentUser.email ?: "",
                    fullName = "",
                    contactNumber = "",
                    profileImageUrl = null
                )
                // The fallback has only uid and email. Caching it makes the next call emit it from
                // the cache, and a later failed host fetch then adds no second fallback.
                cacheProfile(fallback)
                emit(AuthResult.Success(fallback))
            }
        } catch (e: Exception) {
            emit(AuthResult.Error(e.message ?: "Failed to fetch profile"))
        } finally {
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unlike registration, a failed photo upload aborts the update. With no new image, the current
     * photo URL is taken from the host profile, then from the cache, and is null if neither has
     * one, so the save below keeps the existing photo.
     */
    override suspend fun updateProfile(
        fullName: String,
        contactNumber: String,
        imageBytes: ByteArray?
    ): Flow<AuthResult<UserProfile>> = flow {
        emit(AuthResult.Loading(true))
        try {
            val currentUser = firebaseAuth.currentUser
            if (currentUser == null) {
                emit(AuthResult.Error("User not logged in"))
                return@flow
            }

            // 1. Upload image bytes if modified; else keep the current photo
            val imageUrl: String? = if (imageBytes != null && imageBytes.isNotEmpty()) {
                val uploadResult = uploadPhotoToHost(currentUser.uid, imageBytes)
                if (uploadResult != null) {
                    uploadResult
                } else {
                    // The flow stops before saveProfileToHost, so the host profile and the local
                    // cache stay unchanged.
                    emit(AuthResult.Error("Failed to upload image to host server"))
                    return@flow
                }
            } else {
                (getProfileFromHost(currentUser.uid) ?: getCachedProfile())?.profileImageUrl
            }

            // 2. Sync updated details to the remote host
            val updatedProfile = saveProfileToHost(
                uid = currentUser.uid,
                email = currentUser.email ?: "",
                fullName = fullName,
                contactNumber = contactNumber,
                profileImageUrl = imageUrl ?: ""
            )

            // A null image URL was sent as "", and saveProfileToHost turns "" back into null in
            // the profile it returns, so the cached profile has no image key.
            if (updatedProfile != null) {
                cacheProfile(updatedProfile)
                emit(AuthResult.Success(updatedProfile))
            } else {
                // On failure the cache keeps the previous profile, so the UI's last shown data
                // still matches the local state.
                emit(AuthResult.Error("Failed to save profile to server"))
            }
        } catch (e: Exception) {
            emit(AuthResult.Error(e.message ?: "Failed to update profile"))
        } finally {
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Deletion runs in a fixed order: optional re-authentication, ID token, deletion of the auth
     * account, host wipe, then the local wipe. With an empty password no re-authentication
     * happens, and if Firebase then refuses the delete because the login is too old, the outer
     * catch reports Error with nothing wiped.
     */
    override suspend fun deleteAccount(password: String): Flow<AuthResult<Unit>> = flow {
        emit(AuthResult.Loading(true))
        try {
            val currentUser = firebaseAuth.currentUser
            // A signed-in user without an email also takes this branch, because the check is on
            // the email and not on the user alone.
            val email = currentUser?.email ?: run {
                emit(AuthResult.Error("User not logged in"))
                return@flow
            }
            // currentUser is smart-cast to non-null here, because the elvis above returned
            // whenever it or its email was null.
            val uid = currentUser.uid

            // If a password is provided, re-authenticate with it before deleting
            if (password.isNotEmpty()) {
                try {
                    // The credential pairs the account's own email with the typed password. A
                    // wrong password is reported with its own message prefix and ends the flow
                    // before anything is deleted.
                    val credential = com.google.firebase.auth.EmailAuthProvider.getCredential(email, password)
                    currentUser.reauthenticate(credential).await()
                } catch (reAuthError: Exception) {
                    emit(AuthResult.Error("Authentication failed. Please check your password: ${reAuthError.message}"))
                    return@flow
                }
            }

            // The sign-in token proves to the server whose data it wipes; it is taken while the account exists
            val idToken = currentUser.getIdToken(false).await().token

            // Delete from Firebase Auth first, so a refusal (a stale login) leaves the server data in place
            currentUser.delete().await()

            // Execute deletion of all database rows and profile photo on server
            val serverWiped = deleteServerData(uid, idToken)
            // The emitted result stays Success even when this wipe fails, because only the auth
            // account and the local data decide the outcome.
            if (!serverWiped) {
                // Log the failure, but proceed with local cleanup
                android.util.Log.w("AuthRepositoryImpl", "Warning: Remote server database wipe failed or timed out. Proceeding with local wipe.")
            }

            // Clean up local tables and key-value caches
            prefs.edit().clear().apply()
            // These are the same three wipes as in logout, but here an exception turns the result
            // into Error, even though the auth account is already gone by this point.
            settingsManager.clear()
            withContext(Dispatchers.IO) {
                database.clearAllTables()
            }

            emit(AuthResult.Success(Unit))
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "Account deletion failed", e)
            emit(AuthResult.Error(e.message ?: "Failed to delete account"))
        } finally {
            emit(AuthResult.Loading(false))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Sends the uid as a JSON body and the ID token as a Bearer header. It returns true only for
     * HTTP 200 and ignores the response body. A timeout, an IO error or any other status returns
     * false; for example, a 204 or a 500 both give false.
     */
    internal suspend fun deleteServerData(uid: String, idToken: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = java.net.URL("$baseUrl/delete_account.php")
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $idToken")
            }

            val jsonPayload = org.json.JSONObject().apply {
                put("uid", uid)
            }

            connection.outputStream.use { os ->
                val input = jsonPayload.toString().toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            // Reading responseCode is what completes the request and waits for the reply, within
            // the 8-second read timeout.
            val status = connection.responseCode
            status == java.net.HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "Error wiping server data", e)
            false
        }
    }

    /**
     * GETs the profile by uid. A profile is returned only for HTTP 200 with "status" equal to
     * "success"; every other case, including a JSON field missing from "data", returns null
     * through the catch. The default apiUrl reads baseUrl on each call.
     */
    private suspend fun getProfileFromHost(uid: String, apiUrl: String = "$baseUrl/profile_api.php"): UserProfile? = withContext(Dispatchers.IO) {
        try {
            val url = java.net.URL("$apiUrl?uid=$uid")
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }

            val status = connection.responseCode
            if (status == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val responseStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(responseStr)
                // getString throws when "status" is absent, and the outer catch turns that into
                // null, the same result as a "status" of "error".
                if (json.getString("status") == "success") {
                    val dataJson = json.getJSONObject("data")
                    // uid, email, full_name, contact_number, profile_image_url and updated_at are
                    // required, while blocked_emails may be absent and then becomes an empty list.
                    // An empty profile_image_url becomes null, which keeps it aligned with how the
                    // cache stores "no photo".
                    UserProfile(
                        uid = dataJson.getString("uid"),
                        email = dataJson.getString("email"),
                        fullName = dataJson.getString("full_name"),
                        contactNumber = dataJson.getString("contact_number"),
                        profileImageUrl = dataJson.getString("profile_image_url").let { if (it.isEmpty()) null else it },
                        blockedEmails = dataJson.optJSONArray("blocked_emails")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList(),
                        updatedAt = dataJson.getString("updated_at")
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * POSTs the profile fields as JSON. On HTTP 200 it returns a profile built from its own
     * arguments rather than from the reply, with updatedAt null and blockedEmails left at
     * UserProfile's default. Caching that result therefore replaces any blocked list already in
     * the cache.
     */
    private suspend fun saveProfileToHost(
        uid: String,
        email: String,
        fullName: String,
        contactNumber: String,
        profileImageUrl: String,
        apiUrl: String = "$baseUrl/profile_api.php"
    ): UserProfile? = withContext(Dispatchers.IO) {
        try {
            val url = java.net.URL(apiUrl)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }

            val jsonPayload = org.json.JSONObject().apply {
                put("uid", uid)
                put("email", email)
                put("full_name", fullName)
                put("contact_number", contactNumber)
                put("profile_image_url", profileImageUrl)
            }

            connection.outputStream.use { os ->
                val input = jsonPayload.toString().toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            val status = connection.responseCode
            if (status == java.net.HttpURLConnection.HTTP_OK) {
                UserProfile(
                    uid = uid,
                    email = email,
                    fullName = fullName,
                    contactNumber = contactNumber,
                    profileImageUrl = profileImageUrl.let { if (it.isEmpty()) null else it },
                    updatedAt = null
                )
            } else {
                // The error body is only logged. errorStream can be null, for example when the
                // reply has no body, so the read is guarded.
                val reader = connection.errorStream?.bufferedReader()
                if (reader != null) {
                    android.util.Log.w("AuthRepositoryImpl", "saveProfileToHost failed: Code: $status, Response: ${reader.readText()}")
                    reader.close()
                }
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends a multipart/form-data POST with a "uid" text part and an "image" file part, and
     * returns data.profile_image_url from a "success" reply. The part always claims profile.jpg
     * and image/jpeg, whatever the bytes are. Its timeouts are 25 seconds against 8 seconds for
     * the other profile calls.
     */
    private suspend fun uploadPhotoToHost(
        uid: String,
        imageBytes: ByteArray,
        uploadUrl: String = "$baseUrl/upload_profile_image.php"
    ): String? = withContext(Dispatchers.IO) {
        try {
            val url = java.net.URL(uploadUrl)
            val connection = url.openConnection() as java.net.HttpURLConnection
            // The same boundary must appear in the Content-Type header and in every delimiter line
            // of the body, or the server cannot split the parts.
            val boundary = "Boundary-${System.currentTimeMillis()}"
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 25000
                readTimeout = 25000
                doOutput = true
                useCaches = false
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }

            connection.outputStream.use { outputStream ->
                java.io.DataOutputStream(outputStream).use { dos ->
                    // Add uid parameter
                    dos.writeBytes("--$boundary\r\n")
                    // Each part is a delimiter line, header lines, one empty line (the second
                    // CRLF), then the content ending in CRLF.
                    dos.writeBytes("Content-Disposition: form-data; name=\"uid\"\r\n\r\n")
                    dos.writeBytes("$uid\r\n")

                    // Add image file bytes
                    dos.writeBytes("--$boundary\r\n")
                    // The file part needs the filename attribute to be treated as an upload and
                    // not as a plain form field.
                    dos.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"profile.jpg\"\r\n")
                    dos.writeBytes("Content-Type: image/jpeg\r\n\r\n")
                    dos.write(imageBytes)
                    // The CRLF closes the image content, and the trailing "--" after the boundary
                    // marks the end of the whole body.
                    dos.writeBytes("\r\n--$boundary--\r\n")
                }
            }

            val status = connection.responseCode
            if (status == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val responseStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(responseStr)
                if (json.getString("status") == "success") {
                    json.getJSONObject("data").getString("profile_image_url")
                } else {
                    null
                }
            } else {
                val reader = connection.errorStream?.bufferedReader()
                if (reader != null) {
                    android.util.Log.w("AuthRepositoryImpl", "uploadPhotoToHost failed: Code: $status, Response: ${reader.readText()}")
                    reader.close()
                }
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun checkUserExists(email: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_tasks_api.php?action=check_user&email=${java.net.URLEncoder.encode(email, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(jsonStr)
                json.optBoolean("exists", false)
            } else {
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "checkUserExists failed", e)
            false
        }
    }

    /**
     * Sends five form fields, each value URL-encoded. memberEmails goes through as one string, in
     * whatever joined form the caller built.
     */
    override suspend fun sendGroupInvitation(
        inviterEmail: String,
        targetEmail: String,
        groupName: String,
        memberEmails: String,
        profilePictureUri: String
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_invitations_api.php?action=send"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            val postData = "inviter_email=${java.net.URLEncoder.encode(inviterEmail, "UTF-8")}&" +
                    "target_email=${java.net.URLEncoder.encode(targetEmail, "UTF-8")}&" +
                    "group_name=${java.net.URLEncoder.encode(groupName, "UTF-8")}&" +
                    "member_emails=${java.net.URLEncoder.encode(memberEmails, "UTF-8")}&" +
                    "profile_picture_uri=${java.net.URLEncoder.encode(profilePictureUri, "UTF-8")}"

            connection.outputStream.use { os ->
                val input = postData.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(jsonStr)
                // Only a JSON reply with "status" equal to "success" counts; optString returns ""
                // for a missing key, so such a reply gives false.
                json.optString("status") == "success"
            } else {
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "sendGroupInvitation failed", e)
            false
        }
    }

    /**
     * Expects an object holding "status" and a "data" array, and copies each array entry into a
     * map of its raw values. Unlike getGroupTasks, nested arrays or objects stay org.json types,
     * and a JSON null stays JSONObject.NULL.
     */
    override suspend fun checkSentInvitationStatus(inviterEmail: String): List<Map<String, Any>> = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_invitations_api.php?action=sent_status&inviter_email=${java.net.URLEncoder.encode(inviterEmail, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val root = org.json.JSONObject(jsonStr)
                if (root.optString("status") == "success") {
                    val dataArray = root.getJSONArray("data")
                    val resultList = mutableListOf<Map<String, Any>>()
                    // Key order in each map follows the JSONObject's key iteration, not the order
                    // in the reply text.
                    for (i in 0 until dataArray.length()) {
                        val obj = dataArray.getJSONObject(i)
                        val map = mutableMapOf<String, Any>()
                        val keys = obj.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            map[key] = obj.get(key)
                        }
                        resultList.add(map)
                    }
                    resultList
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "checkSentInvitationStatus failed", e)
            emptyList()
        }
    }

    /**
     * Same reply format and same conversion as checkSentInvitationStatus, queried by the invitee's
     * email instead of the inviter's.
     */
    override suspend fun getGroupInvitations(email: String): List<Map<String, Any>> = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_invitations_api.php?action=get&email=${java.net.URLEncoder.encode(email, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val root = org.json.JSONObject(jsonStr)
                if (root.optString("status") == "success") {
                    val dataArray = root.getJSONArray("data")
                    val resultList = mutableListOf<Map<String, Any>>()
                    for (i in 0 until dataArray.length()) {
                        val obj = dataArray.getJSONObject(i)
                        val map = mutableMapOf<String, Any>()
                        val keys = obj.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            map[key] = obj.get(key)
                        }
                        resultList.add(map)
                    }
                    resultList
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "getGroupInvitations failed", e)
            emptyList()
        }
    }

    /**
     * Posts the invite id and the chosen status form-encoded; true means HTTP 200 with "status"
     * equal to "success".
     */
    override suspend fun respondToGroupInvitation(inviteId: String, status: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_invitations_api.php?action=respond"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            val postData = "invite_id=${java.net.URLEncoder.encode(inviteId, "UTF-8")}&" +
                    "status=${java.net.URLEncoder.encode(status, "UTF-8")}"

            connection.outputStream.use { os ->
                val input = postData.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(jsonStr)
                json.optString("status") == "success"
            } else {
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "respondToGroupInvitation failed", e)
            false
        }
    }

    /**
     * Both lists are joined with commas before encoding, so ["a@x","b@y"] is sent as
     * approvedEmails=a%40x%2Cb%40y.
     */
    override suspend fun saveGroupOnServer(groupName: String, ownerEmail: String, approvedEmails: List<String>, memberEmails: List<String>): Boolean =
        performTaskAction("create_group", mapOf("groupName" to groupName, "ownerEmail" to ownerEmail, "approvedEmails" to approvedEmails.joinToString(","), "memberEmails" to memberEmails.joinToString(",")))

    /**
     * memberEmails is sent exactly as the caller passed it, with no joining.
     */
    override suspend fun updateGroupOnServer(groupName: String, newGroupName: String, memberEmails: String): Boolean =
        performTaskAction("update_group", mapOf("groupName" to groupName, "newGroupName" to newGroupName, "memberEmails" to memberEmails))

    override suspend fun removeGroupMemberOnServer(groupName: String, userEmail: String): Boolean =
        performTaskAction("remove_member", mapOf("groupName" to groupName, "userEmail" to userEmail))

    /**
     * The task id goes out under the key "id", the same key deleteGroupTask uses.
     */
    override suspend fun updateGroupTask(taskId: String, title: String, description: String, category: String): Boolean =
        performTaskAction("update_task", mapOf("id" to taskId, "title" to title, "description" to description, "category" to category))

    /**
     * Sends the group name and the owner's email under the action "delete_group".
     */
    override suspend fun deleteGroupOnServer(groupName: String, ownerEmail: String): Boolean =
        performTaskAction("delete_group", mapOf("groupName" to groupName, "ownerEmail" to ownerEmail))

    /**
     * Sends the group name and the leaving user's email under the action "exit_group".
     */
    override suspend fun exitGroup(groupName: String, userEmail: String): Boolean =
        performTaskAction("exit_group", mapOf("groupName" to groupName, "userEmail" to userEmail))

    /**
     * Here the reply's "status" field carries the group's state, not a success flag. A missing
     * field, a non-200 reply and an exception all return "active", so a failed lookup cannot be
     * told apart from an active group.
     */
    override suspend fun getGroupStatus(groupName: String): String = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_tasks_api.php?action=get_group_status&group_name=${java.net.URLEncoder.encode(groupName, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(jsonStr)
                json.optString("status", "active")
            } else {
                "active"
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "getGroupStatus failed", e)
            "active"
        }
    }

    /**
     * Unlike most replies here, this one is a bare JSON array of strings with no status wrapper; a
     * wrapped object would fail to parse and give an empty list.
     */
    override suspend fun getGroupExits(groupName: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_tasks_api.php?action=get_group_exits&group_name=${java.net.URLEncoder.encode(groupName, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val exitsArray = org.json.JSONArray(jsonStr)
                val resultList = mutableListOf<String>()
                for (i in 0 until exitsArray.length()) {
                    resultList.add(exitsArray.getString(i))
                }
                resultList
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "getGroupExits failed", e)
            emptyList()
        }
    }

    /**
     * Expects a bare JSON array of task objects. Every value passes through plain, so nested likes
     * and comments arrive as Kotlin lists and maps instead of org.json types.
     */
    override suspend fun getGroupTasks(groupName: String): List<Map<String, Any>> = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_tasks_api.php?action=get_group_tasks&group_name=${java.net.URLEncoder.encode(groupName, "UTF-8")}"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
            }
            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val array = org.json.JSONArray(jsonStr)
                val resultList = mutableListOf<Map<String, Any>>()
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val map = mutableMapOf<String, Any>()
                    val keys = obj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        map[key] = plain(obj.get(key))
                    }
                    resultList.add(map)
                }
                resultList
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepositoryImpl", "getGroupTasks failed", e)
            emptyList()
        }
    }

    /**
     * Sends the task's group, owner and text fields under the action "create_task".
     */
    override suspend fun shareTaskToGroup(
        groupName: String,
        ownerEmail: String,
        title: String,
        description: String,
        category: String
    ): Boolean = performTaskAction("create_task", mapOf(
        "groupName" to groupName,
        "ownerEmail" to ownerEmail,
        "title" to title,
        "description" to description,
        "category" to category
    ))

    /**
     * The request always uses the action "add_like"; whether a repeat undoes the like is up to the
     * server.
     */
    override suspend fun toggleLikeTask(groupName: String, taskId: String, userEmail: String): Boolean =
        performTaskAction("add_like", mapOf("groupName" to groupName, "taskId" to taskId, "userEmail" to userEmail))

    /**
     * The comment text goes out under the key "commentText".
     */
    override suspend fun addCommentToTask(
        groupName: String,
        taskId: String,
        userEmail: String,
        text: String
    ): Boolean = performTaskAction("add_comment", mapOf(
        "groupName" to groupName,
        "taskId" to taskId,
        "userEmail" to userEmail,
        "commentText" to text
    ))

    /**
     * Sends the task id, the reporter's email and the reason under the action "report_task".
     */
    override suspend fun reportGroupTask(taskId: String, reporterEmail: String, reason: String): Boolean =
        performTaskAction("report_task", mapOf("taskId" to taskId, "reporterEmail" to reporterEmail, "reason" to reason))

    /**
     * Sends the blocking user's uid and the target email under the action "block".
     */
    override suspend fun blockUser(uid: String, targetEmail: String): Boolean =
        performTaskAction("block", mapOf("uid" to uid, "targetEmail" to targetEmail))

    /**
     * Deletion is addressed by group name and task id, with the id under the key "id".
     */
    override suspend fun deleteGroupTask(groupName: String, taskId: String): Boolean =
        performTaskAction("delete_task", mapOf("groupName" to groupName, "id" to taskId))

    /**
     * Shared by every group write. It posts the params form-encoded to the task endpoint with the
     * action in the query, and returns true only for HTTP 200 with "status" equal to "success".
     * Only the values are URL-encoded, so "My Team" goes out as groupName=My+Team.
     */
    private suspend fun performTaskAction(action: String, params: Map<String, String>): Boolean = withContext(Dispatchers.IO) {
        try {
            val urlStr = "$baseUrl/group_tasks_api.php?action=$action"
            val url = java.net.URL(urlStr)
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 10000
                readTimeout = 10000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            val postData = params.entries.joinToString("&") {
                "${it.key}=${java.net.URLEncoder.encode(it.value, "UTF-8")}"
            }

            connection.outputStream.use { os ->
                val input = postData.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val reader = connection.inputStream.bufferedReader()
                val jsonStr = reader.readText()
                reader.close()
                val json = org.json.JSONObject(jsonStr)
                json.optString("status") == "success"
            } else {
                false
            }
        } catch (e: Exception) {
            // The action name is logged with the exception, because every group write shares this
            // one tag.
            android.util.Log.e("AuthRepositoryImpl", "performTaskAction failed: $action", e)
            false
        }
    }

    /**
     * baseUrl is a getter, so it is read again on every request, and setting the system property
     * takes effect from the next call, including in the default URL parameters of the private
     * helpers.
     */
    companion object {
        /** The backend's base address: the system property today.backend.url, else the app's server. */
        val baseUrl: String get() = System.getProperty("today.backend.url") ?: "https://backend.example"
    }

    // A post's likes and comments come as JSON arrays; the feed reads them as lists and maps.
    private fun plain(value: Any): Any = when (value) {
        is org.json.JSONArray -> List(value.length()) { plain(value.get(it)) }
        is org.json.JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        else -> value
    }

    // Local SharedPreferences cache helpers
    private fun cacheProfile(profile: UserProfile) {
        // Writes seven keys in one editor and commits them with apply(). A null profileImageUrl or
        // updatedAt passed to putString removes that key, which getCachedProfile then reads back
        // as null.
        prefs.edit().apply {
            putString("uid", profile.uid)
            putString("email", profile.email)
            putString("fullName", profile.fullName)
            putString("contactNumber", profile.contactNumber)
            putString("profileImageUrl", profile.profileImageUrl)
            // A string set drops order and duplicates, so ["a","a","b"] comes back as the two
            // entries a and b, in an unspecified order.
            putStringSet("blockedEmails", profile.blockedEmails.toSet())
            putString("updatedAt", profile.updatedAt)
            apply()
        }
    }

    /**
     * The "email" key is the marker for a cached profile: without it the result is null, which is
     * the state after a clear in logout or deleteAccount. Other missing text fields fall back to
     * "", while the image URL and updatedAt fall back to null.
     */
    private fun getCachedProfile(): UserProfile? {
        val email = prefs.getString("email", null) ?: return null
        val uid = prefs.getString("uid", "") ?: ""
        val fullName = prefs.getString("fullName", "") ?: ""
        val contactNumber = prefs.getString("contactNumber", "") ?: ""
        val profileImageUrl = prefs.getString("profileImageUrl", null)
        // The list order comes from the stored set's iteration and need not match the order the
        // host sent.
        val blockedEmails = prefs.getStringSet("blockedEmails", emptySet())?.toList() ?: emptyList()
        val updatedAt = prefs.getString("updatedAt", null)

        return UserProfile(
            uid = uid,
            email = email,
            fullName = fullName,
            contactNumber = contactNumber,
            profileImageUrl = profileImageUrl,
            blockedEmails = blockedEmails,
            updatedAt = updatedAt
        )
    }
}
