/*
 * Adds the door actor at construction and loops idle. detach only stops track 0's current entry,
 * if there is one, and leaves the actor in the container.
 */
package fh

import jc.LandscapeView
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineObject

// The house door: its spine stands in the actor door_spn and idles until detach.
class DoorController(private val spine: SpineObject, view: LandscapeView) {
    init {
        view.content.addChild(Actor().apply { name = "door_spn"; content = spine })
        spine.setAnimation(0, "idle", true)
    }

    fun detach() {
        spine.state?.getCurrent(0)?.stop()
    }
}
