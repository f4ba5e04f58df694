/*
 * A dog whose random routines are walking, lying and howling.
 */
package hh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class DogActor : VillageActor(SpineObject("dog"), listOf("walk", "idle/lie_default", "idle/howls"))
