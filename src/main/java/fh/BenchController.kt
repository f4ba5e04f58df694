/*
 * Returns -40 for grandpa and +40 for any other actor, however many sit.
 */
package fh

import actor.VillageActor
import jc.LandscapeView
import lh.GrandpaActor

// The bench seats two: grandpa on the left, whoever else on the right.
class BenchController(private val view: LandscapeView) {
    fun offsetFor(actor: VillageActor) = if (actor is GrandpaActor) -40f else 40f
}
