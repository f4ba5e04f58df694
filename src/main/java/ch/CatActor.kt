/*
 * A cat whose random routines are walking, idling at the tree and licking.
 */
package ch

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class CatActor : VillageActor(SpineObject("cat"), listOf("walk", "idle/tree_idle", "sit/sit_lick_front_start"))
