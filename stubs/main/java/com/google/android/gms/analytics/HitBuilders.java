// Plain stand-in in stubs/ for Google Analytics (Play services): builders that put the given fields,
// plus "hitType", into a Map; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps built here use plain keys such as "hitType" and "transactionId", whereas the Google
 * Analytics builders use protocol parameter keys such as "&t" and "&ti"; setCampaignParamsFromUrl
 * likewise stores utm_ parameters under their own names.
 */
public class HitBuilders {
    public static class HitBuilder<B extends HitBuilder<B>> {
        private final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put("hitType", hitType);
        }

        public B set(String name, String value) {
            fields.put(name, value);
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = url == null ? null : Uri.parse(url);
            if (uri != null && uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    if (name.startsWith("utm_")) {
                        set(name, uri.getQueryParameter(name));
                    }
                }
            }
            return this;
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            return set("transactionId", transactionId);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return set("affiliation", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("revenue", String.valueOf(revenue));
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            return set("currencyCode", currencyCode);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            return set("transactionId", transactionId);
        }

        public ItemBuilder setName(String name) {
            return set("name", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("sku", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("category", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("price", String.valueOf(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("quantity", String.valueOf(quantity));
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            return set("currencyCode", currencyCode);
        }
    }
}
