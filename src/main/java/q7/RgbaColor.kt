/*
 * Four float channels with value equality, as a data class.
 */
package q7

data class RgbaColor(val r: Float, val g: Float, val b: Float, val a: Float)
