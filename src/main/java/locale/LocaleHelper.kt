/*
 * Keeps the current locale, which configuration changes update; Russian means language code ru.
 */
package locale

import java.util.Locale

object LocaleHelper {
    var locale: Locale = Locale.getDefault()

    fun isRussian() = locale.language == "ru"
}
