/*
 * Starts the App Center SDK with the app secret and the listed service classes in a single call.
 */
package appcenter

import android.app.Application
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.AppCenterService

object AppCenterInitializer {
    fun start(app: Application, secret: String, vararg services: Class<out AppCenterService>) {
        AppCenter.start(app, secret, *services)
    }
}
