/*
 * Outcome of an account-server request, delivered on the main thread.
 */
package net

interface RequestCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: RequestError)
}
