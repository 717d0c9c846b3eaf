/*
 * Pairs a numeric status code and optional backend error code with a non-null message.
 */
package com.welrario.gangugu.monetization.model

class MonetizationBackendException(
    val statusCode: Int,
    val errorCode: String?,
    override val message: String,
) : IllegalStateException(message)
