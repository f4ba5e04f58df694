/*
 * Launches the real app inside Robolectric: it copies -D system properties into DebugFlags and the
 * launcher extras, starts MainActivity, lets the main looper run for a set time, then takes the
 * activity down.
 */
package ui

import android.content.Intent
import android.os.Looper
import i5.DebugFlags
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Starts the launcher activity as Android would, with the given intent extras.
fun startMainScreen(vararg extras: Pair<String, String?>): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    // An unset property comes back as null and is skipped, so the intent only holds extras that
    // were given.
    for ((key, value) in extras) value?.let { intent.putExtra(key, it) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The app's start under Robolectric, its host here: README's start command runs it. The build flags
 * and the launcher intent's extras come from -D properties.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; if the
        // property is absent, it is false.
        DebugFlags.isBeta = java.lang.Boolean.getBoolean("beta")
        DebugFlags.isDebug = java.lang.Boolean.getBoolean("debug")
        DebugFlags.isTestMode = java.lang.Boolean.getBoolean("testMode")
        val extras = listOf("script", "shot", "track").map { it to System.getProperty(it) }
        val screen = startMainScreen(*extras.toTypedArray())
        // Long.getLong falls back to 10 when "seconds" is missing or not a number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(java.lang.Long.getLong("seconds", 10)))
        // Pause, stop and destroy in this order unwind the lifecycle that setup() ran.
        screen.pause().stop().destroy()
    }
}
