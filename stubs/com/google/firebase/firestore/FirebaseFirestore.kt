// Stand-in for Cloud Firestore (not served by the registries here). It stands for the licence
// server, and holds no documents: every lookup finds nothing and every update fails, so the
// licence check always refuses.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class FirebaseFirestore private constructor() {

    fun collection(path: String) = CollectionReference(path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(id: String) = DocumentReference("$path/$id")
}

class DocumentReference internal constructor(private val path: String) {

    fun get(): Task<DocumentSnapshot> = Task.succeeded(DocumentSnapshot(null))

    fun update(data: Map<String, Any>): Task<Void?> =
        Task.failed(IllegalStateException("NOT_FOUND: no document at $path"))
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any>?) {
    fun exists() = data != null
    fun getString(field: String) = data?.get(field) as? String
    fun getBoolean(field: String) = data?.get(field) as? Boolean
}
