/*
 * A process-wide flag, false until something sets it; nothing here resets it.
 */
package config

object SceneFlags {
    // The scene is posed for a fixed shot.
    var shotMode = false
}
