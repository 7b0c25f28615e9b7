/*
 * Reacts to Custom Tabs session events for a trusted web activity: it records whether origin
 * validation passed, asks for a postMessage channel to the target origin once navigation finishes,
 * and turns each message from the web app into a RevenueCat login followed by the paywall screen.
 * The validated flag links these steps, so a validation result must arrive before the
 * finished-navigation event for a channel to be requested. The session found on the launcher's
 * tabs connection is stored on the Application object, and the channel request reads it back from
 * there.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import kotlinx.serialization.SerializationException
import nz.grocer.twa.Application
import nz.grocer.twa.LauncherActivity
import nz.grocer.twa.MyPaywallActivity

class PwaCallback(val launcherActivity: LauncherActivity) : TabsCallbackBase() {
    /**
     * Set by each validation result, so a later failure clears an earlier success; it starts
     * false, so a navigation event before any result requests no channel.
     */
    var validated = false

    override fun onValidationResult(uri: Uri, result: Boolean) {
        Log.d("Pantry_TWA", "Validation result: $result")
        validated = result
    }

    override fun onNavigationEvent(navigationEvent: Int) {
        Log.d("Pantry_TWA", "Navigation event: $navigationEvent")

        // 2 means navigation finished; the message channel is only requested
        // once validation has succeeded.
        if (navigationEvent == 2) {
            if (!validated) {
                Log.d("Pantry_TWA", "Not starting PostMessage as validation didn't succeed.")
                return
            }

            // The launcher's application must be the app's own Application class, or this cast
            // throws.
            val app = launcherActivity.application as Application
            val session = launcherActivity.tabsConnection?.session
            // Stored even when null, which replaces any session kept from an earlier navigation.
            app.tabsSession = session
            if (session == null) {
                Log.w("Pantry_TWA", "CustomTabsSession is null when accessing it")
            }

            app.tabsSession?.also { session ->
                val targetUri = launcherActivity.targetUri()
                val extras = Bundle()
                // Ask for a postMessage channel to the target origin; a remote failure leaves the result false.
                var result = false
                try {
                    val originBundle = Bundle()
                    // The target URI is passed both as the target_origin extra and as the origin
                    // argument of the channel request.
                    originBundle.putParcelable("target_origin", targetUri)
                    val options = if (!originBundle.isEmpty) originBundle else null
                    result = if (options != null) {
                        extras.putAll(options)
                        session.service.requestPostMessageChannelWithExtras(session.callback, targetUri, extras)
                    } else {
                        session.service.requestPostMessageChannel(session.callback, targetUri)
                    }
                } catch (e: RemoteException) {
                }
                Log.d("Pantry_TWA", "requestPostMessageChannel() returns $result")

            }
        }
    }

    override fun onMessageChannelReady() {
        Log.d("Pantry_TWA", "The message channel with PWA is ready.")
    }

    override fun onPostMessage(message: String) {
        val ctx = launcherActivity
        Log.d("Pantry_TWA", "Got message from PWA: $message")

        fun startPaywall() {
            val intent = Intent(ctx, MyPaywallActivity::class.java)
            ctx.startActivity(intent)
        }

        try {
            // The message must be JSON matching PaywallMessage; anything else throws
            // SerializationException, which is caught below and only logged.
            val cleanPwaMessage = JsonHolder.Json.decodeFromString(PaywallMessage.serializer(), message)
            val customerId = cleanPwaMessage.uid
            // A null or blank uid, such as "  ", skips RevenueCat setup but still opens the
            // paywall.
            if (!customerId.isNullOrBlank()) {
                Log.d("Pantry_TWA", "Decoded UID from PWA: $customerId")

                // If RevenueCat is already set up, the shared instance logs in as this uid;
                // otherwise it is configured for the first time with the uid as its app user ID.
                val purchases = if (Purchases.isConfigured) {
                    Purchases.sharedInstance.apply { logIn(customerId) }
                } else {
                    Purchases.configure(
                        PurchasesConfiguration
                            .Builder(ctx, "REVENUECAT_API_KEY")
                            .appUserID(customerId)
                            .build()
                    )
                }
                purchases.updatedCustomerInfoListener = object : UpdatedCustomerInfoListener {
                    override fun onReceived(customerInfo: CustomerInfo) {
                    }

                }
                // Email and display name are sent only when the message carries them; an absent
                // field causes no call.
                cleanPwaMessage.email?.let { email -> purchases.setEmail(email) }
                cleanPwaMessage.displayName?.let { displayName ->
                    purchases.setDisplayName(
                        displayName
                    )
                }
            } else {
                Log.e("Pantry_TWA", "Paywall message missing uid; skipping RevenueCat configure")
            }
        } catch (e: SerializationException) {
            Log.e("Pantry_TWA", "Failed to deserialize message: $message", e)
        }

        Log.d("Pantry_TWA", "Launching RevenueCat paywall")

        // Reached on every path, including a failed decode or a missing uid, so any message from
        // the web app opens the paywall.
        startPaywall()
    }
}
