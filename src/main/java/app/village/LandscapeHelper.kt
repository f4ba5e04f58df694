/*
 * Rebuilds the scene map from scratch on each update with 44 markers, marker i at x = i·width/44
 * and y = 10i; for example, i = 11 on a 440-wide view gives (110, 110).
 */
package app.village

import geometry.Vector2
import jc.Landscape
import scene.SceneMap

class LandscapeHelper(private val landscape: Landscape) {
    val sceneMap = SceneMap()

    // The village scene would place these markers; plain placeholders stand in a row across the view.
    fun update() {
        sceneMap.markers.clear()
        repeat(MARKER_COUNT) {
            sceneMap.markers.add(SceneMap.Marker(Vector2(it * landscape.view.width / MARKER_COUNT, it * 10f)))
        }
    }

    companion object {
        private const val MARKER_COUNT = 44
    }
}
