/*
 * Subclasses run their own code in onDelay before calling super, as ActorScript does.
 */
package rs.core.task

import android.os.Handler
import android.os.Looper

// Finishes ms after its start, on the main looper.
open class DelayTask(private val ms: Long) : Task() {
    override fun doStart() {
        Handler(Looper.getMainLooper()).postDelayed(::onDelay, ms)
    }

    protected open fun onDelay() = finish()
}
