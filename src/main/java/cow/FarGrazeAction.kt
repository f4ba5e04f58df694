/*
 * A grazing script whose mode setter switches the animation to pasture/<mode> before start.
 */
package cow

import actor.ActorScript
import actor.VillageActor

class FarGrazeAction(actor: VillageActor, variant: Int) : ActorScript(actor, "graze") {
    fun setGrazeMode(mode: String) {
        animation = "pasture/$mode"
    }
}
