// Stand-in in stubs/ for the Play Billing library (version-3 API) as InApp calls it: a local store,
// shared by every client in the process, that answers unpaid unless a test approves a purchase.
// Nothing is sent anywhere.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. The real library's build throws unless pending purchases are enabled,
         * and it also rejects a missing listener, which this build accepts.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final String TAG = "BillingClient";
    private static final Object LOCK = new Object();
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchasesByToken = new LinkedHashMap<>();
    private static boolean nextPurchaseApproved = false;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. Every client in the process shares the static catalogue and
     * purchases.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void addProduct(String sku, long priceAmountMicros, String currencyCode) {
        synchronized (LOCK) {
            catalogue.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
        }
        Log.i(TAG, "addProduct sku=" + sku + " priceAmountMicros=" + priceAmountMicros + " currency=" + currencyCode);
    }

    public static void approveNextPurchase() {
        synchronized (LOCK) {
            nextPurchaseApproved = true;
        }
        Log.i(TAG, "approveNextPurchase");
    }

    public static void resetStore() {
        synchronized (LOCK) {
            catalogue.clear();
            purchasesByToken.clear();
            nextPurchaseApproved = false;
        }
        Log.i(TAG, "resetStore");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the main looper and never calls onBillingServiceDisconnected, unlike
     * the real client, which binds to the Play Store service and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection -> " + BillingResponseCode.OK);
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
        Log.i(TAG, "endConnection");
    }

    /**
     * Shows no purchase screen and returns at once. The listener later gets USER_CANCELED unless
     * approveNextPurchase, which the real library lacks, was called.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        String sku = skuDetails == null ? null : skuDetails.getSku();
        int code;
        Purchase purchase = null;
        synchronized (LOCK) {
            if (sku == null || !catalogue.containsKey(sku)) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
            } else if (ownsUnconsumed(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else {
                code = BillingResponseCode.OK;
                if (nextPurchaseApproved) {
                    nextPurchaseApproved = false;
                    purchase = newPurchase(sku);
                    purchasesByToken.put(purchase.getPurchaseToken(), purchase);
                }
            }
        }
        if (code != BillingResponseCode.OK) {
            Log.i(TAG, "launchBillingFlow sku=" + sku + " -> " + code);
        } else if (purchase == null) {
            Log.i(TAG, "launchBillingFlow sku=" + sku + " -> " + code + ", then USER_CANCELED (unpaid)");
            reportPurchases(BillingResponseCode.USER_CANCELED, null);
        } else {
            Log.i(TAG, "launchBillingFlow sku=" + sku + " -> " + code + ", then OK purchaseToken=" + purchase.getPurchaseToken());
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            reportPurchases(BillingResponseCode.OK, purchases);
        }
        return result(code);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (LOCK) {
            for (String sku : params.getSkusList()) {
                SkuDetails skuDetails = catalogue.get(sku);
                if (skuDetails != null) {
                    found.add(skuDetails);
                }
            }
        }
        Log.i(TAG, "querySkuDetailsAsync type=" + params.getSkuType() + " skus=" + params.getSkusList()
                + " -> " + BillingResponseCode.OK + ", found " + found.size());
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * skuType is only logged. Every unconsumed purchase is returned whatever its type, unlike the
     * real library, which filters by type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases;
        synchronized (LOCK) {
            purchases = new ArrayList<>(purchasesByToken.values());
        }
        Log.i(TAG, "queryPurchases type=" + skuType + " -> " + BillingResponseCode.OK + ", unconsumed " + purchases.size());
        return new Purchase.PurchasesResult(purchases);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String purchaseToken = params.getPurchaseToken();
        final int code;
        synchronized (LOCK) {
            code = purchasesByToken.remove(purchaseToken) != null
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        Log.i(TAG, "consumeAsync purchaseToken=" + purchaseToken + " -> " + code);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(code), purchaseToken);
            }
        });
    }

    private void reportPurchases(final int code, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result(code), purchases);
                }
            }
        });
    }

    private static boolean ownsUnconsumed(String sku) {
        for (Purchase purchase : purchasesByToken.values()) {
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String sku) {
        String purchaseToken = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseTime", System.currentTimeMillis())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, purchaseToken, json, sign(json));
    }

    /**
     * The signature is a Base64 SHA-256 digest of the JSON, not the RSA signature Google Play
     * returns, so it does not verify against a Play public key.
     */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        switch (code) {
            case BillingResponseCode.OK:
                return new BillingResult(code, "");
            case BillingResponseCode.USER_CANCELED:
                return new BillingResult(code, "Purchase not approved by a test (unpaid).");
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return new BillingResult(code, "Item is not in the local catalogue.");
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return new BillingResult(code, "Item is already owned.");
            default:
                return new BillingResult(code, "Item is not owned.");
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
