/*
 * Shows the Pro upgrade screen and drives a one-product in-app purchase through the Play Billing
 * client. onCreate builds the client and starts its connection. purchase() either queries product
 * details when the client is ready, or builds a new client and reconnects; BillingListener objects
 * receive those asynchronous results. Purchase outcomes arrive in onPurchasesUpdated and go to
 * handlePurchaseResult, which on success saves the pref_Registered flag, turns off ads, reloads
 * preferences, opens MainActivity and acknowledges completed purchases. onDestroy ends the
 * connection so the client is not used after the screen closes.
 */
package com.mitarix.mp3tageditor;

import listeners.BillingListener;
import logging.Logger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    public BillingClient billingClient;
    public SharedPreferences preferences;
    public BillingActivity activity;
    /**
     * Static, so it holds the content view of the most recently created instance; onCreate passes
     * it to purchase().
     */
    public static View contentView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        this.activity = this;
        contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pro Version");
        logEvent("BillingActivityShown");
        // The activity is its own PurchasesUpdatedListener, so purchase results reach
        // onPurchasesUpdated. enablePendingPurchases lets the library return purchases that are
        // not yet paid.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingListener(this, 0));
        // startConnection is asynchronous, so right after it the client is normally not ready yet,
        // and this call usually takes the branch that builds a fresh client.
        purchase(contentView);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Button purchaseButton = findViewById(R.id.BuyButton);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("BillingPurchaseClicked");
                purchase(v);

            }
        });

    }

    /**
     * Queries the product when the client is connected. Otherwise it builds a new client and
     * starts its connection, and a BillingListener receives the result.
     */
    public void purchase(View view) {
        if (billingClient.isReady()) {
            queryProducts();
        } else {
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            billingClient.startConnection(new BillingListener(this, 27));
        }
    }

    /**
     * Requests details for the single in-app product id audiotagger_buypro; the answer arrives
     * asynchronously in the BillingListener created here.
     */
    public final void queryProducts() {
        ArrayList<String> productList = new ArrayList<String>();
        productList.add("audiotagger_buypro");
        BillingListener listener = new BillingListener(this, 21);
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productList)
                .setType(BillingClient.SkuType.INAPP).build(), listener);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        handlePurchaseResult(billingResult, purchases);
    }

    /**
     * Takes a raw List and casts each element to Purchase in the loop below. A non-Purchase
     * element throws ClassCastException there, which the catch block swallows. Logger.flush runs
     * first, whatever the outcome.
     */
    public final void handlePurchaseResult(BillingResult billingResult, List purchases) {
        Logger.flush();
        int billingResponseCode = billingResult.getResponseCode();
        // Code 0 is BillingResponseCode.OK. An OK result with a null list matches none of the
        // branches below and is logged as BillingUserError.
        if (billingResponseCode == 0 && purchases != null) {
            // Pending purchases (state 4) are not paid yet and do not unlock the Pro version
            if (!containsCompletedPurchase(purchases)) {
                return;
            }
            // commit() writes synchronously, so the flag is stored before the activity finishes
            // and MainActivity starts.
            preferences.edit().putBoolean("pref_Registered", true).commit();
            disableAds();
            loadPreferences();
            logEvent("BillingUserPurchasedApp");
            finish();
            Intent gridActivity = new Intent(this, MainActivity.class);
            gridActivity.putExtra("FILTER", "");
            gridActivity.putExtra("PROGRAM_PURCHASED", "PURCHASE_OK");
            startActivity(gridActivity);
            finish();
            try {
                // Acknowledgement runs after navigation has already been started. purchaseFields
                // is overwritten for each purchase, so after the loop it holds the last purchase's
                // values.
                for (Object item : purchases) {
                    Purchase purchase = (Purchase) item;
                    String packageName = purchase.getPackageName();
                    String orderId = purchase.getOrderId();
                    // An empty order id is stored in purchaseFields as null instead of an empty
                    // string.
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = null;
                    }
                    String token = purchase.getPurchaseToken();
                    // Takes the first SKU. An empty SKU list throws IndexOutOfBoundsException, and
                    // the catch below then skips the remaining purchases.
                    purchaseFields = new String[]{"PackageName", packageName, "OrderId", orderId, "SKU", purchase.getSkus().get(0), "Token", token};
                    // Acknowledge the purchase unless it is pending (state 4) or already acknowledged
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        if (purchase.isAcknowledged()) {
                        } else {
                            final String purchaseToken = purchase.getPurchaseToken();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            final AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                            // Acknowledgement is asynchronous; its result goes to a new
                            // BillingListener.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new BillingListener(this, 0));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (billingResponseCode == 7) {
            preferences.edit().putBoolean("pref_Registered", true).commit();
            disableAds();
            loadPreferences();
            logEvent("BillingUserAlreadyPurchasedApp");
            finish();
            MainActivity.showAllTracks();
            finish();
        } else if (billingResponseCode == 1) {
            logEvent("BillingUserCanceledPurchase");
        } else {
            logEvent("BillingUserError");
        }
    }

    /**
     * Returns true as soon as one element is a Purchase that is not pending. An empty list, or one
     * holding only pending or non-Purchase items, returns false. Example: for [pending, purchased]
     * it returns true at the second item.
     */
    private static boolean containsCompletedPurchase(List purchases) {
        for (Object item : purchases) {
            if (item instanceof Purchase && ((Purchase) item).getPurchaseState() != Purchase.PurchaseState.PENDING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        if (billingClient != null) {
            // End the billing connection
            billingClient.endConnection();
            // Set to null after ending, so a later onDestroy finds no client and skips
            // endConnection.
            billingClient = null;
        }
        super.onDestroy();
    }
}
