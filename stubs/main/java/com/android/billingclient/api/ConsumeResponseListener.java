// Stand-in in stubs/ for the Play Billing library (version-3 API) as InApp calls it: a local store, unpaid unless a test approves a purchase; nothing is sent anywhere.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
