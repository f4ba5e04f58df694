/*
 * A Landscape that owns the village's plain state holders (ambience, camera planes, actor list,
 * sky angle), its single life part named life, and a shot director bound to that part. The holders
 * only store values behind setters.
 */
package app.village

import actor.VillageActor
import android.content.Context
import jc.Landscape

class VillageLandscape(app: Context, val style: VillageStyle = VillageStyle(VillageStyle.Region.WEST)) : Landscape(app) {
    val root = Root()
    val cameraPosition = CameraPosition()
    val actorList = ActorList()
    val sky = Sky()
    /**
     * Declared after the holders, so they already exist when the part is built with this
     * landscape; the shot director comes next because it takes the part.
     */
    val life = VillageLifePart(this, "life")
    val shotDirector = VillageShotDirector(life)

    class Root {
        val soundscape = Soundscape()
    }

    class Soundscape {
        val ambience = Ambience()
    }

    class Ambience {
        var enabled = false
            private set
        var volume = 1f
            private set
        var range = 0f
            private set
        var pan = 0f
            private set

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun setVolume(value: Float) {
            volume = value
        }

        fun setRange(value: Float) {
            range = value
        }

        fun setPan(value: Float) {
            pan = value
        }
    }

    // The camera's near and far planes.
    class CameraPosition {
        var near = 0f
            private set
        var far = 0f
            private set

        fun setNear(value: Float) {
            near = value
        }

        fun setFar(value: Float) {
            far = value
        }
    }

    // One item a village actor; the life timer runs only the enabled ones.
    class ActorList {
        /**
         * Replaced as a whole by LifeFactory.finishActorSetup; LifeTimer walks it on each tick.
         */
        var items = listOf<Item>()
    }

    class Item(val actor: VillageActor) {
        val flag = Flag()
    }

    class Flag {
        var locked = false
        /**
         * Disabling an item only keeps LifeTimer from starting its routines; scripts run directly
         * still play.
         */
        var enabled = true
            private set

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    class Sky {
        var angle = 0f
            private set

        fun setAngle(value: Float) {
            angle = value
        }
    }
}
