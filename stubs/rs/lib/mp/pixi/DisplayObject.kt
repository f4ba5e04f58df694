// Stand-in for the engine's scene graph (its renderer side is not rebuilt here): it draws nothing and
// keeps the state that the project's code sets, so a run can read it back.
package rs.lib.mp.pixi

open class DisplayObject {
    var name: String? = null
    var parent: Container? = null
    var visible = true
    var x = 0f
    var y = 0f
    var isDisposed = false
        private set

    open fun dispose() {
        parent?.removeChild(this)
        isDisposed = true
    }
}

open class Container : DisplayObject() {
    val children = mutableListOf<DisplayObject>()

    fun addChild(child: DisplayObject) {
        child.parent?.removeChild(child)
        children.add(child)
        child.parent = this
    }

    fun removeChild(child: DisplayObject) {
        if (children.remove(child)) child.parent = null
    }

    fun getChildByName(name: String) = children.firstOrNull { it.name == name }

    fun getChildByNameOrNullRecursive(name: String): DisplayObject? = getChildByName(name)
        ?: children.firstNotNullOfOrNull { (it as? Container)?.getChildByNameOrNullRecursive(name) }

    fun disposeChildren() = children.toList().forEach { it.dispose() }

    override fun dispose() {
        disposeChildren()
        super.dispose()
    }
}

class Renderer

class InteractionEvent

class KeyEvent(val action: Int, val keyCode: Int)
