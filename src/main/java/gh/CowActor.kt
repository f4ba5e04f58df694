/*
 * A cow whose random routines are walking and grazing on pasture.
 */
package gh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class CowActor : VillageActor(SpineObject("cow"), listOf("walk", "pasture/default_head_pinching_grass"))
