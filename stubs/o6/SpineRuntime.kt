// Stand-in for the Spine runtime's native side (not rebuilt): it hands out manager ids and checks them.
package o6

object SpineRuntime {
    val spineManagerResource = Resource()

    class Resource {
        val host = Host()

        fun checkConsistency(id: Long) = id in host.managers
    }

    class Host {
        val managers = mutableSetOf<Long>()
        private var lastId = 0L

        fun createSpineManager() = (++lastId).also { managers.add(it) }

        fun destroySpineManager(id: Long) {
            managers.remove(id)
        }
    }
}
