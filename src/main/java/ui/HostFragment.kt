package ui

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import build.AppBuildInfo
import yo.app.BetaDistributionHelper

/**
 * The main screen.
 */
class HostFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppBuildInfo.isBetaBuild()) BetaDistributionHelper.initAppCenter(this)
    }

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("$this is not attached to an activity")
}
