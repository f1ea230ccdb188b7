// Stand-in for Cloud Firestore (the service can't be had here): a small in-memory document store
// with collections, documents, set() and add(), answering with Play's real Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseFirestore private constructor() {
    /** Stored documents by full path, e.g. "groups/7/tasks/3". */
    val documents = java.util.concurrent.ConcurrentHashMap<String, Map<String, Any?>>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    fun document(id: String) = DocumentReference(store, "$path/$id")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document(UUID.randomUUID().toString().replace("-", "").take(20))
        store.documents[ref.path] = HashMap(data)
        return Tasks.forResult(ref)
    }
}

class DocumentReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(name: String) = CollectionReference(store, "$path/$name")

    fun set(data: Map<String, Any?>): Task<Void> {
        store.documents[path] = HashMap(data)
        return Tasks.forResult(null)
    }
}
