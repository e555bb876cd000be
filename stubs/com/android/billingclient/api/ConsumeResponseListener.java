// Stand-in for the Google Play Billing Library (see BillingClient), which can't work here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
