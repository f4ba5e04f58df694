/*
 * Polls every 5 s on the main looper, starting at construction. It re-posts itself even while the
 * part is inactive, until dispose removes the pending run.
 */
package app.village

import android.os.Handler
import android.os.Looper

/**
 * The part's clock: while the part is attached, each tick an idle, started actor whose item is
 * enabled runs its next random routine, once its pause is over.
 */
class LifeTimer(private val part: VillageLifePart) : Runnable {
    private val handler = Handler(Looper.getMainLooper())

    init {
        handler.postDelayed(this, INTERVAL_MS)
    }

    override fun run() {
        if (part.isActive) {
            for (item in part.getVillageLandscape().actorList.items) {
                val actor = item.actor
                if (!item.flag.enabled || !actor.isStarted || actor.getScript() != null) continue
                // A pause is spent one eligible tick at a time: with pauseTicks 2, the routine
                // starts on the third eligible tick, about 15 s later.
                if (actor.pauseTicks > 0) actor.pauseTicks-- else actor.runRandomScript()
            }
        }
        handler.postDelayed(this, INTERVAL_MS)
    }

    fun dispose() = handler.removeCallbacks(this)

    companion object {
        private const val INTERVAL_MS = 5000L
    }
}
