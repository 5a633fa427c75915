/*
 * Feature switches, the SDK restriction flag with background execution, batch checks, and the
 * filter that picks report files by kind. Features start all on, and restriction starts off.
 */
package features

import java.io.File
import java.io.FileFilter
import java.util.EnumSet
import sdk.RequestBatch
import sdk.SdkConfig

enum class Feature { CrashShield, ThreadCheck }

interface FeatureCallback {
    fun applyFeatureState(enabled: Boolean)
}

/** Keeps which features are on; all are on until switched off. */
object FeatureChecker {
    /**
     * Starts with every feature on; removing one from the set switches it off.
     */
    @JvmField
    val enabled: MutableSet<Feature> = EnumSet.allOf(Feature::class.java)

    @JvmStatic
    fun isEnabled(feature: Feature): Boolean = feature in enabled
}

object SdkUtils {
    @JvmField
    @Volatile
    var restricted = false

    @JvmStatic
    fun isRestricted(): Boolean = restricted

    /**
     * Runs on the SDK's executor, whatever thread calls it.
     */
    @JvmStatic
    fun runInBackground(runnable: Runnable) = SdkConfig.getExecutor().execute(runnable)
}

object BatchChecks {
    @JvmStatic
    fun validate(batch: RequestBatch) {
        // An empty batch fails first, then a batch holding null; both throw
        // IllegalArgumentException.
        require(batch.requests.isNotEmpty()) { "Batch is empty" }
        require(null !in batch.requests) { "Batch holds a null request" }
    }
}

/** Accepts the report files of one type: 3 crash shield, 4 error reports, 5 hangs. */
class ReportFileFilter(@JvmField val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean {
        // Any kind other than 3 or 4 uses the hang prefix, so kind 5 and unknown kinds both select
        // hang files.
        val prefix = when (kind) {
            3 -> "shield_"
            4 -> "error_log_"
            else -> "hang_"
        }
        // For example, "hang_42.json" passes for kind 5, but "hang_42.tmp" and "shield_42.json" do
        // not.
        return file.name.startsWith(prefix) && file.name.endsWith(".json")
    }
}
