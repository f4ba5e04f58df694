// Stand-in for the engine's actor (renderer side, not rebuilt): a container that shows its content.
package rs.lib.mp.gl.actor

import rs.core.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent

open class Actor : Container() {
    var content: DisplayObject? = null
        set(value) {
            field?.let { removeChild(it) }
            field = value
            value?.let { addChild(it) }
        }
    var direction = 1
    val onTap = Signal<InteractionEvent>()
}

object ActorUtil {
    // Hit areas and render order are the renderer's; nothing to set up here.
    fun setup(container: Container) {}
}
