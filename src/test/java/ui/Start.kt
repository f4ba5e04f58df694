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

/**
 * The app's start under Robolectric, its host here: README's start command runs it. The build flags
 * and the launcher intent's extras come from -D properties.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        DebugFlags.isBeta = java.lang.Boolean.getBoolean("beta")
        DebugFlags.isDebug = java.lang.Boolean.getBoolean("debug")
        DebugFlags.isTestMode = java.lang.Boolean.getBoolean("testMode")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        for (extra in listOf("script", "shot", "track")) System.getProperty(extra)?.let { intent.putExtra(extra, it) }
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(java.lang.Long.getLong("seconds", 10)))
    }
}
