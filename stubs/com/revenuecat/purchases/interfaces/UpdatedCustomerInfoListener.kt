// Stand-in for the RevenueCat SDK.
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo

interface UpdatedCustomerInfoListener {
    fun onReceived(customerInfo: CustomerInfo)
}
