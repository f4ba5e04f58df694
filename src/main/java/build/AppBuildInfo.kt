/*
 * Reports a beta build from DebugFlags.isBeta, which stays false unless set.
 */
package build

import i5.DebugFlags

object AppBuildInfo {
    fun isBetaBuild() = DebugFlags.isBeta
}
