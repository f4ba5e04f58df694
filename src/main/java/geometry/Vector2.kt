/*
 * Two floats in one array; the copy constructor makes an independent array.
 */
package geometry

class Vector2(x: Float, y: Float) {
    private val values = floatArrayOf(x, y)

    constructor(other: Vector2) : this(other.values[0], other.values[1])

    // The live array: writing into it moves the vector.
    fun values() = values
}
