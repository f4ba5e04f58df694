/*
 * Says what changed, everything or the season; both are false by default.
 */
package fc

class LandscapeContextDelta(val all: Boolean = false, val season: Boolean = false)
