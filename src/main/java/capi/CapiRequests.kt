package capi

class Credentials(@JvmField val datasetId: String, @JvmField val accessKey: String, @JvmField val baseUrl: String)

/** The conversions gateway's credentials and the events waiting to be sent to it. */
object CapiRequests {
    /**
     * Reading this before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var credentials: Credentials

    @JvmField
    var transformedEvents: MutableList<Map<String, Any>> = ArrayList()

    /**
     * Both ends count: 200 and 299 are accepted, 300 is not.
     */
    @JvmField
    val acceptedCodes = 200..299
}

/** Kind 0 puts a batch that was not accepted back at the head of the queue. */
class ResponseCallback(private val target: Any, @JvmField val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(response: String?, code: Int) {
        when (kind) {
            // Inserting at index 0 keeps the failed batch ahead of newer events and in its own
            // order.
            0 -> if (code !in CapiRequests.acceptedCodes) {
                CapiRequests.transformedEvents.addAll(0, target as List<Map<String, Any>>)
            }
        }
    }
}

enum class ParameterField(@JvmField val rawValue: String) { ANON_ID("anon_id"), USER_DATA("user_data"), APP_VERSION("app_version") }

enum class CustomEventField(@JvmField val rawValue: String) { EVENT_NAME("_name"), EVENT_TIME("_time"), VALUE("_value") }

// Top-level fields: section 1 is user_data, 2 app_data. Custom event fields: section 0 is the event
// itself, 3 custom_data. field is an EnumKeys name, 0 for none.
class FieldMapping(@JvmField val section: Int, @JvmField val field: Int)

class Rename(@JvmField val replacement: String)

object CapiMappings {
    @JvmField
    val topLevelFields = mapOf(
        ParameterField.ANON_ID to FieldMapping(1, 1),
        ParameterField.USER_DATA to FieldMapping(1, 0),
        ParameterField.APP_VERSION to FieldMapping(2, 2),
    )

    @JvmField
    val customEventFields = mapOf(
        CustomEventField.EVENT_NAME to FieldMapping(0, 1),
        CustomEventField.EVENT_TIME to FieldMapping(0, 2),
        CustomEventField.VALUE to FieldMapping(3, 3),
    )

    /**
     * Only "purchase" is renamed. Map keys match exactly, so "Purchase" gets no rename.
     */
    @JvmField
    val eventNameRenames = mapOf<String, Rename?>("purchase" to Rename("Purchase"))

    // A string that holds a number becomes that number.
    @JvmStatic
    fun normalizeValue(value: Any, key: String): Any = (value as? String)?.toDoubleOrNull() ?: value
}
