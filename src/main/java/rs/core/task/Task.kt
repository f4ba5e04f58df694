/*
 * A task finishes at most once and keeps a single finish callback, so setting a new one replaces
 * the old; start only runs doStart.
 */
package rs.core.task

open class Task {
    var isFinished = false
        private set
    private var onFinish: ((TaskEvent) -> Unit)? = null

    // A task that has already finished calls back at once.
    fun setOnFinishCallbackFun(callback: (TaskEvent) -> Unit) {
        onFinish = callback
        if (isFinished) callback(TaskEvent(this))
    }

    fun start() = doStart()

    protected open fun doStart() {}

    fun finish() {
        if (isFinished) return
        isFinished = true
        onFinish?.invoke(TaskEvent(this))
    }
}

class TaskEvent(val task: Task)
