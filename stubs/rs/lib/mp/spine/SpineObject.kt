// Stand-in for the Spine runtime (renderer side, not rebuilt): it draws nothing and keeps the skin,
// tracks and colour transforms that the project's code sets.
package rs.lib.mp.spine

import rs.lib.mp.pixi.DisplayObject

class SpineObject(val path: String) : DisplayObject() {
    val skeleton = Skeleton()
    val state: AnimationState? = AnimationState()
    var colorTransform: FloatArray? = null
    val slotColorTransforms = mutableMapOf<String, FloatArray>()
    var isPlaying = true
        private set

    fun setAnimation(track: Int, name: String, loop: Boolean) = state!!.setAnimation(track, name, loop)

    fun requestColorTransform() = colorTransform ?: floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f).also { colorTransform = it }

    fun applyColorTransform() {}

    fun setSlotColorTransform(slot: String, transform: FloatArray) {
        slotColorTransforms[slot] = transform
    }

    fun setPlaying(value: Boolean) {
        isPlaying = value
    }
}

class Skeleton {
    var skin: String? = null
        private set

    fun setSkin(name: String) {
        skin = name
    }

    /**
     * Empty here; Spine's Skeleton resets bones and slots to their setup pose.
     */
    fun setToSetupPose() {}
}

class AnimationState {
    private val tracks = mutableMapOf<Int, TrackEntry>()

    fun getCurrent(track: Int) = tracks[track]

    /**
     * Takes any name here, where Spine's AnimationState throws for an animation the skeleton
     * lacks.
     */
    fun setAnimation(track: Int, name: String, loop: Boolean) = TrackEntry(name, loop).also { tracks[track] = it }
}

class TrackEntry(val animation: String, loop: Boolean) {
    var loop = loop
        private set
    var alpha = 1f
        private set
    var timeScale = 1f
        private set
    var trackTime = 0f
    var isStopped = false
        private set

    fun setLoop(value: Boolean) {
        loop = value
    }

    fun setAlpha(value: Float) {
        alpha = value
    }

    fun setTimeScale(value: Float) {
        timeScale = value
    }

    fun stop() {
        isStopped = true
    }
}
