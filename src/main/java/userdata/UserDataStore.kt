package userdata

import android.content.Context
import android.os.Bundle
import common.JsonUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import sdk.SdkConfig

/** The user data maps, cached as JSON in the app's shared preferences. */
class UserDataStore {
    private val prefs get() = SdkConfig.applicationContext.getSharedPreferences("UserDataStore", Context.MODE_PRIVATE)

    // The cache holds the two maps; the internal one's key ends in "internalUserData".
    fun initStore() {
        for ((key, json) in prefs.all) {
            val map = if (key.endsWith("internalUserData")) internalUserData else userData
            // Values are stored as strings, so the number 1 becomes "1".
            JsonUtils.toMap(JSONObject(json as String)).forEach { (k, v) -> map[k] = v.toString() }
        }
        // Set only after both maps are filled, so a reader that sees true sees the loaded data.
        initialized.set(true)
    }

    fun update(bundle: Bundle) {
        // Keys without a string value are skipped, leaving any older entry in place.
        for (key in bundle.keySet()) userData[key] = bundle.getString(key) ?: continue
    }

    /**
     * apply writes in the background, and the in-memory maps are not changed here.
     */
    fun writeToCache(key: String, json: String) = prefs.edit().putString(key, json).apply()

    companion object {
        @JvmField
        val INSTANCE = UserDataStore()

        @JvmField
        val initialized = AtomicBoolean()

        @JvmField
        val userData = ConcurrentHashMap<String, String>()

        @JvmField
        val internalUserData = ConcurrentHashMap<String, String>()
    }
}
