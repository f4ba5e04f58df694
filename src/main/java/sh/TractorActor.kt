/*
 * A tractor; drive(n) replaces its script with drive/n.
 */
package sh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class TractorActor : VillageActor(SpineObject("tractor"), listOf("drive/1", "park")) {
    fun drive(course: Int) = play("drive/$course")
}
