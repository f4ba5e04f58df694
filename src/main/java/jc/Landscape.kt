/*
 * Bundles a view, a context sharing the view's model, and storage that keeps timestamps in private
 * shared preferences, returning 0 for a key never set.
 */
package jc

import android.content.Context

open class Landscape(app: Context) {
    val view = LandscapeView()
    val context = LandscapeContext(view.model)
    val storage = LandscapeStorage(app)
}

class LandscapeStorage(app: Context) {
    private val prefs = app.getSharedPreferences("landscape", Context.MODE_PRIVATE)

    fun getTimestamp(key: String) = prefs.getLong(key, 0L)

    fun setTimestamp(key: String, time: Long) = prefs.edit().putLong(key, time).apply()
}
