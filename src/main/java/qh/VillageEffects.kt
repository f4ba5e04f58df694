/*
 * Keeps its part; attach takes the view but changes nothing in it.
 */
package qh

import app.village.VillageLifePart
import jc.LandscapeView

// The village's scenery effects; nothing is attached to the view yet.
class VillageEffects(private val part: VillageLifePart) {
    fun attach(view: LandscapeView) {}
}
