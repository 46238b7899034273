/*
 * Each instance plays one of many unrelated roles, chosen by the integer `kind` and the object
 * held in `target`. Every interface method casts `target` to the type it needs and works on it, so
 * whoever builds an instance must pair the constructor argument with the method they will call.
 * Otherwise the first cast throws ClassCastException. The roles are: byte reading for image
 * headers, grouping schema migrations by version, routing navigation-drawer picks and search text
 * to activities, wiring a dependency component, scheduling session events, checking and launching
 * a billing purchase flow, and pooling entries. Apart from the constructors, only the two menu
 * callbacks read `kind`.
 */
package app.dispatch;

import app.audio.MultiRoleObject;
import app.storage.BillingCall;
import app.storage.StorageHelper;
import app.storage.VarargFunction;

import billing.BillingOutcome;

import callbacks.MessageCallbacksImpl;

import checks.Checks;

import components.AppComponent;

import functions.MappingFunction;

import imageheader.ByteReader;
import imageheader.EndOfStreamException;

import inject.Memoizer;

import insets.InsetsListener;

import messagedisplay.DismissListener;
import messagedisplay.DisplayChecks;

import messaging.DismissType;
import messaging.MessageCallbacks;

import migration.SchemaMigration;

import modelloading.AssetFetcherSource;
import modelloading.AssetLoader;
import modelloading.LimitedCache;
import modelloading.Loader;
import modelloading.LoaderFactory;
import modelloading.LoaderRegistry;

import modules.DocumentFile;
import modules.ModuleBinding;

import pools.PooledEntry;

import providers.LazyProvider;

import sessions.ScheduleCallback;
import sessions.SessionEvent;

import streams.EventEmitter;

import support.EventsListener;
import support.InsetsState;

import text.EditTextHelper;

import tracks.TrackAdapter;

import transformers.EventTransformer;

import transport.EventPriority;
import transport.PayloadEncoding;
import transport.TransportEvent;
import transport.TransportSource;

import transportimpl.TransportSourceImpl;

import util.LibraryLoadCallback;

import viewcommands.ViewCommand;

import wrappers.WrapperFactory;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.J_2;
import androidx.appcompat.view.menu.k_2;
import androidx.appcompat.view.menu.m_2;
import androidx.appcompat.widget.F0_2;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.ProxyBillingActivityV2;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.load.data.e_2;
import com.google.android.gms.internal.ads.S1_2;
import com.google.android.gms.internal.ads.T1_2;
import com.google.android.gms.internal.ads.jb;
import com.google.android.gms.internal.play_billing.p_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigation.f;
import com.google.firebase.inappmessaging.display.d_2;
import com.mitarix.mp3tageditor.AboutUsActivity;
import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.BillingActivity;
import com.mitarix.mp3tageditor.ListTrackActivity;
import com.mitarix.mp3tageditor.MainActivity;
import com.mitarix.mp3tageditor.MainActivityCallback;
import com.mitarix.mp3tageditor.PreferenceActivity;
import com.mitarix.mp3tageditor.SortByTagActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Provider;

import org.json.JSONObject;

public final class MultiActionHandler implements MappingFunction, k_2, InsetsListener, LoaderFactory, AssetFetcherSource, ViewCommand, ActivityResultCallback, S1_2, EventsListener, DismissListener, F0_2, ByteReader {
    /**
     * Fixed at construction. The menu callbacks `d` and `n` give kind 4 its own behaviour, and the
     * int-only constructor uses it to pick the initial `target`.
     */
    public final int kind;
    /**
     * Public and mutable. Each method assumes a different runtime type here, and the (int,
     * boolean) constructor leaves it null.
     */
    public Object target;

    /**
     * Sets kind to 23 and stores a new EditTextHelper wrapping the given EditText as the target.
     */
    public MultiActionHandler(EditText editText) {
        this.kind = 23;
        this.target = new EditTextHelper(editText);
    }

    /**
     * General form: `obj` must match the methods that will be called. For example, an InputStream
     * for the ByteReader methods, a DocumentFile for buildComponent, or a BillingActivity for
     * launchBillingFlow.
     */
    public MultiActionHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * The boolean is not stored; it only separates this signature from the single-int one.
     * `target` stays null, so buildComponent called on such an instance throws
     * IllegalStateException.
     */
    public MultiActionHandler(int kind, boolean marker) {
        this.kind = kind;
    }

    private final void onMenuItemsChanged(m_2 menu) {
    }

    public MultiActionHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 27:
                char[] chars = LibraryLoadCallback.charTable;
                // An empty deque that later receives entries handed back through recycle. It grows
                // as entries are offered.
                this.target = new ArrayDeque(0);
                return;
            case 28:
                // Outer map keyed by migration start version, filled by addMigrations. Start
                // versions keep the order in which they first appear.
                this.target = new LinkedHashMap();
                return;
            default:
                // Every other kind passed to this constructor gets a LimitedCache built with 2 and
                // 500L.
                this.target = new LimitedCache(2, 500L);
                return;
        }
    }

    @Override // functions.MappingFunction
    public Object apply(Object obj) {
        return ((VarargFunction) ((TrackAdapter) this.target).function).apply(new Object[]{obj});
    }

    /**
     * Builds a two-level index: start version, then end version, then migration. For inputs 1→2,
     * 1→3 and 2→3 the result is {1: {2: m12, 3: m13}, 2: {3: m23}}. Inner TreeMaps keep end
     * versions in ascending order. A later migration with the same start and end replaces the
     * earlier one after a warning is logged. The map must be the LinkedHashMap created for kind
     * 28.
     */
    public void addMigrations(SchemaMigration... migrations) {
        Checks.checkParameter("migrations", migrations);
        for (SchemaMigration migration : migrations) {
            int startVersion = migration.startVersion;
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.target;
            Object obj = linkedHashMap.get(Integer.valueOf(startVersion));
            // Creates the inner map lazily, the first time a given start version is seen.
            if (obj == null) {
                obj = new TreeMap();
                linkedHashMap.put(Integer.valueOf(startVersion), obj);
            }
            TreeMap treeMap = (TreeMap) obj;
            int endVersion = migration.endVersion;
            // A duplicate pair is not rejected. The warning names both the old and new migration,
            // and then the put below overwrites the old one.
            if (treeMap.containsKey(Integer.valueOf(endVersion))) {
                Log.w("ROOM", "Overriding migration " + treeMap.get(Integer.valueOf(endVersion)) + " with " + migration);
            }
            treeMap.put(Integer.valueOf(endVersion), migration);
        }
    }

    @Override // imageheader.ByteReader
    public short readUInt8() throws IOException {
        // InputStream.read gives 0..255 or -1 at end of stream. The byte value fits in a short,
        // and -1 becomes EndOfStreamException, so callers never get -1 as data.
        int read = ((InputStream) this.target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new EndOfStreamException();
    }

    @Override // imageheader.ByteReader
    public long skipBytes(long count) throws IOException {
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            InputStream inputStream = (InputStream) this.target;
            // skip may return 0 even before end of stream. In that case a single read() tells a
            // stall, which consumes one byte and continues, from a real end (-1), which stops.
            // Example: count 10 with skip returning 4 then 0, and read returning a byte, leaves
            // remaining at 5. If the stream ends there, the method returns 5.
            long skip = inputStream.skip(remaining);
            if (skip > 0) {
                remaining -= skip;
            } else if (inputStream.read() == -1) {
                break;
            } else {
                remaining--;
            }
        }
        return count - remaining;
    }

    @Override // androidx.appcompat.view.menu.k_2
    public boolean d(m_2 menu, MenuItem menuItem) {
        // Kind 4 declines every item by returning false. For the other kinds, `target` must be a
        // NavigationView.
        switch (this.kind) {
            case 4:
                return false;
            default:
                f listener = ((NavigationView) this.target).A_3;
                // With no listener set, nothing is handled and false is returned. Once a listener
                // exists, every item, known or not, returns true.
                if (listener == null) {
                    return false;
                }
                // The listener is assumed to be a MainActivityCallback; any other listener type
                // throws ClassCastException here.
                MainActivityCallback callback = (MainActivityCallback) listener;
                MainActivity mainActivity = callback.activity;
                switch (menuItem.getItemId()) {
                    // Each known item id logs its own analytics event, calls `c(false)` on the
                    // activity's drawer layout, and then opens the matching screen or runs the
                    // matching action.
                    case 2131362232:
                        BaseActivity.logEvent("NavMenuAboutUs");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.startActivity(new Intent(mainActivity, AboutUsActivity.class));
                        break;
                    case 2131362233:
                        BaseActivity.logEvent("NavMenuAlbum");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.openSortByAlbum();
                        break;
                    case 2131362234:
                        BaseActivity.logEvent("NavMenuArtist");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.openSortByArtist();
                        break;
                    case 2131362235:
                        BaseActivity.logEvent("NavMenuFolder");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.openSortByFolder();
                        break;
                    case 2131362236:
                        // Unlike most branches, this one calls `c(false)` first, then clears
                        // thumbnails, and only logs afterwards.
                        mainActivity.drawerLayout.c(false);
                        MainActivity.clearThumbnailsSafely(mainActivity, 1);
                        BaseActivity.logEvent("NavMenuRescanMusic");
                        break;
                    case 2131362237:
                        mainActivity.drawerLayout.c(false);
                        // Starts the track list through the activity's `context` field rather than
                        // the activity itself. It passes an empty FILTER and LAYOUT_TYPE 4, and
                        // logs two separate event names.
                        Intent intent = new Intent(mainActivity.context, ListTrackActivity.class);
                        intent.putExtra("FILTER", "");
                        intent.putExtra("LAYOUT_TYPE", 4);
                        mainActivity.context.startActivity(intent);
                        BaseActivity.logEvent("MainActivityMissingTags");
                        BaseActivity.logEvent("NavMenuMissingTags");
                        break;
                    case 2131362238:
                        BaseActivity.logEvent("NavMenuPlayer");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.openPlayer();
                        break;
                    case 2131362239:
                        BaseActivity.logEvent("NavMenuPrefrerence");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.startActivity(new Intent(mainActivity, PreferenceActivity.class));
                        break;
                    case 2131362240:
                        BaseActivity.logEvent("NavMenuPURCHASE");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.startActivity(new Intent(mainActivity, BillingActivity.class));
                        break;
                    case 2131362241:
                        BaseActivity.logEvent("NavMenuRateUs");
                        mainActivity.drawerLayout.c(false);
                        mainActivity.openMarketPage();
                        break;
                    case 2131362242:
                        BaseActivity.logEvent("NavMenuSongsRefreshAll");
                        mainActivity.drawerLayout.c(false);
                        MainActivity.showAllTracks();
                        break;
                    default:
                        // Ids not listed above only flip their checked state and still report the
                        // item as handled.
                        menuItem.setChecked(!menuItem.isChecked());
                        break;
                }
                return true;
        }
    }

    @Override // viewcommands.ViewCommand
    public boolean perform(View view) {
        // The getClass call throws NullPointerException on a null target before any drawer call is
        // made.
        DrawerLayout drawerLayout = (DrawerLayout) this.target;
        drawerLayout.getClass();
        // Returns false without acting when `DrawerLayout.m(view)` is false or `h(view)` returns
        // 2. Otherwise it calls `b(view, true)` and reports success.
        if (!DrawerLayout.m(view) || drawerLayout.h(view) == 2) {
            return false;
        }
        drawerLayout.b(view, true);
        return true;
    }

    @Override // messagedisplay.DismissListener
    public void onDismiss() {
        com.google.firebase.inappmessaging.display.b_2 displayListener = (com.google.firebase.inappmessaging.display.b_2) this.target;
        d_2 display = displayListener.y;
        if (display.A != null) {
            // `B` must be a MessageCallbacksImpl, or the cast inside the branch throws.
            MessageCallbacks callbacks = display.B;
            if (callbacks != null) {
                ((MessageCallbacksImpl) callbacks).messageDismissed(DismissType.AUTO);
            }
        }
        d_2 currentDisplay = displayListener.y;
        currentDisplay.getClass();
        // Runs DisplayChecks.verify before calling `c` with the listener's `w`. Clearing `A` and
        // `B` afterwards means a second dismiss finds `A` null and reports nothing.
        DisplayChecks.verify();
        currentDisplay.c(displayListener.w);
        currentDisplay.A = null;
        currentDisplay.B = null;
    }

    @Override // modelloading.LoaderFactory
    public Loader build(LoaderRegistry registry) {
        return new AssetLoader((AssetManager) this.target, 0, this);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        proxyBillingActivityV2.getClass();
        Intent intent = activityResult.s;
        int responseCode = p_2.b(intent, "ProxyBillingActivityV2").b;
        ResultReceiver resultReceiver = proxyBillingActivityV2.M;
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
        }
        int resultCode = activityResult.r;
        // -1 is Activity.RESULT_OK. Any other result code, or a non-zero response code, sends a
        // message naming both codes to `p_2.e`.
        if (resultCode != -1 || responseCode != 0) {
            p_2.e("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
        }
        // The proxy activity finishes in every case, including when no receiver is attached.
        proxyBillingActivityV2.finish();
    }

    @Override // imageheader.ByteReader
    public int readUInt16() throws IOException {
        // Big-endian: the first byte read is the high byte. Java evaluates the left operand first,
        // so the order is fixed. Bytes 0x01 then 0x2C give 256 + 44 = 300. End of stream on either
        // byte throws.
        return (readUInt8() << 8) | readUInt8();
    }

    @Override // support.EventsListener
    public void onEvent(int type, Bundle bundle) {
        if (type == 2) {
            String string = bundle.getString("events");
            ((EventEmitter) this.target).onNext(string);
        }
    }

    @Override // imageheader.ByteReader
    public int readBytes(int count, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        while (total < count) {
            InputStream inputStream = (InputStream) this.target;
            read = inputStream.read(buffer, total, count - total);
            if (read == -1) {
                break;
            }
            total += read;
        }
        // Throws only when nothing at all was read and the stream reported its end. A count of 0
        // never enters the loop, leaves `read` at 0, and returns 0 without throwing.
        if (total == 0 && read == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    @Override // modelloading.AssetFetcherSource
    public e_2 buildFetcher(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.k_2(assetManager, path, 1);
    }

    @Override // com.google.android.gms.internal.ads.S1_2
    public void m(T1_2 update) {
        ((jb) this.target).d(update);
    }

    @Override // androidx.appcompat.view.menu.k_2
    public void n(m_2 menu) {
        // Only kind 4 acts here; other kinds ignore the call. For kind 4, `target` must be a J_2.
        switch (this.kind) {
            case 4:
                J_2 actionBar = (J_2) this.target;
                // When `actionBar.c.a.p()` is false, the window callback is first asked to prepare
                // panel 0. Only if it agrees is `onMenuOpened` sent with id 108. When `p()` is
                // true, `onPanelClosed` is sent with the same id instead.
                if (!actionBar.c.a.p()) {
                    androidx.appcompat.app.x_2 windowCallback = actionBar.d;
                    if (windowCallback.onPreparePanel(0, null, menu)) {
                        windowCallback.onMenuOpened(108, menu);
                        return;
                    }
                    return;
                }
                actionBar.d.onPanelClosed(108, menu);
                return;
            default:
                return;
        }
    }

    @Override // androidx.appcompat.widget.F0_2
    public void o(String text) {
        SortByTagActivity.query = text;
        SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
        sortByTagActivity.adapter.filter(text);
        sortByTagActivity.adapter.a.b();
        // Reads the static value just assigned, so clearing the search box hides the soft
        // keyboard.
        if (SortByTagActivity.query.isEmpty()) {
            ((InputMethodManager) sortByTagActivity.getSystemService("input_method")).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
        }
    }

    public AppComponent buildComponent() {
        // `target` must be a non-null DocumentFile; otherwise an IllegalStateException names the
        // missing class.
        DocumentFile documentFile = (DocumentFile) this.target;
        if (documentFile == null) {
            throw new IllegalStateException(DocumentFile.class.getCanonicalName() + " must be set");
        }
        AppComponent component = new AppComponent();
        // Order matters: the primary and secondary providers and the direct binding must be stored
        // on the component before the wrapper factories read them back from it. All four factories
        // share these same three dependencies.
        component.primaryProvider = Memoizer.memoize(new ModuleBinding(documentFile, 0));
        Provider secondaryProvider = Memoizer.memoize(new ModuleBinding(documentFile, 2));
        component.secondaryProvider = secondaryProvider;
        // The binding with variant 1 is stored as is, not passed through Memoizer.memoize like the
        // providers with variants 0 and 2.
        ModuleBinding directBinding = new ModuleBinding(documentFile, 1);
        component.directBinding = directBinding;
        Provider primaryProvider = (Provider) component.primaryProvider;
        // The four wrapper factories differ only in their last argument, 2, 3, 0 and 1. Each is
        // passed through Memoizer.memoize.
        component.wrapperKind2 = Memoizer.memoize(new WrapperFactory(primaryProvider, secondaryProvider, directBinding, 2));
        component.wrapperKind3 = Memoizer.memoize(new WrapperFactory((Provider) component.primaryProvider, (Provider) component.secondaryProvider, (ModuleBinding) component.directBinding, 3));
        component.wrapperKind0 = Memoizer.memoize(new WrapperFactory((Provider) component.primaryProvider, (Provider) component.secondaryProvider, (ModuleBinding) component.directBinding, 0));
        component.wrapperKind1 = Memoizer.memoize(new WrapperFactory((Provider) component.primaryProvider, (Provider) component.secondaryProvider, (ModuleBinding) component.directBinding, 1));
        return component;
    }

    @Override // androidx.appcompat.widget.F0_2
    public void q(String text) {
        BaseActivity.logEvent("SortSearchIconTextSubmit");
        SortByTagActivity.query = text;
        SortByTagActivity sortByTagActivity = (SortByTagActivity) this.target;
        sortByTagActivity.adapter.filter(text);
        if (sortByTagActivity.searchView != null) {
            ((InputMethodManager) sortByTagActivity.getSystemService("input_method")).hideSoftInputFromWindow(sortByTagActivity.searchView.getWindowToken(), 0);
        }
    }

    @Override // insets.InsetsListener
    public InsetsState onApplyInsets(View view, InsetsState insets) {
        com.google.android.material.bottomsheet.e_2 dialog = (com.google.android.material.bottomsheet.e_2) this.target;
        com.google.android.material.bottomsheet.d_2 previousCallback = dialog.D;
        if (previousCallback != null) {
            dialog.w.n0.remove(previousCallback);
        }
        com.google.android.material.bottomsheet.d_2 newCallback = new com.google.android.material.bottomsheet.d_2(dialog.z, insets);
        dialog.D = newCallback;
        newCallback.e(dialog.getWindow());
        BottomSheetBehavior bottomSheetBehavior = dialog.w;
        com.google.android.material.bottomsheet.d_2 currentCallback = dialog.D;
        ArrayList callbacks = bottomSheetBehavior.n0;
        // The contains check keeps the current callback from being added twice. The insets are
        // returned unchanged.
        if (!callbacks.contains(currentCallback)) {
            callbacks.add(currentCallback);
        }
        return insets;
    }

    public void sendSessionEvent(SessionEvent event) {
        ((TransportSourceImpl) (TransportSource) ((LazyProvider) this.target).get()).getTransport("FIREBASE_APPQUALITY_SESSION", new PayloadEncoding("json"), new EventTransformer(this, 19)).schedule(new TransportEvent(event, EventPriority.DEFAULT), new ScheduleCallback(11));
    }

    public void launchBillingFlow(BillingOutcome outcome, ArrayList skuList) {
        // A non-zero outcome code shows a toast with the outcome's message and stops. A null or
        // empty list does nothing, and only the first SkuDetails is ever purchased. Each failure
        // after that passes a code from `f.a` to `h`, and most also pass the outcome to `e`.
        if (outcome.code != 0) {
            Toast.makeText(((BillingActivity) this.target).getApplicationContext(), " Error " + outcome.message, 0).show();
            return;
        }
        if (skuList != null && skuList.size() > 0) {
            SkuDetails skuDetails = (SkuDetails) skuList.get(0);
            ArrayList detailsList = new ArrayList();
            detailsList.add(skuDetails);
            boolean isEmpty = detailsList.isEmpty();
            if (isEmpty) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            if (isEmpty) {
                throw null;
            }
            if (detailsList.contains(null)) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
            // All items must share one type unless the first or the compared item is
            // "play_pass_subs". The same exemption applies to the package-name check below. The
            // index starts at 0, so the first item is also compared with itself.
            if (detailsList.size() > 1) {
                SkuDetails firstDetails = (SkuDetails) detailsList.get(0);
                String firstType = firstDetails.a();
                int size = detailsList.size();
                int i = 0;
                while (i < size) {
                    SkuDetails otherDetails = (SkuDetails) detailsList.get(i);
                    if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs") && !firstType.equals(otherDetails.a())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                    i++;
                }
                String packageName = firstDetails.b.optString("packageName");
                int size2 = detailsList.size();
                int i2 = 0;
                while (i2 < size2) {
                    SkuDetails otherDetails = (SkuDetails) detailsList.get(i2);
                    if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs") && !packageName.equals(otherDetails.b.optString("packageName"))) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                    i2++;
                }
            }
            MultiRoleObject flowParams = new MultiRoleObject(4, (byte) 0);
            // The flag is true only when the selected item has a non-empty "packageName". For
            // example, an empty package name gives false, and then the extra-params check below
            // never stops the flow.
            flowParams.flag = (isEmpty || ((SkuDetails) detailsList.get(0)).b.optString("packageName").isEmpty()) ? false : true;
            if (!TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)) {
                if (!TextUtils.isEmpty(null)) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
            }
            flowParams.target = new StorageHelper(29);
            flowParams.delegate = new ArrayList(detailsList);
            com.google.android.gms.internal.play_billing.c_2 billingDefaults = com.google.android.gms.internal.play_billing.e_2.s;
            flowParams.extra = com.google.android.gms.internal.play_billing.h.v;
            BillingActivity billingActivity = (BillingActivity) this.target;
            com.android.billingclient.api.a_2 billingClient = billingActivity.billingClient;
            Activity activity = billingActivity.activity;
            // A missing `d`, or a `d` whose `s` is null, reports code 12 and returns without
            // calling `e`.
            if (billingClient.d == null || ((BillingActivity) billingClient.d.s) == null) {
                billingClient.h(com.android.billingclient.api.f.a(12, 2, com.android.billingclient.api.h.q));
                return;
            }
            // A client for which `b()` returns false reports code 2 and the outcome `h.j`.
            if (!billingClient.b()) {
                BillingOutcome notReady = com.android.billingclient.api.h.j;
                billingClient.h(com.android.billingclient.api.f.a(2, 2, notReady));
                billingClient.e(notReady);
                return;
            }
            ArrayList purchaseList = new ArrayList();
            purchaseList.addAll((ArrayList) flowParams.delegate);
            com.google.android.gms.internal.play_billing.h productList = (com.google.android.gms.internal.play_billing.h) flowParams.extra;
            Iterator iterator = purchaseList.iterator();
            // The purchase list is a copy of `flowParams.delegate`, so its first element is the
            // SkuDetails chosen above.
            SkuDetails selectedDetails = (SkuDetails) (iterator.hasNext() ? iterator.next() : null);
            Iterator productIterator = productList.iterator();
            if ((productIterator.hasNext() ? productIterator.next() : null) != null) {
                throw new ClassCastException();
            }
            selectedDetails.getClass();
            String productId = selectedDetails.b.optString("productId");
            String skuType = selectedDetails.a();
            // "subs" items need client support flag `i`; without it, code 9 is reported.
            if (skuType.equals("subs") && !billingClient.i) {
                p_2.e("BillingClient", "Current client doesn't support subscriptions.");
                BillingOutcome unsupportedSubscriptions = com.android.billingclient.api.h.l;
                billingClient.h(com.android.billingclient.api.f.a(9, 2, unsupportedSubscriptions));
                billingClient.e(unsupportedSubscriptions);
                return;
            }
            StorageHelper storageHelper = (StorageHelper) flowParams.target;
            storageHelper.getClass();
            // The checks are ordered: extra params need `k` (code 18), multi-item purchases need
            // `p` (code 19), and a non-empty product list needs `q` (code 20). The first failing
            // check returns.
            if (flowParams.flag && !billingClient.k) {
                p_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                BillingOutcome unsupportedExtraParams = com.android.billingclient.api.h.f;
                billingClient.h(com.android.billingclient.api.f.a(18, 2, unsupportedExtraParams));
                billingClient.e(unsupportedExtraParams);
                return;
            }
            if (purchaseList.size() > 1 && !billingClient.p) {
                p_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                BillingOutcome unsupportedMultiItem = com.android.billingclient.api.h.m;
                billingClient.h(com.android.billingclient.api.f.a(19, 2, unsupportedMultiItem));
                billingClient.e(unsupportedMultiItem);
                return;
            }
            if (!productList.isEmpty() && !billingClient.q) {
                p_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                BillingOutcome unsupportedProductDetails = com.android.billingclient.api.h.o;
                billingClient.h(com.android.billingclient.api.f.a(20, 2, unsupportedProductDetails));
                billingClient.e(unsupportedProductDetails);
                return;
            }
            Future future;
            int failureCode;
            // With `k` set, the full request bundle is built. Otherwise the older BillingCall path
            // at the else branch sends only the product id and type.
            if (billingClient.k) {
                boolean pendingPurchases = billingClient.l;
                billingClient.t.getClass();
                billingClient.t.getClass();
                boolean alternativeBilling = billingClient.u;
                String libraryVersion = billingClient.b;
                // The library version field always goes into the bundle. The two flags are added
                // only when true, so an absent key means false.
                Bundle bundle = new Bundle();
                bundle.putString("playBillingLibraryVersion", libraryVersion);
                ((StorageHelper) flowParams.target).getClass();
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("obfuscatedProfileId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                }
                ((StorageHelper) flowParams.target).getClass();
                if (!TextUtils.isEmpty(null)) {
                    ((StorageHelper) flowParams.target).getClass();
                    bundle.putString("oldSkuPurchaseToken", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("oldSkuPurchaseId", null);
                }
                ((StorageHelper) flowParams.target).getClass();
                if (!TextUtils.isEmpty(null)) {
                    ((StorageHelper) flowParams.target).getClass();
                    bundle.putString("originalExternalTransactionId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("paymentsPurchaseParams", null);
                }
                if (pendingPurchases) {
                    bundle.putBoolean("enablePendingPurchases", true);
                }
                if (alternativeBilling) {
                    bundle.putBoolean("enableAlternativeBilling", true);
                }
                // Each list gets one entry per item, including empty strings, so positions line up
                // across lists. The exception is `detailsTokens`, which holds only non-empty
                // tokens. A list is attached only if at least one entry is non-empty. Example: two
                // items where only the second has offer_id "x" gives SKU_OFFER_ID_LIST = ["",
                // "x"].
                if (!purchaseList.isEmpty()) {
                    ArrayList<String> detailsTokens = new ArrayList<>();
                    ArrayList<String> offerIdTokens = new ArrayList<>();
                    ArrayList<String> offerIds = new ArrayList<>();
                    ArrayList<Integer> offerTypes = new ArrayList<>();
                    ArrayList<String> serializedDocids = new ArrayList<>();
                    boolean hasOfferIdToken = false;
                    boolean hasOfferId = false;
                    int hasOfferType = 0;
                    boolean hasSerializedDocid = false;
                    for (Object item : purchaseList) {
                        SkuDetails details = (SkuDetails) item;
                        JSONObject json = details.b;
                        if (!json.optString("skuDetailsToken").isEmpty()) {
                            detailsTokens.add(details.b.optString("skuDetailsToken"));
                        }
                        JSONObject offerJson = details.b;
                        String offerIdToken = offerJson.optString("offerIdToken");
                        // "offerIdToken" takes priority; the "offer_id_token" key is read only
                        // when the first is empty or missing.
                        if (offerIdToken.isEmpty()) {
                            offerIdToken = offerJson.optString("offer_id_token");
                        }
                        String offerId = details.b.optString("offer_id");
                        int offerType = details.b.optInt("offer_type");
                        String serializedDocid = details.b.optString("serializedDocid");
                        offerIdTokens.add(offerIdToken);
                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                        offerIds.add(offerId);
                        hasOfferId |= !TextUtils.isEmpty(offerId);
                        offerTypes.add(Integer.valueOf(offerType));
                        hasOfferType |= offerType != 0 ? 1 : 0;
                        hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                        serializedDocids.add(serializedDocid);
                    }
                    if (!detailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                    }
                    if (hasOfferIdToken) {
                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                    }
                    if (hasOfferId) {
                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                    }
                    if (hasOfferType != 0) {
                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                    }
                    if (hasSerializedDocid) {
                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                    }
                    // The first item travels as the separate product id argument, so only items
                    // from index 1 onward go into "additionalSkus". Their types are kept in
                    // matching order.
                    if (purchaseList.size() > 1) {
                        ArrayList<String> additionalSkus = new ArrayList<>(purchaseList.size() - 1);
                        ArrayList<String> additionalSkuTypes = new ArrayList<>(purchaseList.size() - 1);
                        for (int i3 = 1; i3 < purchaseList.size(); i3++) {
                            additionalSkus.add(((SkuDetails) purchaseList.get(i3)).b.optString("productId"));
                            additionalSkuTypes.add(((SkuDetails) purchaseList.get(i3)).a());
                        }
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                } else {
                    ArrayList<String> additionalSkus = new ArrayList<>(productList.u - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.u - 1);
                    ArrayList<String> detailsTokens = new ArrayList<>();
                    ArrayList<String> offerIdTokens = new ArrayList<>();
                    ArrayList<String> serializedDocids = new ArrayList<>();
                    if (productList.u > 0) {
                        productList.get(0);
                        throw new ClassCastException();
                    }
                    // In this branch the offer-token list is always added, even when empty, so the
                    // support check below applies.
                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                    if (!detailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                    }
                    if (!serializedDocids.isEmpty()) {
                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                    }
                    if (!additionalSkus.isEmpty()) {
                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                    }
                }
                // Any bundle carrying "SKU_OFFER_ID_TOKEN_LIST" needs support flag `n`; without
                // it, code 21 is reported.
                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.n) {
                    BillingOutcome unsupportedOfferTokens = com.android.billingclient.api.h.n;
                    billingClient.h(com.android.billingclient.api.f.a(21, 2, unsupportedOfferTokens));
                    billingClient.e(unsupportedOfferTokens);
                    return;
                }
                int hasPackageName;
                // Whether a package name was written decides whether API version 15 can be chosen
                // below.
                if (!TextUtils.isEmpty(selectedDetails.b.optString("packageName"))) {
                    bundle.putString("skuPackageName", selectedDetails.b.optString("packageName"));
                    hasPackageName = 1;
                } else {
                    hasPackageName = 0;
                }
                if (!TextUtils.isEmpty(null)) {
                    bundle.putString("accountName", null);
                }
                // A null activity intent only sends a message to `p_2.e`; the flow continues. A
                // proxy package that is not installed is recorded as "package not found" instead
                // of aborting.
                Intent activityIntent = activity.getIntent();
                if (activityIntent == null) {
                    p_2.e("BillingClient", "Activity's intent is null.");
                } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                    bundle.putString("proxyPackage", proxyPackage);
                    try {
                        bundle.putString("proxyPackageVersion", billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        bundle.putString("proxyPackageVersion", "package not found");
                    }
                }
                // Picks the first matching version: 17 when `q` is set and products exist, 15 when
                // `o` is set and a package name was written, 9 when `l` is set, else 6. Example:
                // `q` false, `o` true, no package name, `l` true gives 9.
                int apiVersion = billingClient.q && !productList.isEmpty() ? 17 : billingClient.o && hasPackageName != 0 ? 15 : billingClient.l ? 9 : 6;
                // Both branches submit with a 5000 ms limit. The failure code, 78 here and 80 for
                // the older call, is used later only when no result bundle comes back.
                future = billingClient.g(new com.android.billingclient.api.c_2(billingClient, apiVersion, productId, skuType, flowParams, bundle), 5000L, null, billingClient.c);
                failureCode = 78;
            } else {
                future = billingClient.g(new BillingCall(billingClient, productId, skuType, 4), 5000L, null, billingClient.c);
                failureCode = 80;
            }
            try {
                // A null future reports code 25 without waiting.
                if (future == null) {
                    BillingOutcome noFuture = com.android.billingclient.api.h.j;
                    billingClient.h(com.android.billingclient.api.f.a(25, 2, noFuture));
                    billingClient.e(noFuture);
                    return;
                }
                // Blocks the calling thread for up to 5000 ms waiting for the call's result
                // bundle.
                Bundle result = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = p_2.a(result, "BillingClient");
                String debugMessage = p_2.c(result, "BillingClient");
                if (responseCode != 0) {
                    p_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    BillingOutcome failure = com.android.billingclient.api.h.a(debugMessage, responseCode);
                    // A non-zero response reports code 23 when a bundle came back, and the
                    // branch's failure code otherwise.
                    billingClient.h(com.android.billingclient.api.f.a(result != null ? 23 : failureCode, 2, failure));
                    billingClient.e(failure);
                    return;
                }
                // On success, the returned PendingIntent is wrapped for ProxyBillingActivity and
                // started from the BillingActivity's `activity` field.
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra("BUY_INTENT", (PendingIntent) result.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
            } catch (TimeoutException | CancellationException e) {
                p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                BillingOutcome timeout = com.android.billingclient.api.h.k;
                billingClient.h(com.android.billingclient.api.f.a(4, 2, timeout));
                billingClient.e(timeout);
                return;
            } catch (Exception e) {
                p_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                BillingOutcome error = com.android.billingclient.api.h.j;
                billingClient.h(com.android.billingclient.api.f.a(5, 2, error));
                billingClient.e(error);
                return;
            }
            BillingOutcome ok = com.android.billingclient.api.h.a;
        }
    }

    /**
     * Synchronized because ArrayDeque is not thread-safe and entries may be returned from several
     * threads. `source` and `payload` are nulled so pooled entries hold no references. `target`
     * must be the deque created for kind 27, and a null entry throws NullPointerException.
     */
    public synchronized void recycle(PooledEntry entry) {
        entry.source = null;
        entry.payload = null;
        ((ArrayDeque) this.target).offer(entry);
    }
}
