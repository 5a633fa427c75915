/*
 * Store settings, the status codes of remote calls with the exception that carries one, and a
 * factory for graph POST requests.
 */
package core

import appevents.GraphRequest
import org.json.JSONObject
import tokens.AccessToken

interface CacheSettings

class InMemoryCache : CacheSettings

class StoreSettings(@JvmField val cacheSettings: CacheSettings?, @JvmField val preferMemory: Boolean)

// Ordinals are the status codes of remote calls.
enum class ErrorCode {
    /**
     * The order must stay fixed because ordinals are the codes: for example, UNAVAILABLE is 14 and
     * UNAUTHENTICATED is 16.
     */
    OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
    PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED,
    INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
}

class StoreException(message: String?, @JvmField val code: ErrorCode, cause: Throwable? = null) :
    Exception(message, cause)

object RequestFactory {
    /**
     * The token is dropped; the request holds only the path, payload and callback.
     */
    @JvmStatic
    fun newPostRequest(token: AccessToken?, path: String, payload: JSONObject, callback: GraphRequest.Callback?) =
        GraphRequest(path, payload, callback)
}
