/*
 * Plain process-wide switches; the tests reset all three before each case.
 */
package i5

// Build-variant flags, false unless the start sets them.
object DebugFlags {
    var isDebug = false
    var isBeta = false
    var isTestMode = false
}
