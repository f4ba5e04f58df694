/*
 * A horse; runCourse(2, …) replaces its script with the course2 animation.
 */
package nh

import actor.VillageActor
import rs.lib.mp.spine.SpineObject

class HorseActor : VillageActor(SpineObject("horse"), listOf("walk", "graze")) {
    // A course is a route through the village.
    fun runCourse(course: Int, withCart: Boolean) = play("course$course")
}
