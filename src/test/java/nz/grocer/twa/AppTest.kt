/*
 * Runs the launcher under Robolectric with a BrowserService registered as the service that
 * bindService returns. launch builds the activity, then idles the main looper so the connection
 * callback, the origin check and any channel request finish before the test looks. The tests
 * expect a session and channel only for a trusted origin, every posted message to open the
 * paywall, and only valid messages to set the RevenueCat customer.
 */
package nz.grocer.twa

import android.content.ComponentName
import android.os.Looper
import browser.BrowserService
import com.revenuecat.purchases.PaywallView
import com.revenuecat.purchases.Purchases
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /** Starts the app, the browser trusting the PWA's origin or not. */
    private fun launch(trusted: Boolean): Pair<LauncherActivity, BrowserService> {
        val controller = buildActivity(LauncherActivity::class.java)
        // Given targetUri, the browser validates the launch; given no URIs, every origin fails
        // validation.
        val browser = if (trusted) BrowserService(controller.get().targetUri()) else BrowserService()
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(ComponentName("c", "c"), browser)
        controller.setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get() to browser
    }

    @Test
    fun channelOpensOnlyForTrustedOrigin() {
        val (untrusted, other) = launch(false)
        // After a failed validation the application must hold no session and the browser no
        // channel.
        assertNull((untrusted.application as Application).tabsSession)
        assertNull(other.channel)
        val (activity, browser) = launch(true)
        val session = (activity.application as Application).tabsSession!!
        assertSame(activity.tabsConnection!!.session, session)
        assertSame(session.callback, browser.channel)
    }

    @Test
    fun messagesIdentifyCustomerAndOpenPaywall() {
        val (activity, browser) = launch(true)
        fun post(message: String) {
            browser.postMessage(message)
            assertEquals(MyPaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // The extra key x must not stop the uid and attributes from being applied.
        post("""{"uid":"u1","email":"a@b.nz","displayName":"Ann","x":1}""")
        val purchases = Purchases.sharedInstance
        val attributes = mapOf("email" to "a@b.nz", "displayName" to "Ann")
        assertEquals(attributes, purchases.attributes)
        assertEquals("u1", purchases.appUserID)
        post("""{"uid":"u2"}""")
        assertEquals("u2", purchases.appUserID)
        // Malformed JSON and a blank uid must leave the user ID and attributes unchanged,
        // including the new email, yet still open the paywall.
        post("{")
        post("""{"uid":" ","email":"c@d.nz"}""")
        assertEquals("u2", purchases.appUserID)
        assertEquals(attributes, purchases.attributes)
    }

    @Test
    fun paywallShowsRevenueCatPaywall() {
        val activity = buildActivity(MyPaywallActivity::class.java).setup().get()
        assertTrue(shadowOf(activity).contentView is PaywallView)
    }
}
