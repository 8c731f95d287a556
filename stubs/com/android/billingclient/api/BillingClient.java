// Stand-in for the Play billing library (3.x form), not the library itself. The store's billing
// service can't run under Robolectric, and the served library lacks the calls that whduf makes.
// This store answers unpaid: it holds no purchases and no products until a test's own call adds
// them, and a billing flow takes no payment until a test's own call completes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private static final int ITEM_NOT_OWNED = 8;
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static BillingClient flowClient;
    private static String flowSku;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /** Opens a flow for the product and takes no payment. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flowClient = this;
        flowSku = params.getSkuDetails().getSku();
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                return;
            }
        }
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED));
    }

    /** A test's call: the store holds a bought subscription to sku. */
    public static void addPurchase(String sku) {
        purchases.add(new Purchase(sku, UUID.randomUUID().toString()));
    }

    /** A test's call: the store offers sku at price. */
    public static void addSkuDetails(String sku, String price) {
        products.put(sku, new SkuDetails(sku, price));
    }

    /** A test's call: the user pays in the flow launched last, and its client's listener is told. */
    public static void completeLaunchedFlow() {
        addPurchase(flowSku);
        Purchase purchase = purchases.get(purchases.size() - 1);
        flowClient.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    /** A test's call: the store holds nothing again. */
    public static void clear() {
        purchases.clear();
        products.clear();
        flowClient = null;
        flowSku = null;
    }
}
