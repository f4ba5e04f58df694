/*
 * Returns a fresh list of the six slot names on each call.
 */
package people

// The colourable slots of the people's skeletons.
object SlotNames {
    fun names() = listOf("head", "body", "arm_left", "arm_right", "leg_left", "leg_right")
}
