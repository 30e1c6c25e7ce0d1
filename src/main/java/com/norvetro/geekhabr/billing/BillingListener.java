/*
 * Callback fired once the billing service binding delivers its interface.
 */
package com.norvetro.geekhabr.billing;

import com.android.vending.billing.IInAppBillingService;

public interface BillingListener {

    public void onBillingConnected(IInAppBillingService inAppBillingService);
}
