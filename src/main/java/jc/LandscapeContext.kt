/*
 * Holds the current wind, haze and tint. Setting them dispatches nothing, so whoever changes them
 * must dispatch onChange with a delta.
 */
package jc

import rs.core.event.DeltaEvent
import rs.core.event.Signal

/**
 * What the landscape shows now: the wind (m/s, its sign the direction), haze and tint. A change is
 * dispatched on onChange with an fc.LandscapeContextDelta.
 */
class LandscapeContext(val state: LandscapeModel) {
    val onChange = Signal<DeltaEvent>()
    var windSpeed = 0f
    val weather = Weather()
    val tint = Tint()

    class Weather {
        val haze = Haze()
    }

    class Haze {
        var amount = 0.0
            private set

        fun setAmount(value: Double) {
            amount = value
        }
    }

    class Tint {
        /**
         * Defaults to white, which ColorTransformUtil.tint turns into multipliers of 1, 1, 1.
         */
        var color = 0xFFFFFF
            private set

        fun setColor(value: Int) {
            color = value
        }
    }
}
