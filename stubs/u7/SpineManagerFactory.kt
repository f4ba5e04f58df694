// Stand-in for the Spine runtime's manager (renderer side, not rebuilt): it keeps its play state.
package u7

import rs.lib.mp.pixi.Renderer

object SpineManagerFactory {
    fun create(renderer: Renderer) = SpineManager()
}

class SpineManager {
    var isPlay = false
        private set
    var isDisposed = false
        private set

    fun setPlay(value: Boolean) {
        isPlay = value
    }

    fun dispose() {
        isDisposed = true
    }
}
