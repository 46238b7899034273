package com.mitarix.mp3tageditor;

import broadcast.ReceiverBundle;
import callbacks.TimeoutRunnable;
import app.dispatch.MultiActionHandler;
import listeners.SetupListener;
import logging.Logger;
import params.RequestParams;
import results.BillingOutcome;
import storage.ClientConfig;
import storage.QueryTask;
import storage.ReceiverHandle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class BillingActivity extends BaseActivity {

    public a_2 billingClient;
    public SharedPreferences preferences;
    public BillingActivity activity;
    public static View contentView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_billing);
            this.activity = this;
            contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            n().M(true);
            n().L(true);
            n().T("Pro Version");
            logEvent("BillingActivityShown");
            billingClient = new a_2(new ClientConfig(29), this, this);
            billingClient.c(new com.bumptech.glide.load.data.l_2());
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
        } catch (Throwable e) {
            throw e;
        }

    }

    public void purchase(View view) {
        try {
            if (billingClient.b()) {
                queryProducts();
            } else {
                billingClient = new a_2(new ClientConfig(29), this, this);
                billingClient.c(new SetupListener(this, 27));
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public final void queryProducts() {
        ArrayList<String> productIds = new ArrayList<String>();
        productIds.add("audiotagger_buypro");
        ArrayList<String> productList = new ArrayList<String>(productIds);
        MultiActionHandler listener = new MultiActionHandler(this, 21);
        if (!billingClient.b()) {
            BillingOutcome result = com.android.billingclient.api.h.j;
            billingClient.h(com.android.billingclient.api.f.a(2, 8, result));
            listener.onResult(result, null);
        } else if (TextUtils.isEmpty("inapp")) {
            com.google.android.gms.internal.play_billing.p_2.e("BillingClient",
                    "Please fix the input params. SKU type can't be empty.");
            BillingOutcome result = com.android.billingclient.api.h.e;
            billingClient.h(com.android.billingclient.api.f.a(49, 8, result));
            listener.onResult(result, null);
        } else if (billingClient.g(new QueryTask(billingClient, productList, listener, 3), 30000L,
                new TimeoutRunnable(billingClient, 14, listener), billingClient.d()) == null) {
            BillingOutcome result = billingClient.f();
            billingClient.h(com.android.billingclient.api.f.a(25, 8, result));
            listener.onResult(result, null);
        }
    }

    public final void handlePurchaseResult(BillingOutcome billingResult, List purchases) {
        Logger.flush();
        int billingResponseCode = billingResult.responseCode;
        if (billingResponseCode == 0 && purchases != null) {
            // Pending purchases (state 4) are not paid yet and do not unlock the Pro version
            if (!containsCompletedPurchase(purchases)) {
                return;
            }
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
                for (Object item : purchases) {
                    Purchase purchase = (Purchase) item;
                    String packageName = purchase.c.optString("packageName");
                    JSONObject json = purchase.c;
                    String orderId = json.optString("orderId");
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = null;
                    }
                    String token = json.optString("token", json.optString("purchaseToken"));
                    tagFields = new String[]{"PackageName", packageName, "OrderId", orderId, "SKU", "Token", token};
                    // Acknowledge the purchase unless it is pending (state 4) or already acknowledged
                    if (json.optInt("purchaseState", 1) != 4) {
                        if (json.optBoolean("acknowledged", true)) {
                        } else {
                            final String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            final RequestParams acknowledgePurchaseParams =
                                    new RequestParams(5);
                            acknowledgePurchaseParams.token = purchaseToken;
                            billingClient.a(acknowledgePurchaseParams,
                                    new com.android.billingclient.api.i_2(this));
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

    private static boolean containsCompletedPurchase(List purchases) {
        for (Object item : purchases) {
            if (item instanceof Purchase && ((Purchase) item).c.optInt("purchaseState", 1) != 4) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        if (billingClient != null) {
            // End the billing connection
            billingClient.i(com.android.billingclient.api.f.c(12));
            try {
                if (billingClient.d != null) {
                    ReceiverBundle receivers = billingClient.d;
                    ReceiverHandle firstReceiver = (ReceiverHandle) receivers.first;
                    Context context = (Context) receivers.context;
                    firstReceiver.release(context);
                    ((ReceiverHandle) receivers.second).release(context);
                }
                if (billingClient.h_2 != null) {
                    com.android.billingclient.api.e_2 connection = billingClient.h_2;
                    Object lock = connection.r;
                    synchronized (lock) {
                        connection.t = null;
                        connection.s = true;
                    }
                }
                if (billingClient.h_2 != null && billingClient.g != null) {
                    com.google.android.gms.internal.play_billing.p_2.d("BillingClient", "Unbinding from service.");
                    billingClient.e.unbindService(billingClient.h_2);
                    billingClient.h_2 = null;
                }
                billingClient.g = null;
                ExecutorService executor = billingClient.v;
                if (executor != null) {
                    executor.shutdownNow();
                    billingClient.v = null;
                }
            } catch (Exception e) {
                com.google.android.gms.internal.play_billing.p_2.f("BillingClient",
                        "There was an exception while ending connection!", e);
            } finally {
                billingClient.a = 3;
            }
            billingClient = null;
        }
        super.onDestroy();
    }
}
