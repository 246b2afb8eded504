// Stand-in for the Play Billing client: a store where this user has bought nothing.
// Setup succeeds, purchase queries answer OK with no purchases, product queries answer OK with
// no products and the purchase flow is refused. Every answer is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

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

    // Kept as the real client keeps it; no purchase flow ever completes here, so it is never called.
    private final PurchasesUpdatedListener listener;
    private boolean listo = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return listo;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                listo = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                        new ArrayList<Purchase>());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.getProductType(), responseListener);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                        new ArrayList<ProductDetails>());
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "No products are on sale");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(
                        new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Nothing was bought"));
            }
        });
    }

    private void enviar(Runnable tarea) {
        new Handler(Looper.getMainLooper()).post(tarea);
    }
}
