// Stand-in for the report server client's answer type (the server can't be had here): either the
// answer or the failure, handed to exactly one of success or failedAndError.
package com.cssq.startover_lib.net

class NetResult<T>(val data: T?, val error: Exception?)

@Suppress("UNCHECKED_CAST")
fun <T> NetResult<T>.success(block: (T) -> Unit): NetResult<T> {
    if (error == null) block(data as T)
    return this
}

fun <T> NetResult<T>.failedAndError(block: (Exception) -> Unit): NetResult<T> {
    error?.let(block)
    return this
}
