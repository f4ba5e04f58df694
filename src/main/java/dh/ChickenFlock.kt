/*
 * Adds three looping, walking chickens to the view on launch and shows them only outside winter.
 * refresh must be called again after a season change. detach disposes each chicken and empties the
 * list.
 */
package dh

import jc.LandscapeView
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineObject

class ChickenFlock(private val view: LandscapeView) {
    val chickens = mutableListOf<Actor>()

    fun launch() {
        repeat(3) {
            val spine = SpineObject("chicken").apply { setAnimation(0, "walk", true) }
            chickens.add(Actor().apply { name = "chicken"; content = spine }.also(view.content::addChild))
        }
        refresh()
    }

    // The chickens stay in the coop in winter.
    fun refresh() = chickens.forEach { it.visible = view.model.season.id != "winter" }

    fun detach() {
        chickens.forEach { it.dispose() }
        chickens.clear()
    }
}
