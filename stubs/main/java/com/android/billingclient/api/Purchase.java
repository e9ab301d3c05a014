// Stand-in in stubs/ for the Play Billing library (version-3 API) as InApp calls it: a local store, unpaid unless a test approves a purchase; nothing is sent anywhere.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String purchaseToken, String originalJson, String signature) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
