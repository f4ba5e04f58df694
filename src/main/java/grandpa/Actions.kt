/*
 * Four script types whose setters rewrite the animation as a fixed prefix plus the given name,
 * e.g. setJumpMode("high") gives jump/high. A setter called after start changes nothing on screen,
 * since ActorScript reads animation only at start. Every one runs the default 4 s.
 */
package grandpa

import actor.ActorScript
import actor.VillageActor
import geometry.Vector2

// Grandpa's track actions: scripts of the one shape, the setter naming the animation.

class GoldenFishAction(actor: VillageActor, rod: Int, target: Any?) : ActorScript(actor, "fish/default") {
    fun setFishType(type: String) {
        animation = "fish/$type"
    }
}

class RunThroughAction(actor: VillageActor, spawn: Vector2, laps: Int, target: Any?) : ActorScript(actor, "run") {
    fun setRunMode(mode: String) {
        animation = "run/$mode"
    }
}

class JumpAction(actor: VillageActor, spawn: Vector2, count: Int, target: Any?) : ActorScript(actor, "jump") {
    fun setJumpMode(mode: String) {
        animation = "jump/$mode"
    }
}

class AutumnEffectAction(actor: VillageActor, variant: Int, spawn: Vector2, count: Int, target: Any?) :
    ActorScript(actor, "season") {
    fun setSeason(season: String) {
        animation = "season/$season"
    }
}
