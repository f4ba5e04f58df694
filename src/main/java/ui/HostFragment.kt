/*
 * Sizes the view from the display metrics before init and load, then attaches the part in the load
 * task's finish callback, which runs at once if that task has already finished. onDestroy detaches
 * and then disposes, the order LandscapePart expects.
 */
package ui

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import app.village.VillageLandscape
import build.AppBuildInfo
import yo.app.BetaDistributionHelper

/**
 * The main screen: the village landscape, whose part it loads and attaches and, once attached, runs
 * the launcher intent's extras script, shot and track on.
 */
class HostFragment : Fragment() {
    lateinit var landscape: VillageLandscape

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = resources.displayMetrics
        landscape = VillageLandscape(requireActivity())
        landscape.view.width = metrics.widthPixels.toFloat()
        landscape.view.height = metrics.heightPixels.toFloat()
        landscape.view.pixelRatio = metrics.density
        val part = landscape.life
        part.init()
        part.load().setOnFinishCallbackFun {
            part.attach()
            // Extras are read only after attach, so script, shot and track run in that order
            // against an active part; a missing extra is skipped.
            val intent = requireActivity().intent
            intent.getStringExtra("script")?.let(part::runScript)
            intent.getStringExtra("shot")?.let(landscape.shotDirector::playShot)
            intent.getStringExtra("track")?.let(landscape.shotDirector::playTrack)
        }
        // Only beta builds start App Center here.
        if (AppBuildInfo.isBetaBuild()) BetaDistributionHelper.initAppCenter(this)
    }

    override fun onDestroy() {
        landscape.life.detach()
        landscape.life.dispose()
        super.onDestroy()
    }

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("$this is not attached to an activity")
}
