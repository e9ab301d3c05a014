// Stand-in in stubs/ for the Play Billing library (version-3 API) as InApp calls it: a local store, unpaid unless a test approves a purchase; nothing is sent anywhere.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
