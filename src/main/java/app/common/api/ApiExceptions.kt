package app.common.api

/** A request that failed before a reply could be read (network, parsing). */
open class CallbackException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The server refused the session (code 10002): the user has to log in again. */
open class ReLoginException(message: String?) : Exception(message)

/** The server answered with a failure code; the message is the server's. */
open class ApiException(message: String?) : Exception(message)
