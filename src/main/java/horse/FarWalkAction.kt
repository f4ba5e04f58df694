/*
 * A horse walk script; setWalkMode picks walk/<mode> before it starts.
 */
package horse

import actor.ActorScript
import actor.VillageActor

class FarWalkAction(actor: VillageActor, course: Int) : ActorScript(actor, "walk") {
    fun setWalkMode(mode: String) {
        animation = "walk/$mode"
    }
}
