/*
 * Grandma's actions each replace her running script with one animation; posePortrait's callback
 * runs when the portrait ends.
 */
package jh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class GrandmaActor : VillageActor(SpineObject("grandma"), listOf("walk", "bench/idle", "milk/1")) {
    fun stroll() = play("walk")
    fun posePortrait(variant: Int, onPosed: () -> Unit) = play("portrait/$variant", onPosed)
    fun milkCow(variant: Int) = play("milk/$variant")
    fun runTest(variant: Int) = runTest()
}
