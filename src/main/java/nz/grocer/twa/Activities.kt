/*
 * Launches the PWA in Chrome: the launcher binds Chrome's Custom Tabs service through a
 * TabsConnection, whose onServiceConnected builds a TabsSession and asks the browser to open
 * targetUri, reporting back to a PwaCallback. The paywall activity only displays a PaywallView.
 */
package nz.grocer.twa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.revenuecat.purchases.PaywallView
import unnamed.PwaCallback
import unnamed.TabsConnection
import unnamed.TabsSession

class Application : android.app.Application() {
    var tabsSession: TabsSession? = null
}

/** Opens the PWA in the browser. */
class LauncherActivity : Activity() {
    var tabsConnection: TabsConnection? = null

    fun targetUri(): Uri = Uri.parse("https://pantry.grocer.nz")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabsConnection = TabsConnection(PwaCallback(this), targetUri())
        val intent = Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome")
        // BIND_AUTO_CREATE starts the browser service if it is not already running.
        bindService(intent, tabsConnection!!, BIND_AUTO_CREATE)
    }
}

class MyPaywallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(PaywallView(this))
    }
}
