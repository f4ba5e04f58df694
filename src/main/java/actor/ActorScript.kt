/*
 * Plays animation on track 0 once, reading it only at start so setters can change it until then;
 * onDone runs before finish callbacks.
 */
package actor

import rs.core.task.DelayTask

/**
 * The one script shape: plays the named animation on the actor's spine and ends after ms.
 */
open class ActorScript(
    val actor: VillageActor,
    var animation: String,
    ms: Long = 4000L,
    private val onDone: () -> Unit = {},
) : DelayTask(ms) {
    override fun doStart() {
        actor.spineObject.setAnimation(0, animation, false)
        super.doStart()
    }

    override fun onDelay() {
        onDone()
        super.onDelay()
    }
}
