package app.dispatch;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.BillingActivity;
import com.mitarix.mp3tageditor.SortByTagActivity;

import java.util.List;

/**
 * A single handler object serves many unrelated callbacks; `kind` and the constructor used decide
 * what `target` holds, and every method casts `target` to the type it expects. Calling a method
 * that does not match how the instance was built fails with a ClassCastException, or a
 * NullPointerException when `target` is still null.
 */
public final class MultiActionHandler implements SkuDetailsResponseListener, SearchView.OnQueryTextListener {
    public final int kind;
    public Object target;

    public MultiActionHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // SearchView.OnQueryTextListener
    public boolean onQueryTextChange(String text) {
        SortByTagActivity.query = text;
        SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
        sortByTagActivity.sortAdapter.search(text);
        sortByTagActivity.sortAdapter.notifyDataSetChanged();
        if (SortByTagActivity.query.isEmpty()) {
            ((InputMethodManager) sortByTagActivity.getSystemService("input_method")).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
        }
        return true;
    }

    @Override // SearchView.OnQueryTextListener
    public boolean onQueryTextSubmit(String text) {
        BaseActivity.logEvent("SortSearchIconTextSubmit");
        SortByTagActivity.query = text;
        SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
        sortByTagActivity.sortAdapter.search(text);
        if (sortByTagActivity.searchView != null) {
            ((InputMethodManager) sortByTagActivity.getSystemService("input_method")).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * A non-zero outcome code shows a toast and returns. Otherwise only the first entry of skuList
     * is used, and a null or empty list does nothing.
     */
    @Override // SkuDetailsResponseListener, kind 21
    public void onSkuDetailsResponse(BillingResult outcome, List<SkuDetails> skuList) {
        if (outcome.getResponseCode() != 0) {
            Toast.makeText(((BillingActivity) this.target).getApplicationContext(), " Error " + outcome.getDebugMessage(), 0).show();
            return;
        }
        if (skuList != null && skuList.size() > 0) {
            SkuDetails skuDetails = (SkuDetails) skuList.get(0);
            BillingActivity billingActivity = (BillingActivity) this.target;
            BillingClient billingClient = billingActivity.billingClient;
            Activity activity = billingActivity.activity;
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }
    }
}
