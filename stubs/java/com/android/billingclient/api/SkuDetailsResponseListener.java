// Stand-in for Google Play Billing's SkuDetailsResponseListener: the callback for SKU query replies.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
