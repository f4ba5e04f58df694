/*
 * Markers by index; marker(i) throws when i is outside the list.
 */
package scene

import geometry.Vector2

// Named spots of a scene, by index.
class SceneMap {
    val markers = mutableListOf<Marker>()

    fun marker(i: Int) = markers[i]

    class Marker(private val position: Vector2) {
        fun position() = position
    }
}
