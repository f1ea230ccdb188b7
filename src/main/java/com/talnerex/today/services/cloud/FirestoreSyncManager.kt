/*
 * Pushes tasks and new groups to Firestore through one default FirebaseFirestore instance. Both
 * calls suspend on the Firestore task with await, and any exception becomes false or null. Tasks
 * are written under groups/{groupId}/tasks. createGroupRealtime returns the generated id of a
 * document in groups.
 */
package com.talnerex.today.services.cloud

import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.data.local.entity.TaskEntity
import com.google.firebase.firestore.FirebaseFirestore
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

class FirestoreSyncManager @Inject constructor() {

    private val firestore = FirebaseFirestore.getInstance()

    suspend fun syncTaskToGroup(groupId: String, task: TaskEntity): Boolean {
        return try {
            val taskMap = hashMapOf(
                "title" to task.title,
                "description" to task.description,
                "category" to task.category,
                "reminderMillis" to task.reminderMillis,
                "captureDate" to task.captureDate,
                "captureLocation" to task.captureLocation
            )
            firestore.collection("groups")
                .document(groupId)
                .collection("tasks")
                .document(task.id.toString())
                .set(taskMap)
                .await()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun createGroupRealtime(group: GroupEntity, ownerId: String): String? {
        return try {
            val groupMap = hashMapOf(
                "name" to group.name,
                "memberEmails" to group.memberEmails,
                "ownerId" to ownerId
            )
            // add generates a fresh document id each time, so calling it twice for one group
            // creates two group documents.
            val docRef = firestore.collection("groups").add(groupMap).await()
            docRef.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
