/*
 * Sets up beta updates through App Center and points users to a Firebase sign-up link.
 * initAppCenter starts App Center analytics, crash reporting and in-app distribution, then turns
 * distribution on and logs its state. It then shows a dialog in Russian or English whose button
 * opens a link that depends on the build type. installBillingFactory is separate and only
 * registers a billing factory on YoModel. initAppCenter needs a fragment that is attached to an
 * activity, because requireActivity throws otherwise.
 */
package yo.app

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import appcenter.AppCenterInitializer
import browser.UrlOpener
import build.AppBuildInfo
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.distribute.Distribute
import locale.LocaleHelper
import main.BillingServiceFactory
import rs.core.p
import ui.HostFragment
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel

object BetaDistributionHelper {
    private val messageEn = """
        IMPORTANT: Sign up to new YoWindow-beta updates via Firebase now.
        
        You will NOT be able to upgrade YoWindow otherwise.
        
        Unfortunately, the current updates via App Center will be shut down by Microsoft soon.
            """.trimIndent()

    private val messageRu = """
        ВАЖНО: Подпишитесь сейчас на обновление бета-версии YoWindow через Firebase.
        
        Иначе вы НЕ сможете обновлять YoWindow.
        
        К сожалению, старый способ обновления бета-версии через App Center скоро будет закрыт компанией Microsoft.
    """.trimIndent()

    /**
     * This only logs. The value is typed as nullable because it comes from the asynchronous
     * isEnabled result.
     */
    private fun logDistributeState(enabled: Boolean?) {
        p("Distribute enabled=$enabled")
    }

    /**
     * Both arguments are ignored, so every press of the button opens the link from getDownloadUrl.
     */
    private fun openDownloadPage(dialog: DialogInterface, which: Int) {
        UrlOpener.openUrl(getDownloadUrl())
    }

    /**
     * Beta builds and other builds get different invite links, so one dialog serves both kinds of
     * build.
     */
    fun getDownloadUrl(): String {
        return if (AppBuildInfo.isBetaBuild()) {
            "https://appdistribution.firebase.dev/i/YOUR_INVITE_ID_1"
        } else {
            "https://appdistribution.firebase.dev/i/YOUR_INVITE_ID_2"
        }
    }

    fun installBillingFactory() {
        YoModel.setBillingServiceFactory(BillingServiceFactory())
    }

    fun initAppCenter(fragment: HostFragment) {
        AppCenterInitializer.start(
            fragment.requireActivity().application,
            StoreUtil.getMicrosoftAppcenterAppSecret(),
            Analytics::class.java,
            Crashes::class.java,
            Distribute::class.java
        )

        Distribute.setEnabled(true)
        // isEnabled answers asynchronously, and the callback only logs, so the dialog below is
        // shown without waiting for it.
        Distribute.isEnabled().thenAccept {
            logDistributeState(it)
        }
        // The dialog appears on every call to initAppCenter, with no check for whether it was
        // shown before.
        showBetaDialog(fragment.requireActivity())
    }

    fun showBetaDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        // The title, message and button text all use the same LocaleHelper.isRussian() test, so
        // the three texts stay in one language.
        val title = if (LocaleHelper.isRussian()) "БЕТА-YoWindow через Firebase" else "YoWindow betas are distributed via Firebase"
        builder.setTitle(title)
        val message = if (LocaleHelper.isRussian()) messageRu else messageEn
        builder.setMessage(message)
        val positiveText = if (LocaleHelper.isRussian()) "Подписаться" else "Sign up"
        builder.setIcon(R.drawable.ic_yowindow_circle_icon_bitmap)
        // A cancelable dialog can be dismissed without opening the link; only the positive button
        // calls openDownloadPage.
        builder.setCancelable(true)
        builder.setPositiveButton(positiveText) { dialog, which -> openDownloadPage(dialog, which) }
        builder.create().show()
    }
}
