/*
 * Stands in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry
 * serves. Documents are kept in memory, one database per process; nothing leaves the device.
 */
package com.google.firebase.firestore

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.Date
import java.util.UUID

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.instance

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, MutableList<Map<String, Any?>>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    /** Documents stored so far under [path], oldest first. */
    fun documents(path: String): List<Map<String, Any?>> = synchronized(collections) {
        collections[path]?.toList() ?: emptyList()
    }

    fun clear() = synchronized(collections) { collections.clear() }

    internal fun store(path: String, document: Map<String, Any?>) = synchronized(collections) {
        collections.getOrPut(path) { mutableListOf() }.add(document)
    }

    companion object {
        internal val instance = FirebaseFirestore()
    }
}

class CollectionReference internal constructor(
    private val db: FirebaseFirestore,
    private val path: String,
) {
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val now = Date()
        // Server timestamps become the device clock here, top-level values only; real Firestore
        // resolves them on the server, nested ones too.
        val document = data.mapValues { (_, v) -> if (v is FieldValue) now else v }
        val id = UUID.randomUUID().toString()
        db.store(path, document)
        Log.i("Firestore", "add $path/$id $document")
        // The task is already complete here, unlike real Firestore's write task.
        return Tasks.forResult(DocumentReference(id))
    }
}

class DocumentReference(val id: String)

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
