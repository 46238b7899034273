/*
 * Each constructor fills a kind tag and the four generic fields for one job. The jobs include a
 * disk-cache editor (2), a preference string cached after its first read (1), and an observer that
 * subscribes a fallback source when the first completes empty (3). They also include a report
 * sender chained on a pending task (7), a spatializer helper (9), a named key-value list printer
 * (11), and counters whose on/off transitions are polled (12). Each method reads the fields with
 * the meaning its own role gave them. Only kind 11 has its own toString, and the static sessionId
 * is read by every report sender.
 */
package app.audio;

import app.storage.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cache.CacheEntry;
import cache.DiskCache;

import callbacks.Callback;

import com.google.android.gms.internal.ads.G1_2;
import com.google.android.gms.internal.ads.J1_2;
import com.google.android.gms.internal.ads.Ly;
import com.google.android.gms.internal.ads.Oa;
import com.google.android.gms.internal.ads.T1_2;
import com.google.android.gms.internal.ads.To;
import com.google.android.gms.internal.ads.X1_2;
import com.google.android.gms.internal.ads.bl;
import com.google.android.gms.internal.ads.ij;
import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.o2_2;
import com.google.android.gms.internal.ads.tB;
import com.google.android.gms.internal.ads.yB;
import com.google.android.gms.internal.ads.zz;
import com.google.android.gms.internal.measurement.O1_2;

import disposables.Disposable;
import disposables.DisposableSlot;

import metadata.MetadataStore;

import reactive.Observer;

import sources.Source;

import store.SortOrderStore;

import strings.Entry;

import tasks.Task;
import tasks.TaskSource;

import values.StringEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One class serves several unrelated roles, chosen by kind. The fields target, extra, delegate and
 * flag mean something different for each constructor. A method only works on an instance built by
 * its matching constructor; on any other, its casts throw ClassCastException.
 */
public final class MultiRoleObject implements Observer {
    /**
     * Every report built in sendReport reads this value at send time. It is volatile so a write on
     * one thread is seen by reports sent from another.
     */
    public static volatile int sessionId = 1;
    // Selects which role this instance plays; each constructor sets its own value
    public final int kind;
    /**
     * Per-role main object: preference key (1), cache entry (2), downstream observer (3), context
     * (7), spatializer (9), list name (11), counts array (12).
     */
    public Object target;
    /**
     * Per-role second slot: cached string (1), written flags or null (2), fallback source (3),
     * executor (7), handler once registered (9), head sentinel (11), previous on/off states (12).
     */
    public Object extra;
    /**
     * Per-role third slot: preference store (1), owning disk cache and its lock (2), disposable
     * slot (3), pending task (7), registered listener object (9), list tail (11), reusable result
     * buffer (12).
     */
    public Object delegate;
    /**
     * Per-role switch: value already read (1), no item seen yet (3), reports enabled (7), device
     * spatializes (9), omit null values (11), pending changes (12).
     */
    public boolean flag;

    /**
     * Kind 2 only: delegate must be the DiskCache that owns this editor.
     */
    public void commit() throws IOException {
        DiskCache.completeEdit((DiskCache) this.delegate, this, false);
    }

    /**
     * Kind 3: each new upstream replaces the previous one in the slot, so after the switch to the
     * fallback source the slot holds the fallback's disposable.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
        ((DisposableSlot) this.delegate).replace(disposable);
    }

    /**
     * Stored as decimal text in a StringEntry, so toString always prints it; putLong("n", 5)
     * prints n=5.
     */
    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Appends to a singly linked list. delegate always points at the tail, so each put is constant
     * time, while extra keeps the head sentinel for toString.
     */
    public void putObject(String key, Object value) {
        // A plain Entry: when omitNullValues is set, a null value here is left out of toString.
        Entry next = new Entry();
        ((Entry) this.delegate).next = next;
        this.delegate = next;
        next.value = value;
        next.key = key;
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /**
     * A StringEntry is always printed by toString, even when null values are omitted. putLong and
     * putBoolean route through here, so they never store null.
     */
    public void putString(String key, String value) {
        Entry next = new StringEntry();
        ((Entry) this.delegate).next = next;
        this.delegate = next;
        next.value = value;
        next.key = key;
    }

    /**
     * Only the editor currently registered on the entry may get the file; any other caller gets
     * IllegalStateException. The directory is created under the cache lock so it exists before the
     * caller writes.
     */
    public File getFile() {
        File file;
        synchronized ((DiskCache) this.delegate) {
            CacheEntry entry = (CacheEntry) this.target;
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            } else if (entry.readable) {
                // A readable entry is returned without marking anything, so extra, which is null
                // for such entries, is never touched.
                file = entry.files[0];
            } else {
                ((boolean[]) this.extra)[0] = true;
                file = entry.files[0];
            }
            ((DiskCache) this.delegate).directory.mkdirs();
        }
        return file;
    }

    // Returns per slot 1 when it became non-zero, 2 when it became zero, 0 when unchanged; null if nothing changed
    public int[] takeChangedStates() {
        synchronized (this) {
            // flag marks pending changes; when it is clear the call returns null without scanning.
            if (this.flag) {
                long[] counts = (long[]) this.target;
                int i = 0;
                int i2 = 0;
                while (i < counts.length) {
                    boolean definitelyInto;
                    // Any positive count means on; zero or a negative count means off.
                    if (counts[i] > 0) {
                        definitelyInto = true;
                    } else {
                        definitelyInto = false;
                    }
                    // Example: counts [3, 0] against previous states [false, true] gives [1, 2].
                    // The new states are stored, so a second call with no new change returns null.
                    if (definitelyInto != ((boolean[]) this.extra)[i]) {
                        int state = 2;
                        if (definitelyInto) {
                            state = 1;
                        }
                        ((int[]) this.delegate)[i2] = state;
                    } else {
                        ((int[]) this.delegate)[i2] = 0;
                    }
                    ((boolean[]) this.extra)[i2] = definitelyInto;
                    i2++;
                    i++;
                }
                this.flag = false;
                // Cloned so the next call cannot overwrite the array the caller holds.
                return ((int[]) this.delegate).clone();
            }
        }
        return null;
    }

    /**
     * Each option factory passes its own type code: boolean 0, long 1, string 2.
     */
    public O1_2 longOption(String name, long defaultValue) {
        Long valueOf = Long.valueOf(defaultValue);
        Object ignored = O1_2.g;
        return new O1_2(this, name, valueOf, 1);
    }

    public O1_2 stringOption(String name, String defaultValue) {
        Object ignored = O1_2.g;
        return new O1_2(this, name, defaultValue, 2);
    }

    public O1_2 booleanOption(String name, boolean defaultValue) {
        Boolean valueOf = Boolean.valueOf(defaultValue);
        Object ignored = O1_2.g;
        return new O1_2(this, name, valueOf, 0);
    }

    public String loadString() {
        // flag, not extra, records that the preference was read, so a stored null is cached too
        // and not read again.
        if (!this.flag) {
            this.flag = true;
            this.extra = ((PreferenceStore) this.delegate).preferences().getString((String) this.target, null);
        }
        return (String) this.extra;
    }

    public void saveString(String str) {
        SharedPreferences.Editor edit = ((PreferenceStore) this.delegate).preferences().edit();
        edit.putString((String) this.target, str);
        // apply writes to disk asynchronously, so the cached copy is updated at once to keep
        // loadString consistent.
        edit.apply();
        this.extra = str;
    }

    public void registerSpatializerListener(yB listener, Looper looper) {
        // Registers at most once. If a listener or handler is already set, later calls are
        // ignored, even with a different listener or looper.
        if (((tB) this.delegate) == null && ((Handler) this.extra) == null) {
            delegate = new tB(listener);
            Handler handler = new Handler(looper);
            extra = handler;
            ((Spatializer) this.target).addOnSpatializerStateChangedListener(new J1_2(handler, 2), (tB) this.delegate);
        }
    }

    @Override
    public void onComplete() {
        // flag stays true until the first item arrives. Completing while it is still set means the
        // first source was empty, so the fallback source is subscribed once. flag is cleared first
        // so a second empty completion reaches the observer.
        if (this.flag) {
            this.flag = false;
            ((Source) this.extra).subscribe(this);
            return;
        }
        ((Observer) this.target).onComplete();
    }

    /**
     * Kind 3: errors go straight to the observer and never start the fallback source, unlike an
     * empty completion.
     */
    @Override
    public void onError(Throwable th) {
        ((Observer) this.target).onError(th);
    }

    @Override
    public void onNext(Object value) {
        // The first item clears flag, so a later completion is passed on instead of subscribing
        // the fallback.
        if (this.flag) {
            this.flag = false;
        }
        ((Observer) this.target).onNext(value);
    }

    /**
     * The timestamp fills sendReport's session_ID parameter; key and module path are left unset.
     */
    public void reportError(int category, long timestamp, Exception exception) {
        sendReport(category, timestamp, exception, null, null);
    }

    /**
     * Same as reportError with no exception, so the report carries no stack trace or class name.
     */
    public void reportEvent(int category, long timestamp) {
        sendReport(category, timestamp, null, null, null);
    }

    /**
     * Kind 9: target must be a Spatializer. Example: a 6-channel 48000 Hz format becomes a 16-bit
     * PCM format with mask To.k(6) at 48000 Hz, checked against the given attributes.
     */
    public boolean canSpatialize(Ly attributes, X1_2 format) {
        int i;
        // E-AC-3 JOC with 16 channels is queried as 12 channels.
        if ("audio/eac3-joc".equals(format.k) && format.x == 16) {
            i = 12;
        } else {
            i = format.x;
        }
        // Encoding 2 is AudioFormat.ENCODING_PCM_16BIT.
        AudioFormat.Builder channelMask = new AudioFormat.Builder().setEncoding(2).setChannelMask(To.k(i));
        int i2 = format.y;
        // A rate of -1 is left unset, keeping the builder's default.
        if (i2 != -1) {
            channelMask.setSampleRate(i2);
        }
        return ((Spatializer) this.target).canBeSpatialized((AudioAttributes) attributes.a().s, channelMask.build());
    }


    /**
     * Kind 7 only. The returned task always completes after the pending task from create, and
     * flag, fixed at construction, decides whether a report is built at all.
     */
    public Task sendReport(int category, long session_ID, Exception exception, String key_id, String module_path) {
        // When disabled, no report is built and the result only chains after the pending task.
        if (!this.flag) {
            return ((Task) this.delegate).continueWith((ExecutorService) this.extra, bl.K);
        }
        // Fields are set in order: package name, the session_ID argument, then the static
        // sessionId as it stands at this moment.
        lw l = o2_2.v();
        String packageName = ((Context) this.target).getPackageName();
        l.d();
        o2_2.B((o2_2) l.s, packageName);
        l.d();
        o2_2.w((o2_2) l.s, session_ID);
        int id = MultiRoleObject.sessionId;
        l.d();
        o2_2.C((o2_2) l.s, id);

        // If an exception occurred, append its details to the report
        if (exception != null) {
            // The printed stack trace, causes included, is stored as text together with the
            // exception's class name.
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            String exceptionDetails = stringWriter.toString();
            l.d();
            o2_2.x((o2_2) l.s, exceptionDetails);

            String class_name = exception.getClass().getName();
            l.d();
            o2_2.y((o2_2) l.s, class_name);
        }


        // Module path and key are added only when non-null; otherwise those fields stay unset in
        // the report.
        if (module_path != null) {
            l.d();
            o2_2.z((o2_2) l.s, module_path);
        }

        if (key_id != null) {
            l.d();
            o2_2.A((o2_2) l.s, key_id);
        }

        // The report is handed to run after the pending task on the executor, not sent on the
        // calling thread.
        return ((Task) this.delegate).continueWith((ExecutorService) this.extra, new ReportContinuation(l, category));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 11:
                String name = (String) this.target;
                boolean omitNullValues = this.flag;
                StringBuilder builder = new StringBuilder(32);
                builder.append(name);
                builder.append('{');
                String separator = "";
                // Starts after the head sentinel, which holds no key or value. Example: name
                // "Foo", entries a=1 and a keyless "x" give "Foo{a=1, x}".
                for (Entry entry = (Entry) ((Entry) this.extra).next; entry != null; entry = (Entry) entry.next) {
                    Object value = entry.value;
                    // Example with omitNullValues set: putObject("a", null) is skipped, while
                    // putString("b", null) still prints b=null.
                    if ((entry instanceof StringEntry) || value != null || !omitNullValues) {
                        builder.append(separator);
                        separator = ", ";
                        String key = (String) entry.key;
                        if (key != null) {
                            builder.append(key);
                            builder.append('=');
                        }
                        // Arrays are printed through deepToString of a one-element wrapper with
                        // the outer brackets cut off, so nested arrays print in full: int[]{1, 2}
                        // gives [1, 2].
                        if (value == null || !value.getClass().isArray()) {
                            builder.append(value);
                        } else {
                            String deepToString = Arrays.deepToString(new Object[]{value});
                            builder.append(deepToString, 1, deepToString.length() - 1);
                        }
                    }
                }
                builder.append('}');
                return builder.toString();
            // Every kind other than 11 uses Object's toString.
            default:
                return super.toString();
        }
    }

    /**
     * Kind 7, report sender; create builds one whose task comes from the TaskSource it handed to
     * the executor.
     */
    public MultiRoleObject(Context context, ExecutorService service, Task task, boolean enabled) {
        this.kind = 7;
        this.target = context;
        this.extra = service;
        this.delegate = task;
        this.flag = enabled;
    }

    /**
     * Two kind 6 forms: this one keeps only the holder in delegate; the next keeps a value and a
     * callback and leaves delegate null.
     */
    public MultiRoleObject(T1_2 holder) {
        this.kind = 6;
        this.flag = false;
        this.target = null;
        this.extra = null;
        this.delegate = holder;
    }

    public MultiRoleObject(Object value, G1_2 callback) {
        this.kind = 6;
        this.flag = false;
        this.target = value;
        this.extra = callback;
        this.delegate = null;
    }

    /**
     * Only kind 8 sets a field, target; any other kind leaves every field null or false.
     */
    public MultiRoleObject(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            case 8:
                this.target = zz.b;
                return;
            default:
                return;
        }
    }

    public MultiRoleObject(Spatializer spatializer) {
        this.kind = 9;
        this.target = spatializer;
        // Immersive level 0 means the device does not spatialize; flag records the opposite.
        this.flag = spatializer.getImmersiveAudioLevel() != 0;
    }

    public MultiRoleObject(PreferenceStore store, String key) {
        this.kind = 1;
        this.delegate = store;
        // The key is validated before it is stored.
        SortOrderStore.validate(key);
        this.target = key;
    }

    public MultiRoleObject(Uri uri, String label, String value, boolean enabled, boolean unused) {
        this.kind = 10;
        this.target = uri;
        this.extra = label;
        this.delegate = value;
        this.flag = enabled;
    }

    public MultiRoleObject(Observer observer, Source source) {
        this.kind = 3;
        this.target = observer;
        this.extra = source;
        this.flag = true;
        // flag true means no item has been seen yet; see onComplete.
        this.delegate = new DisposableSlot(1);
    }

    /**
     * The head starts as both first and last node, so the first put links directly after it and
     * toString skips it.
     */
    public MultiRoleObject(String name) {
        this.kind = 11;
        Entry head = new Entry();
        this.delegate = head;
        this.extra = head;
        this.flag = false;
        this.target = name;
    }

    /**
     * Kind 5: delegate is a Callback that holds this instance.
     */
    public MultiRoleObject(com.google.android.gms.common.h sdk, com.bumptech.glide.manager.m_2 handler) {
        this.kind = 5;
        this.delegate = new Callback(this, 1);
        this.extra = sdk;
        this.target = handler;
    }

    /**
     * Kind 0: extra starts as an empty AtomicReference, and target wraps a new store with the mark
     * false.
     */
    public MultiRoleObject(MetadataStore instance, boolean enabled) {
        this.kind = 0;
        this.delegate = instance;
        this.extra = new AtomicReference<>(null);
        this.flag = enabled;
        // The store holds 8192 when enabled and 1024 otherwise.
        SizeLimitedStore store = new SizeLimitedStore(enabled ? 8192 : 1024);
        this.target = new AtomicMarkableReference<>(store, false);
    }

    /**
     * Kind 12: the three arrays share one length and takeChangedStates indexes them in step; flag
     * starts false, so that method returns null until flag is set.
     */
    public MultiRoleObject(int size) {
        this.kind = 12;
        this.target = new long[size];
        this.extra = new boolean[size];
        this.delegate = new int[size];
    }

    public MultiRoleObject(DiskCache cache, CacheEntry entry) {
        this.kind = 2;
        this.delegate = cache;
        this.target = entry;
        // Written flags exist only for entries not yet readable, one per cache value.
        this.extra = entry.readable ? null : new boolean[cache.valueCount];
    }

    public static MultiRoleObject create(Context context, ExecutorService executorService, boolean enabled) {
        TaskSource source = new TaskSource();
        if (enabled) {
            // Either branch hands the TaskSource to work run on the executor; reports chain after
            // its task.
            executorService.execute(new Oa(context, 29, source));
        } else {
            executorService.execute(new ij(source, 12));
        }
        // enabled becomes flag, so sendReport builds reports only for instances created enabled.
        return new MultiRoleObject(context, executorService, source.task, enabled);
    }
}
