/*
 * Wraps each do* hook in a public method that keeps the flags. isActive turns true before
 * doAfterAttach and false only after doDetach, so both hooks see the part as active. isDisposed
 * turns true after doDispose. doRunScript reports whether a script id was handled and returns
 * false by default.
 */
package jc

import rs.core.task.Task
import rs.lib.mp.pixi.KeyEvent

/**
 * A living part of a landscape. The host runs init, load, attach, then detach and dispose; the do*
 * methods are what a part overrides.
 */
abstract class LandscapePart(val landscape: Landscape, val path: String) {
    /**
     * These are getters, so each read goes through the landscape's view.
     */
    val landscapeView get() = landscape.view
    val container get() = landscapeView.content
    val renderer get() = landscapeView.renderer
    var isPlay = true
    var isActive = false
        private set
    var isDisposed = false
        private set

    fun init() = doInit()

    fun load() = doCreateLoadTask()

    fun attach() {
        isActive = true
        doAfterAttach()
    }

    fun detach() {
        doDetach()
        isActive = false
    }

    fun dispose() {
        doDispose()
        isDisposed = true
    }

    fun keyEvent(e: KeyEvent) = doKeyEvent(e)

    fun dialogChange(isDialog: Boolean) = doDialogChange(isDialog)

    fun runScript(scriptId: String?) = doRunScript(scriptId)

    protected open fun doInit() {}

    protected abstract fun doCreateLoadTask(): Task

    protected open fun doAfterAttach() {}

    protected open fun doDetach() {}

    protected open fun doDispose() {}

    protected open fun doKeyEvent(e: KeyEvent) {}

    protected open fun doDialogChange(isDialog: Boolean) {}

    protected open fun doRunScript(scriptId: String?) = false
}
