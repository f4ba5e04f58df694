/*
 * Compares the calling process's uid with the app's to tell whether this is the main process.
 */
package process

import android.content.Context
import android.os.Process

object ProcessUtil {
    /**
     * The app's own processes run under its uid; an isolated process gets a uid of its own.
     */
    fun isMainProcess(context: Context) = Process.myUid() == context.applicationInfo.uid
}
