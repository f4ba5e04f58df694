/*
 * Supplies the secret string handed to App Center at start.
 */
package yo.lib.mp.model

object StoreUtil {
    // A placeholder, as the invite links are: the real secret is set per store build.
    fun getMicrosoftAppcenterAppSecret() = "YOUR_APPCENTER_APP_SECRET"
}
