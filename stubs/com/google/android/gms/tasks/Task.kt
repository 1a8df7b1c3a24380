// Stand-in for Google Play services' Task (not served by the registries here): a task that is
// already complete, so each listener runs as soon as it is added.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        if (failure != null) listener(failure)
        return this
    }

    companion object {
        fun <T> succeeded(result: T) = Task(result, null)
        fun <T> failed(failure: Exception) = Task<T>(null, failure)
    }
}
