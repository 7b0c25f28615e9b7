// Stand-in for the RevenueCat SDK: it keeps the customer and attributes in memory, sells nothing.
package com.revenuecat.purchases

import android.content.Context
import android.widget.TextView
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener

class Purchases(var appUserID: String?) {
    val attributes = mutableMapOf<String, String>()
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null

    /**
     * This stub only replaces the ID, while RevenueCat's logIn also contacts its servers and
     * reports the result to a callback.
     */
    fun logIn(newAppUserID: String) = run { appUserID = newAppUserID }

    fun setEmail(email: String) = attributes.put("email", email)

    fun setDisplayName(displayName: String) = attributes.put("displayName", displayName)

    companion object {
        lateinit var sharedInstance: Purchases
        val isConfigured get() = ::sharedInstance.isInitialized

        fun configure(configuration: PurchasesConfiguration) =
            Purchases(configuration.appUserID).also { sharedInstance = it }
    }
}

class PurchasesConfiguration(val appUserID: String?) {
    class Builder(context: Context, apiKey: String) {
        var appUserID: String? = null
        fun appUserID(appUserID: String) = apply { this.appUserID = appUserID }
        fun build() = PurchasesConfiguration(appUserID)
    }
}

class CustomerInfo

class PaywallView(context: Context) : TextView(context) {
    init {
        text = "Nothing to buy"
    }
}
