/*
 * Runs each command by posting it to the main looper, never inline.
 */
package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

enum class MainThreadExecutor : Executor {
    INSTANCE;

    /**
     * The handler is made on first use.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
