/*
 * One class serves three Play Billing callback interfaces, and the kind passed at construction
 * decides which callbacks act. The setup and acknowledgement callbacks log the response code in
 * every kind, and a disconnect is only logged, with no reconnect attempt made here. The purchase
 * flow runs on activity.billingClient with activity.activity as its host, so both must be set on
 * BillingActivity before a product reply arrives.
 */
package listeners;

import android.widget.Toast;

import logging.Logger;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitarix.mp3tageditor.BillingActivity;

import java.util.List;

/**
 * BillingActivity's billing callbacks. Kind 27 queries the products once the connection is set up;
 * kind 21 takes the product reply (the SKU reply of MultiActionHandler kind 21) and launches the
 * purchase flow; other kinds only log.
 */
public final class BillingListener implements BillingClientStateListener, AcknowledgePurchaseResponseListener,
        SkuDetailsResponseListener {
    public final BillingActivity activity;
    public final int kind;

    public BillingListener(BillingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        Logger.log("BillingSetupFinished", billingResult.getResponseCode());
        // Products are queried only after a successful setup; a failed setup leaves the activity
        // without a product list, and this listener does not retry.
        if (kind == 27 && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.queryProducts();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        Logger.log("BillingServiceDisconnected");
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Logger.log("BillingPurchaseAcknowledged", billingResult.getResponseCode());
    }

    /**
     * A non-zero outcome code shows a toast and returns. Otherwise only the first entry of skuList
     * is used, and a null or empty list does nothing.
     */
    @Override // SkuDetailsResponseListener, kind 21
    public void onSkuDetailsResponse(BillingResult outcome, List<SkuDetails> skuList) {
        if (outcome.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(activity.getApplicationContext(), " Error " + outcome.getDebugMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (skuList != null && skuList.size() > 0) {
            SkuDetails skuDetails = skuList.get(0);
            // The purchase outcome does not come back here, since this class implements no
            // purchase-update callback.
            activity.billingClient.launchBillingFlow(activity.activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }
    }
}
