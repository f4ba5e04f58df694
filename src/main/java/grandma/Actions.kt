/*
 * Grandma's fish and milk scripts; the milk setter changes the animation to milk/<name>, which
 * counts only until the script starts.
 */
package grandma

import actor.ActorScript
import actor.VillageActor

class FishGroupAction(actor: VillageActor, group: Int, variant: Int, target: Any?) : ActorScript(actor, "fish/group")

class MilkItemAction(actor: VillageActor, variant: Int, target: Any?) : ActorScript(actor, "milk/default") {
    fun setItemName(name: String) {
        animation = "milk/$name"
    }
}
