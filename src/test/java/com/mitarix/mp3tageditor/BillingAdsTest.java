/*
 * Tests purchase, ads, analytics and the trial limit through BillingActivity, MainActivity and the
 * statics in BaseActivity. Outcomes are read from three places: the default shared preferences,
 * the isPremium, adsEnabled and purchaseFields statics, and log text counted by logged. setUp puts
 * those statics back to the unpaid state, because a purchase test leaves them changed for later
 * tests.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Purchase, ads, analytics and the trial limit. */
@RunWith(RobolectricTestRunner.class)
public class BillingAdsTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        // The unpaid state a fresh install starts in (these statics outlive one test).
        BaseActivity.isPremium = false;
        BaseActivity.adsEnabled = true;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs all work queued on the main looper, such as billing and ad callbacks, before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every log message that contains the text, so an event that repeats shows as a count
     * above one.
     */
    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void buyingEndsUnpaidWithNothingRegistered() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        billing.findViewById(R.id.BuyButton).performClick();
        idle();
        // Opening the screen and the Buy tap each ran a flow that the stand-in cancelled.
        assertEquals(2, logged("BillingUserCanceledPurchase"));
        // A cancelled flow stores no registration, leaves the flags unpaid and starts no other
        // screen.
        assertFalse(prefs().getBoolean("pref_Registered", false));
        assertFalse(BaseActivity.isPremium);
        assertTrue(BaseActivity.adsEnabled);
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(billing.isFinishing());
    }

    @Test
    public void aDeliveredPurchaseRegistersLiftsTheLimitsAndHidesPurchase() throws Exception {
        // Queues a purchase, in purchase state 1 and not yet acknowledged, for the next flow,
        // which is the one opening the billing screen runs.
        BillingClient.deliverPurchaseOnNextFlow(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":"
                + "\"com.mitarix.mp3tageditor\",\"productId\":\"audiotagger_buypro\",\"purchaseToken\":\"tok\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "sig"));
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        assertTrue(prefs().getBoolean("pref_Registered", false));
        assertTrue(BaseActivity.isPremium);
        assertFalse(BaseActivity.adsEnabled);
        assertTrue(billing.isFinishing());
        // purchaseFields holds name and value pairs in this order, filled from the purchase JSON.
        assertArrayEquals(new String[] {"PackageName", "com.mitarix.mp3tageditor", "OrderId", "GPA.1",
                "SKU", "audiotagger_buypro", "Token", "tok"}, BaseActivity.purchaseFields);
        // The acknowledgement is logged exactly once, with 0 after it.
        assertEquals(1, logged("BillingPurchaseAcknowledged 0"));

        // At 30 an unpaid user would be blocked, but after the purchase the limit check returns
        // false.
        prefs().edit().putInt("pref_count", 30).commit();
        assertFalse(billing.checkTrialLimit("limit"));
        // The intent the billing screen started carries PROGRAM_PURCHASED. Building MainActivity
        // from it shows the paid state.
        Intent restart = shadowOf(billing).getNextStartedActivity();
        assertEquals("PURCHASE_OK", restart.getStringExtra("PROGRAM_PURCHASED"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The purchase entry is hidden from the navigation menu.
        assertFalse(nav.getMenu().findItem(R.id.nav_purchase).isVisible());
    }

    @Test
    public void bannerAndInterstitialFollowTheFlags() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View adView = main.findViewById(R.id.adView);
        // With adsEnabled set true in setUp, the banner is shown.
        main.loadBannerAd();
        assertEquals(View.VISIBLE, adView.getVisibility());
        // A draw under 25 asks for an interstitial; the load callback stores it where it is shown from.
        main.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 10;
            }
        };
        main.showInterstitialAd();
        // The idle runs the load callback that stores the ad in mAd.
        idle();
        assertNotNull(main.mAd);

        BaseActivity.disableAds();
        main.loadBannerAd();
        assertEquals(View.GONE, adView.getVisibility());
        // mAd is cleared so the next check sees only a new load, and with ads disabled none may
        // happen.
        main.mAd = null;
        main.showInterstitialAd();
        idle();
        assertNull(main.mAd);
    }

    @Test
    public void logEventWorksFromLaunch() {
        // MitarixApp.onCreate ran at launch; the first event of any screen reaches analytics.
        BaseActivity.logEvent("FirstScreenShown");
        assertEquals(1, logged("logEvent FirstScreenShown"));
    }

    @Test
    public void limitsBlockAtThirtyWithoutAPurchase() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs().edit().putInt("pref_count", 29).commit();
        // A count of 29 is under the limit.
        assertFalse(main.checkTrialLimit("limit"));
        // trackLaunchCount adds one, so 29 becomes 30, and the same check now blocks and shows the
        // dialog read below.
        main.trackLaunchCount();
        assertEquals(30, prefs().getInt("pref_count", 0));
        assertTrue(main.checkTrialLimit("limit"));
        // The button that opens the purchase screen names it; the other only closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_activity_remove_ads), ((TextView) dialog.findViewById(R.id.buttonOk)).getText().toString());
        assertEquals(main.getString(R.string.str_got_it), ((TextView) dialog.findViewById(R.id.buttonCancel)).getText().toString());
    }
}
