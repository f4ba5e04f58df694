package i4

// Compiled helper: String.endsWith with its default ignoreCase argument.
object n_2 {
    fun N(s: String, suffix: String, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean {
        // Bit 2 of the mask marks ignoreCase as not given, so its default (false) applies.
        return s.endsWith(suffix, if (mask and 2 != 0) false else ignoreCase)
    }
}
