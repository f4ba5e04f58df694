/*
 * Checks beta distribution at startup. With DebugFlags.isBeta on, starting MainActivity configures
 * App Center with Crashes and Distribute enabled and shows a cancelable sign-up dialog, whose
 * positive button opens the first Firebase invite link. With it off, no dialog appears,
 * getDownloadUrl returns the second link, and showBetaDialog can still be called directly, taking
 * its texts from LocaleHelper's locale.
 */
package yo.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.distribute.Distribute
import i5.DebugFlags
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Locale
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class BetaDistributionHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The flag must be set before setup(), because App Center and the dialog are started while the
     * activity starts up.
     */
    private fun startMainScreen(beta: Boolean): MainActivity {
        DebugFlags.isBeta = beta
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun betaBuildStartsAppCenterAndAsksToSignUp() {
        // No network, so the SDK tries none of its retired hosts.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Standard output is captured so the SDK's "Distribute enabled=true" line can be checked,
        // and the finally block restores it even when start-up throws.
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            startMainScreen(beta = true)
            // get() waits on App Center's future, so the SDK has answered before the main looper
            // is drained.
            AppCenter.isEnabled().get()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.setOut(console)
        }
        assertTrue(AppCenter.isConfigured())
        assertTrue(Crashes.isEnabled().get())
        assertTrue(Distribute.isEnabled().get())
        assertTrue(out.toString().contains("Distribute enabled=true"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("YoWindow betas are distributed via Firebase", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).isCancelable)
        // Clicking Sign up and draining the looper should leave an activity start whose intent
        // carries the beta invite link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("https://appdistribution.firebase.dev/i/YOUR_INVITE_ID_1"), intent.data)
    }

    @Test
    fun otherBuildsShowNoDialogAndGetTheOtherLink() {
        val activity = startMainScreen(beta = false)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("https://appdistribution.firebase.dev/i/YOUR_INVITE_ID_2", BetaDistributionHelper.getDownloadUrl())
        // The Russian locale is set before the dialog is built, so its title and button come out
        // in Russian.
        LocaleHelper.locale = Locale("ru")
        BetaDistributionHelper.showBetaDialog(activity)
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("БЕТА-YoWindow через Firebase", shadowOf(dialog).title)
        assertEquals("Подписаться", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
    }
}
