/*
 * Starts its tasks in order and finishes once all are done. An empty one finishes inside start,
 * and a task that has already finished counts at once.
 */
package rs.core.task

// Finishes when every task it holds has finished.
class CompositeTask : Task() {
    private val tasks = mutableListOf<Task>()

    fun add(task: Task) {
        tasks.add(task)
    }

    override fun doStart() {
        for (task in tasks) {
            task.setOnFinishCallbackFun { finishWhenAllDone() }
            task.start()
        }
        finishWhenAllDone()
    }

    private fun finishWhenAllDone() {
        if (tasks.all { it.isFinished }) finish()
    }
}
