package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder

/** What the browser calls back over a Custom Tabs session. */
abstract class TabsCallbackBase {
    abstract fun onValidationResult(uri: Uri, result: Boolean)
    abstract fun onNavigationEvent(navigationEvent: Int)
    abstract fun onMessageChannelReady()
    abstract fun onPostMessage(message: String)
}

/** The browser's Custom Tabs service; [launch] validates the origin of a URL and opens it. */
interface TabsServiceProxy {
    fun launch(callback: TabsCallbackBase, uri: Uri)
    fun requestPostMessageChannel(callback: TabsCallbackBase, uri: Uri): Boolean
    fun requestPostMessageChannelWithExtras(callback: TabsCallbackBase, uri: Uri, extras: Bundle): Boolean
}

class TabsSession(val callback: TabsCallbackBase, val service: TabsServiceProxy)

/** Connects to the browser, then has it open [uri]. */
class TabsConnection(val callback: TabsCallbackBase, val uri: Uri) : ServiceConnection {
    var session: TabsSession? = null

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        session = TabsSession(callback, service as TabsServiceProxy)
        service.launch(callback, uri)
    }

    override fun onServiceDisconnected(name: ComponentName) {}
}
