/*
 * Failure of an update download whose message is already written for users.
 */
package com.welrario.gangugu.data.update

class AppUpdateDownloadException(
    val userMessage: String,
    cause: Throwable? = null,
) : Exception(userMessage, cause)
