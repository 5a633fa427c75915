/*
 * An error report whose JSON form keeps only its timestamp and message.
 */
package errors

import org.json.JSONObject

class ErrorReport {
    @JvmField
    var fileName: String? = null

    @JvmField
    var timestamp: Long? = null

    @JvmField
    var message: String? = null

    /**
     * org.json drops a key put with null, so unset fields are left out.
     */
    override fun toString(): String = JSONObject().put("timestamp", timestamp).put("error_message", message).toString()
}
