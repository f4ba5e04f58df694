/*
 * Tracks effects by name with a main-looper timeout. Starting a name that is already running
 * replaces its timer, and when the delay runs out the name simply drops from the map. isRunning
 * reflects only that map; nothing is drawn here.
 */
package ih

import android.os.Handler
import android.os.Looper

// Named effects, each running for a given time.
class EffectManager {
    private val handler = Handler(Looper.getMainLooper())
    private val running = mutableMapOf<String, Runnable>()

    fun start(effect: Effect, ms: Long) {
        stop(effect.name)
        val end = Runnable { running.remove(effect.name) }
        running[effect.name] = end
        handler.postDelayed(end, ms)
    }

    fun stop(name: String) = running.remove(name)?.let(handler::removeCallbacks)

    fun isRunning(name: String) = name in running

    fun stopAll() = running.keys.toList().forEach(::stop)

    fun dispose() = handler.removeCallbacksAndMessages(null)

    class Effect(val name: String, val params: Any?)
}
