// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: the callback for acknowledge replies.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
