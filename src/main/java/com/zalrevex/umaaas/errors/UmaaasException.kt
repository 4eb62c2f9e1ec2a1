package com.zalrevex.umaaas.errors

open class UmaaasException(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)

/** Thrown when data read from the API is missing a required value or holds one of the wrong type. */
class UmaaasInvalidDataException(message: String? = null, cause: Throwable? = null) :
    UmaaasException(message, cause)

/** Thrown when the API answers with a status outside 2xx. */
class UmaaasServiceException(private val statusCode: Int, private val body: String) :
    UmaaasException("$statusCode: $body") {

    fun statusCode(): Int = statusCode

    fun body(): String = body
}
