// Stand-in for the browser's Custom Tabs service (Chrome): it trusts the origins it is given, and
// relays what the PWA posts over the channel.
package browser

import android.net.Uri
import android.os.Binder
import android.os.Bundle
import unnamed.TabsCallbackBase
import unnamed.TabsServiceProxy

class BrowserService(vararg val trusted: Uri) : Binder(), TabsServiceProxy {
    var channel: TabsCallbackBase? = null

    override fun launch(callback: TabsCallbackBase, uri: Uri) {
        callback.onValidationResult(uri, uri in trusted)
        callback.onNavigationEvent(2)
    }

    override fun requestPostMessageChannel(callback: TabsCallbackBase, uri: Uri): Boolean {
        channel = callback
        callback.onMessageChannelReady()
        return true
    }

    override fun requestPostMessageChannelWithExtras(callback: TabsCallbackBase, uri: Uri, extras: Bundle) =
        requestPostMessageChannel(callback, uri)

    fun postMessage(message: String) = channel?.onPostMessage(message)
}
