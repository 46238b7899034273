package listeners;

import logging.Logger;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.mitarix.mp3tageditor.BillingActivity;

/**
 * BillingActivity's billing callbacks. Kind 27 queries the products once the connection is set up;
 * other kinds only log.
 */
public final class SetupListener implements BillingClientStateListener, AcknowledgePurchaseResponseListener {
    public final BillingActivity activity;
    public final int kind;

    public SetupListener(BillingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        Logger.log("BillingSetupFinished", billingResult.getResponseCode());
        if (kind == 27 && billingResult.getResponseCode() == 0) {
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
}
