// Stand-in for the Google Play Billing Library's client together with the Play Store's billing
// service, which can't run here. It answers through the listeners on the main looper, later, as the
// real client does. The catalogue is the INAPP product ids in the system property play.products
// (comma-separated, empty by default). The store lives outside the app, so its state is static, and
// only a test's own call changes it: setServiceAvailable, setNextFlowPurchase, disconnectService and
// resetStore; connectionCount and ownedPurchases show it. A flow ends unpaid (USER_CANCELED) unless
// such a call set it to end paid or pending; the store has no signing key, so a paid purchase
// carries the signature that call gives.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final String CATALOGUE_PROPERTY = "play.products";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final BillingResult RESULT_OK = new BillingResult(BillingResponseCode.OK, "");

    private static boolean serviceAvailable = true;
    private static Integer nextFlowState = null;
    private static String nextFlowSignature = null;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<BillingClient, BillingClientStateListener> connections = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            if (!serviceAvailable) {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
                return;
            }
            connections.put(this, stateListener);
            stateListener.onBillingSetupFinished(RESULT_OK);
        });
    }

    public void endConnection() {
        connections.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<String> catalogue = Arrays.asList(System.getProperty(CATALOGUE_PROPERTY, "").trim().split("\\s*,\\s*"));
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType) && catalogue.contains(product.productId)) {
                details.add(new ProductDetails(product.productId));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(RESULT_OK, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Integer state = nextFlowState;
        String signature = nextFlowSignature;
        nextFlowState = null;
        nextFlowSignature = null;
        mainHandler.post(() -> {
            if (state == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                return;
            }
            Purchase purchase = makePurchase(productId, params.obfuscatedAccountId, state, signature);
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(RESULT_OK, Collections.singletonList(purchase));
        });
        return RESULT_OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = ProductType.INAPP.equals(params.productType) ? ownedPurchases() : new ArrayList<>();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(RESULT_OK, purchases));
    }

    private Purchase makePurchase(String productId, String accountId, int state, String signature) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", accountId);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test control: while false, each setup answers BILLING_UNAVAILABLE. */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** Test control: the next flow ends with a purchase in this Purchase.PurchaseState, with this signature. */
    public static void setNextFlowPurchase(int purchaseState, String signature) {
        nextFlowState = purchaseState;
        nextFlowSignature = signature;
    }

    /** Test control: drops every live connection, whose listener then hears onBillingServiceDisconnected. */
    public static void disconnectService() {
        List<BillingClientStateListener> dropped = new ArrayList<>(connections.values());
        connections.clear();
        for (BillingClientStateListener stateListener : dropped) {
            stateListener.onBillingServiceDisconnected();
        }
    }

    /** Test control: the store as new: available, nothing owned, no connection, flows unpaid. */
    public static void resetStore() {
        serviceAvailable = true;
        nextFlowState = null;
        nextFlowSignature = null;
        owned.clear();
        connections.clear();
    }

    /** The clients connected to the store. */
    public static int connectionCount() {
        return connections.size();
    }

    /** The purchases the store owns, oldest first. */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }
}
