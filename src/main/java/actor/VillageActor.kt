/*
 * Keeps the actor's spine as its content, its world spot, and at most one running script plus a
 * FIFO of callbacks waiting for that script to end. runScript replaces the current script. When
 * the current one finishes, the oldest idle callback runs, which is how enqueueTask chains scripts
 * one after another. Ready callbacks are a separate one-shot list that setReady flushes.
 */
package actor

import geometry.Vector2
import kotlin.random.Random
import rs.core.task.Task
import rs.lib.mp.spine.SpineObject
import xc.LandscapeActor

/**
 * A village character: its spine, its place in the world and the script it runs. Callbacks wait for
 * whenReady (the setup is finished) and runWhenIdle (no script runs).
 */
open class VillageActor(val spineObject: SpineObject, private val routines: List<String> = listOf()) : LandscapeActor() {
    var worldX = 0f
    var worldZ = 0f
    var isStarted = false
        private set
    var isReady = false
        private set
    var interactive = true
        private set

    // Life timer ticks to wait before the next random routine.
    var pauseTicks = 0
    private var script: Task? = null
    private val readyCallbacks = mutableListOf<(VillageActor) -> Unit>()
    private val idleCallbacks = ArrayDeque<(VillageActor) -> Unit>()

    // Where a spawned action starts: the actor's own spot.
    val spawnConfig get() = Vector2(worldX, worldZ)

    init {
        content = spineObject
    }

    fun whenReady(callback: (VillageActor) -> Unit) {
        if (isReady) callback(this) else readyCallbacks.add(callback)
    }

    fun setReady() {
        isReady = true
        readyCallbacks.forEach { it(this) }
        // Cleared after the run, so each callback fires once and a later setReady finds none.
        readyCallbacks.clear()
    }

    fun getScript() = script

    // A new script takes the place of the running one.
    fun runScript(task: Task) {
        script = task
        task.setOnFinishCallbackFun {
            // A replaced script may still finish later; the identity check keeps it from clearing
            // its successor or waking an idle callback.
            if (script === task) {
                script = null
                // Only one waiting callback wakes per finish, and if it starts a script the rest
                // keep waiting; this is how runTest's queue plays one routine after another.
                idleCallbacks.removeFirstOrNull()?.invoke(this)
            }
        }
        task.start()
    }

    fun runWhenIdle(callback: (VillageActor) -> Unit) {
        if (script == null) callback(this) else idleCallbacks.add(callback)
    }

    fun enqueueTask(task: Task) = runWhenIdle { runScript(task) }

    fun start() {
        isStarted = true
    }

    /**
     * Throws when routines is empty; otherwise the pick is uniform, e.g. with three routines an
     * index from 0 to 2.
     */
    fun runRandomScript() = play(routines[Random.nextInt(routines.size)])

    // Runs every routine in turn.
    fun runTest() = routines.forEach { enqueueTask(ActorScript(this, it)) }

    protected fun play(animation: String, onDone: () -> Unit = {}) = runScript(ActorScript(this, animation, onDone = onDone))

    fun setCostume(name: String) = spineObject.skeleton.setSkin(name)

    fun setPause(ticks: Int) {
        pauseTicks = ticks
    }

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun setWorldPositionXZ(point: Vector2) {
        // Copies the two floats, so later writes into the point's live array do not move the
        // actor.
        worldX = point.values()[0]
        worldZ = point.values()[1]
    }

    // A world unit is a centimetre; z grows away from the camera.
    fun getDistanceMeters() = worldZ / 100f
}
