// Stand-in for the Play Billing client: a store where this user has bought nothing.
// Setup succeeds, purchase queries answer OK with no purchases, and product queries answer OK with
// one subscription for each product asked for, at the stand-in price PRECIO (not a real store
// price). The purchase flow starts, and the buyer never pays: the app's PurchasesUpdatedListener
// is told USER_CANCELED with no purchases. Every answer is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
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

        /**
         * The context is ignored here.
         */
        private Builder(Context context) {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a missing listener and ignores enablePendingPurchases; Play Billing's build
         * throws unless both are given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // The price text every stand-in subscription shows.
    private static final String PRECIO = "US$ 0.00";

    // Told of every purchase flow; here each one ends canceled, with no purchases.
    private final PurchasesUpdatedListener listener;
    private boolean listo = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return listo;
    }

    /**
     * Never calls onBillingServiceDisconnected, unlike Play Billing, which does when the service
     * connection is lost.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                listo = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * The product type is ignored; the list is empty for any type.
     */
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
        final List<ProductDetails> detalles = new ArrayList<>();
        for (QueryProductDetailsParams.Product producto : params.productList) {
            ProductDetails.PricingPhases fases = new ProductDetails.PricingPhases(
                    Collections.singletonList(new ProductDetails.PricingPhase(PRECIO)));
            detalles.add(new ProductDetails(producto.productId, producto.productId,
                    Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                            "oferta-" + producto.productId, fases))));
        }
        enviar(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                        detalles);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        enviar(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "The buyer did not pay"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        enviar(new Runnable() {
            @Override
            public void run() {
                // Answers ITEM_NOT_OWNED for any token, as this store holds no purchases.
                responseListener.onAcknowledgePurchaseResponse(
                        new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Nothing was bought"));
            }
        });
    }

    private void enviar(Runnable tarea) {
        new Handler(Looper.getMainLooper()).post(tarea);
    }
}
