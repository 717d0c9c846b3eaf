/*
 * Represents the closed set of ways an update check can fail, each with a fixed user-facing text
 * that also serves as the exception message, plus an optional underlying cause.
 */
package com.welrario.gangugu.data.update

sealed class AppUpdateCheckError(
    val userMessage: String,
    cause: Throwable? = null,
) : Exception(userMessage, cause) {

    class Network(cause: Throwable? = null) : AppUpdateCheckError(
        userMessage = "Couldn't reach the update server. Please check your internet connection and try again.",
        cause = cause,
    )

    class Timeout(cause: Throwable? = null) : AppUpdateCheckError(
        userMessage = "Checking for updates is taking too long. Please check your connection and try again.",
        cause = cause,
    )

    /**
     * The status code is optional, and toAppUpdateCheckError builds Server without one, so it is
     * null on that path.
     */
    class Server(
        val statusCode: Int? = null,
        cause: Throwable? = null,
    ) : AppUpdateCheckError(
        userMessage = "The update service is temporarily unavailable. You can try again or continue for now.",
        cause = cause,
    )

    class Unknown(cause: Throwable? = null) : AppUpdateCheckError(
        userMessage = "We couldn't check for updates right now. You can try again or continue for now.",
        cause = cause,
    )
}
