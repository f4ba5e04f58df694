/*
 * Records the application, gives UrlOpener its context and reads the locale once at start. Later
 * configuration changes update only the locale, taken from the first entry of the configuration's
 * list.
 */
package main

import android.app.Application
import android.content.res.Configuration
import browser.UrlOpener
import locale.LocaleHelper

object YoAppController {
    // Set by start; null before it and in processes where the controller never starts.
    var app: Application? = null

    fun isInitialized() = app != null

    fun start(app: Application) {
        this.app = app
        UrlOpener.context = app
        onConfigChanged(app.resources.configuration)
    }

    fun onConfigChanged(cfg: Configuration) {
        LocaleHelper.locale = cfg.locales[0]
    }
}
