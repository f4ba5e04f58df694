/*
 * Checks how YoWindowApplication.onCreate depends on the process it runs in. In the main process
 * it applies AppBaseTheme and initializes YoAppController. In "yo.app:Metrica" it installs a new
 * YoModel.billingServiceFactory but starts no controller, and under another uid it changes
 * neither. A second test shows that onConfigurationChanged reaches LocaleHelper only after
 * YoAppController.start.
 */
package yo.host

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.res.Configuration
import android.os.Process
import java.util.Locale
import locale.LocaleHelper
import main.YoAppController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import yo.app.R
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class YoWindowApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as YoWindowApplication

    @Test
    fun startsPerProcess() {
        assertEquals(R.style.AppBaseTheme, app.themeResId)
        assertTrue(YoAppController.isInitialized())
        var factory = YoModel.billingServiceFactory
        // ":Metrica": the factory is installed again, the controller is not started.
        YoAppController.app = null
        val am = app.getSystemService(ActivityManager::class.java)
        // The shadow reports one process with this pid named "yo.app:Metrica", so onCreate treats
        // that name as its own.
        shadowOf(am).setProcesses(listOf(RunningAppProcessInfo("yo.app:Metrica", Process.myPid(), null)))
        app.onCreate()
        assertFalse(YoAppController.isInitialized())
        assertNotSame(factory, YoModel.billingServiceFactory)
        // An isolated process: nothing after the log line.
        factory = YoModel.billingServiceFactory
        // Process.myUid() now returns a different uid; assertSame then fails if the factory is
        // replaced.
        ShadowProcess.setUid(Process.myUid() + 1)
        app.onCreate()
        assertSame(factory, YoModel.billingServiceFactory)
        assertFalse(YoAppController.isInitialized())
    }

    @Test
    fun configChangeReachesStartedController() {
        val russian = Configuration().apply { setLocale(Locale("ru")) }
        // With no controller, the Russian configuration leaves LocaleHelper unchanged; after
        // start(app), the same call switches it.
        YoAppController.app = null
        app.onConfigurationChanged(russian)
        assertFalse(LocaleHelper.isRussian())
        YoAppController.start(app)
        app.onConfigurationChanged(russian)
        assertTrue(LocaleHelper.isRussian())
    }
}
