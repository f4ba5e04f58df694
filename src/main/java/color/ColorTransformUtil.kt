/*
 * Splits a 0xRRGGBB colour into multipliers, e.g. 0xFF8000 gives 1, 0.502, 0; higher bits and the
 * offsets are left alone.
 */
package color

object ColorTransformUtil {
    // A colour transform is four multipliers (r, g, b, a) then four offsets; a tint sets the multipliers.
    fun tint(transform: FloatArray, color: Int, alpha: Float) {
        transform[0] = (color shr 16 and 0xFF) / 255f
        transform[1] = (color shr 8 and 0xFF) / 255f
        transform[2] = (color and 0xFF) / 255f
        transform[3] = alpha
    }
}
