/*
 * Two tasks that set an actor's visibility and finish inside start, so a CompositeTask holding
 * only them completes at once.
 */
package cat

import actor.VillageActor
import rs.core.task.Task

// Shows the actor in the scene.
class ActorSpawnTask(private val actor: VillageActor) : Task() {
    override fun doStart() {
        actor.visible = true
        finish()
    }
}

// Takes the actor out of the scene.
class ActorRemoveTask(private val actor: VillageActor) : Task() {
    override fun doStart() {
        actor.visible = false
        finish()
    }
}
