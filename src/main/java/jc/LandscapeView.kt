/*
 * The drawable side of a landscape: a root container, a renderer, the models, and a camera whose
 * size is read live from the view. Width and height stay 0 until the host fills them from the
 * display metrics.
 */
package jc

import geometry.Vector2
import kotlin.math.min
import rs.core.event.DeltaEvent
import rs.core.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Renderer

class LandscapeView {
    val content = Container()
    val renderer = Renderer()
    val model = LandscapeModel()
    val skyModel = SkyModel()
    val camera = Camera(this)
    val lightModel = LightModel()
    var width = 0f
    var height = 0f
    var pixelRatio = 1f
}

class SkyModel {
    val onChange = Signal<DeltaEvent>()
}

class Camera(private val view: LandscapeView) {
    var focus = Vector2(0f, 0f)
    var distance = 0f

    fun width() = view.width

    fun height() = view.height

    // Validating and committing the camera are the renderer's work; nothing is drawn here.
    fun validate() {}

    fun commit() {}
}

class LightModel {
    // Farther things take less light, down to half at 1000 m.
    fun applyLight(transform: FloatArray, distanceMeters: Float, layer: String) {
        // light = 1 − min(d/2000, 0.5), so 500 m gives 0.75 and 1000 m or more gives 0.5; only r,
        // g and b are set, and alpha is left as it is.
        val light = 1f - min(distanceMeters / 2000f, 0.5f)
        for (i in 0..2) transform[i] = light
    }
}

class LandscapeModel {
    val season = Season()
    val weather = Weather()
    val moment = Moment()

    class Season {
        var id = "summer"
    }

    class Moment {
        /**
         * Captured when the model is built and never advanced here.
         */
        var time = System.currentTimeMillis()
    }

    class Weather {
        val onChange = Signal<Any?>()
        val current = Current()
    }

    class Current {
        val precipitation = Precipitation()
    }

    class Precipitation {
        var isRain = false
    }
}
