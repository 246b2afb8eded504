// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: receives the answer to an
// acknowledgement (a single method, so callers may pass a lambda).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
