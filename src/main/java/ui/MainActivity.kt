/*
 * Hosts a single HostFragment in the content area and forwards each key event and focus change to
 * its life part.
 */
package ui

import android.app.Activity
import android.os.Bundle
import rs.lib.mp.pixi.KeyEvent

class MainActivity : Activity() {
    /**
     * Looked up on each read; it throws when the content area holds no HostFragment.
     */
    val host get() = fragmentManager.findFragmentById(android.R.id.content) as HostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns, so host resolves from then on.
            fragmentManager.beginTransaction().add(android.R.id.content, HostFragment()).commitNow()
        }
    }

    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        host.landscape.life.keyEvent(KeyEvent(event.action, event.keyCode))
        return super.dispatchKeyEvent(event)
    }

    // The window loses its focus while a dialog is on top.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        host.landscape.life.dialogChange(!hasFocus)
    }
}
