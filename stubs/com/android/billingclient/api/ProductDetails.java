// Stand-in for Play Billing's ProductDetails: a plain holder, filled by the stand-in
// BillingClient for each product a details query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {

    private final String productId;
    private final String name;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /**
     * Built from fields here; Play Billing's ProductDetails is read from the store's JSON.
     */
    ProductDetails(String productId, String name, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.name = name;
        this.subscriptionOfferDetails = new ArrayList<>(subscriptionOfferDetails);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = new ArrayList<>(pricingPhaseList);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final String formattedPrice;

        /**
         * Only the formatted price is kept; Play Billing's phase also gives the price amount,
         * currency code and billing period.
         */
        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
