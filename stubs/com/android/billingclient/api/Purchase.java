// Stand-in for Play Billing's Purchase: a plain holder. The stand-in store never creates one,
// because this user has bought nothing.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final int purchaseState;
    private final boolean acknowledged;
    private final List<String> products;
    private final String purchaseToken;

    /**
     * Built from fields here, while Play Billing's Purchase is read from the purchase JSON and its
     * signature.
     */
    Purchase(int purchaseState, boolean acknowledged, List<String> products, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.products = new ArrayList<>(products);
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
