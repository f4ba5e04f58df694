/*
 * normalize(5, 0, 10) gives 0.5; values past the bounds fall outside 0..1.
 */
package q7

object MathUtil {
    // Maps min..max to 0..1.
    fun normalize(v: Float, min: Float, max: Float) = (v - min) / (max - min)
}
