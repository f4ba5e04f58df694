/*
 * Sets up the application process. MultiDex is installed first, in attachBaseContext. In the main
 * process only, onCreate applies the base theme and starts YoAppController unless the process name
 * ends with ":Metrica", then always registers the billing factory. Configuration changes reach the
 * controller only once it reports itself initialized.
 */
package yo.host

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import androidx.multidex.MultiDex
import main.YoAppController
import process.ProcessUtil
import rs.core.p
import yo.app.BetaDistributionHelper
import yo.app.R

class YoWindowApplication : Application() {
    // Named apart from Application.getProcessName(), a static method since API 28.
    @JvmName("findProcessName")
    private fun getProcessName(): String? {
        // Finds this process's name by matching its pid in the running-process list. It returns
        // null when that list is null or no entry matches.
        val pid = Process.myPid()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return null
        for (appProcess in appProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so that classes kept in secondary dex files can load during
        // startup.
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes can arrive before the controller is started, or in a process where
        // it never starts, so they are dropped then.
        if (!YoAppController.isInitialized()) {
            return
        }
        YoAppController.onConfigChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        p("YoWindowApplication.onCreate(), isMainProcess=${ProcessUtil.isMainProcess(this)}")
        // Other processes stop here and get no theme, controller or billing setup.
        if (!ProcessUtil.isMainProcess(this)) {
            return
        }
        setTheme(R.style.AppBaseTheme)
        val processName = getProcessName()
        // The controller is not started inside the ":Metrica" process
        val initMetricOnly = processName != null && processName.endsWith(":Metrica")
        if (!initMetricOnly) {
            YoAppController.start(this)
        }
        // This runs even when the controller start is skipped for the ":Metrica" case.
        BetaDistributionHelper.installBillingFactory()
    }
}
