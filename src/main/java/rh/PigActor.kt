/*
 * A pig whose random routines are walking and the mud.
 */
package rh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class PigActor : VillageActor(SpineObject("pig"), listOf("walk", "mud"))
