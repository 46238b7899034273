/*
 * Shared base screen for the app's activities: it keeps app-wide state in static fields (setting
 * flags, premium and ad switches, the track list) and handles ads, trial limits, permission
 * results and background tasks shown with a progress dialog. Autotagging runs in two steps:
 * buildItunesXml fetches iTunes JSON and writes Autotag XML, then parseTracksXml reads that XML
 * back into TrackInfo objects kept in the static tracks list. onCreate must run before
 * runTaskWithProgress, showInterstitialAd or trackLaunchCount, because it sets taskContext, random
 * and activity. loadPreferences copies stored settings into static flags that every subclass
 * reads.
 */
package com.mitarix.mp3tageditor;

import com.google.android.gms.ads.AdRequest;
import library.TrackInfo;
import app.library.ArtworkTrack;
import catalog.TaskContext;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import logging.Logger;
import progress.CancelListener;
import progress.TaskRunner;
import progress.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.BackgroundTask;
import util.Utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import app.util.XmlText;
import com.mitarix.mp3tageditor.player.MusicService;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BaseActivity extends AppCompatActivity {
    /**
     * Ad unit passed to InterstitialAd.load in showInterstitialAd.
     */
    public final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Seeded from the clock in onCreate and used only to roll the interstitial chance.
     */
    public Random random;
    public Toolbar toolbar;
    /**
     * Static, so every activity sees the same list; parseTracksXml replaces it with a new list on
     * each call instead of clearing it.
     */
    public static ArrayList tracks = new ArrayList();
    public static boolean busy = false;

    public TaskContext taskContext;

    /**
     * Reference to this activity, set in onCreate; trackLaunchCount reads the package manager and
     * component name through it.
     */
    public BaseActivity activity;

    public InterstitialAd mAd;
    /**
     * Set by loadPreferences, so it stays null until some activity has called that method.
     */
    public static SharedPreferences preferences;
    public static boolean lyricsEnabled;
    public static boolean checkboxesEnabled;
    public static boolean isPremium;
    public static boolean adsEnabled = true;
    public static Boolean featureFlag = false;
    public static Mp3ListAdapter songListAdapter;
    public static Boolean firstRunDone = false;
    public static String[] purchaseFields;
    public static String[] entries;
    /**
     * Defaults to 2, the same default loadPreferences uses when no saved value exists.
     */
    public static int sortingCriteria = 2;
    public static String appVersion;
    public static boolean autotagEnabled;
    public static boolean autotagDialogEnabled;
    public static boolean notificationEnabled;
    public static ArrayList trackList;

    /**
     * Sets both flags that loadBannerAd and showInterstitialAd check, so banners and interstitials
     * stay off from this point on in the process.
     */
    public static void disableAds() {
        isPremium = true;
        adsEnabled = false;
    }

    /**
     * Sends an analytics event whose bundle carries one entry keyed by the event name itself, with
     * the value "1".
     */
    public static void logEvent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(name, "1");
        MitarixApp.analytics.logEvent(name, bundle);
    }

    /**
     * Parses autotag XML into one TrackInfo per Track element and stores them all in the shared
     * tracks list. The path, sort key, lyrics, album artist and disc number are copied from tags, so
     * every parsed track shares them. Returns the last track, or null when there are no Track
     * elements or the XML fails to parse.
     */
    public static TrackInfo parseTracksXml(ArtworkTrack tags, String xml) {
        TrackInfo lastTrack = null;
        try {
            // The list is replaced before parsing, so a parse failure or an XML with no Track
            // elements leaves tracks empty rather than holding the previous results.
            tracks = new ArrayList();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // getElementsByTagName below matches on the plain tag name "Track", so namespaces in
            // the input do not stop tracks from being found.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            Document document = builder.parse(inputSource);
            document.getDocumentElement().normalize();
            NodeList trackElements = document.getElementsByTagName("Track");
            for (int i = 0; i < trackElements.getLength(); i++) {
                // Every field starts as an empty string, so a tag absent from both the XML and
                // tags stays "" instead of null.
                TrackInfo track = new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
                Element element = (Element) trackElements.item(i);
                String path = tags.getPath();
                if (path == null) {
                    path = "";
                }
                track.path = path;
                String discNumber = tags.getDiscNumber();
                if (discNumber == null) {
                    discNumber = "";
                }
                // Disc numbers are cut to their first four characters, so "12345" is stored as
                // "1234".
                if (discNumber.length() > 4) {
                    discNumber = discNumber.substring(0, 4);
                }
                track.discNumber = discNumber;
                String sortKey = tags.getSortKey();
                if (sortKey == null) {
                    sortKey = "";
                }
                track.sortKey = sortKey;
                String lyrics = tags.getLyrics();
                if (lyrics == null) {
                    lyrics = "";
                }
                track.lyrics = lyrics;
                String albumArtist = tags.getAlbumArtist();
                if (albumArtist == null) {
                    albumArtist = "";
                }
                track.albumArtist = albumArtist;
                // The return value is discarded; the fallback below reads getTrackNo instead.
                tags.getTrackNumber();
                String trackNumber = "";
                String title = XmlText.get(element, "TrackName");
                if (title != null) {
                    track.title = title;
                } else {
                    String trackNo = tags.getTrackNo();
                    if (trackNo != null) {
                        trackNumber = trackNo;
                    }
                    track.trackNumber = trackNumber;
                }
                String artist = XmlText.get(element, "Artist");
                if (artist != null) {
                    track.artist = artist;
                }
                String album = XmlText.get(element, "Album");
                if (album != null) {
                    track.album = album;
                }
                String pictureUrl = XmlText.get(element, "PictureURL");
                if (pictureUrl != null) {
                    track.artworkUrl = pictureUrl;
                }
                String genre = XmlText.get(element, "Genre");
                if (genre != null) {
                    track.genre = genre;
                }
                String number = XmlText.get(element, "TrackNumber");
                if (number != null) {
                    track.trackNumber = number;
                }
                String year = XmlText.get(element, "Year");
                if (year != null) {
                    track.year = year;
                }
                // The publisher value is read but not stored on the track.
                XmlText.get(element, "Publisher");
                String discCount = XmlText.get(element, "DiscCount");
                if (discCount != null) {
                    if (discCount.length() > 4) {
                        discCount = discCount.substring(0, 4);
                    }
                    track.discCount = discCount;
                }
                String trackCount = XmlText.get(element, "TrackCount");
                if (trackCount != null) {
                    track.tracksTotal = trackCount;
                }
                tracks.add(track);
                lastTrack = track;
            }
            // Returns null for an empty result, so callers can tell "no matches" apart from a real
            // track even though tracks is a fresh list either way.
            if (tracks.size() <= 0) {
                return null;
            }
            return lastTrack;
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return null;
        }
    }

    // Values from the search results are placed into XML text, so markup characters must be escaped.
    private static String escapeXml(String value) {
        // Only &, < and > are replaced, which is enough for text inside elements; & must go first
        // or the entities added for < and > would be escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Searches iTunes for the song title and turns the matches by the artist into the
     * <Autotag><Tracks><Track> XML that parseTracksXml reads. At most 20 results come back from
     * the search.
     */
    public static String buildItunesXml(String artist, String title) {
        JSONArray results;
        try {
            // If encoding fails, the raw title is used in the URL unchanged.
            title = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.log(e.getLocalizedMessage());
        }
        String xml = "";
        // The search runs on the title only and asks for songs; the artist is applied afterwards
        // as a filter on the results.
        String response = Utils.fetchUrl("https://itunes.apple.com/search?term=" + title + "&media=music&attribute=songTerm&limit=20");
        // An empty response returns an empty string, which parseTracksXml cannot parse, so it
        // returns null.
        if (response.isEmpty()) {
            return xml;
        }
        try {
            results = new JSONObject(response).getJSONArray("results");
            xml = ("<?xml version='1.0' encoding='UTF-8'?>\n<Autotag>\n") + "<Tracks>\n";
            for (int i = 0; i < results.length(); i++) {
                Boolean matched = false;
                String artistName = results.getJSONObject(i).getString("artistName");
                // Prefix match ignoring case: artist "beat" matches "Beatles" and "Beat Happening"
                // but not "The Beat". Results by other artists add nothing to the XML.
                if (artistName.toLowerCase(Locale.ROOT).indexOf(artist.toLowerCase(Locale.ROOT)) == 0) {
                    matched = true;
                    xml = (!matched.booleanValue() ? xml : xml + "\t<Track>\n") + "\t\t<Source>iTunes</Source>\n";
                    xml = xml + "\t\t<Artist>" + escapeXml(artistName) + "</Artist>\n";
                }
                if (matched.booleanValue()) {
                    String album = results.getJSONObject(i).getString("collectionCensoredName");
                    if (album == null) {
                        album = "";
                    }
                    xml = (xml + "\t\t<Album>" + escapeXml(album) + "</Album>\n");
                    String trackName = results.getJSONObject(i).getString("trackName");
                    if (trackName == null) {
                        trackName = "";
                    }
                    // The year is the first four characters of releaseDate, so
                    // "1969-09-26T07:00:00Z" becomes "1969".
                    xml = (xml + "\t\t<TrackName>" + escapeXml(trackName) + "</TrackName>\n") + "\t\t<Year>" + escapeXml(results.getJSONObject(i).getString("releaseDate").substring(0, 4)) + "</Year>\n";
                    // Swaps the 100x100 size in the artwork URL for 300x300 to ask for a larger
                    // image.
                    xml = xml + "\t\t<PictureURL>" + escapeXml(results.getJSONObject(i).getString("artworkUrl100").replace("100x100", "300x300")) + "</PictureURL>\n";
                    String trackNumber = results.getJSONObject(i).getString("trackNumber");
                    if (trackNumber == null) {
                        trackNumber = "";
                    }
                    xml = (xml + "\t\t<TrackNumber>" + escapeXml(trackNumber) + "</TrackNumber>\n");
                    String trackCount = results.getJSONObject(i).getString("trackCount");
                    if (trackCount == null) {
                        trackCount = "";
                    }
                    xml = (xml + "\t\t<TrackCount>" + escapeXml(trackCount) + "</TrackCount>\n");
                    String discCount = results.getJSONObject(i).getString("discCount");
                    if (discCount == null) {
                        discCount = "";
                    }
                    if (discCount.length() > 4) {
                        // A disc count longer than four characters keeps only its first three.
                        discCount = discCount.substring(0, 3);
                    }
                    xml = xml + "\t\t<DiscCount>" + escapeXml(discCount) + "</DiscCount>\n";
                    String genre = results.getJSONObject(i).getString("primaryGenreName");
                    if (genre == null) {
                        genre = "";
                    }
                    xml = xml + "\t\t<Genre>" + escapeXml(genre) + "</Genre>\n";
                }
                if (matched.booleanValue()) {
                    xml = xml + "\t</Track>\n";
                }
            }
            xml = xml + "</Tracks>\n";
            return xml + "</Autotag>\n";
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * The layout must contain R.id.adView; the view is hidden when either flag below is set and
     * shown with a new request otherwise.
     */
    public final void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        // Either flag alone hides the banner.
        if (!adsEnabled) {
            adView.setVisibility(View.GONE);
        } else if (isPremium) {
            adView.setVisibility(View.GONE);
        } else {
            try {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
    }

    public final void showTrialLimitDialog(String message) {
        // The version string is refreshed on each call and becomes part of the analytics event
        // name.
        appVersion = Utils.getAppVersion(this);
        logEvent("TrialLimitReachedDialog_v" + appVersion);
        CustomDialogTwoButtons.showDialog(this, message, getString(R.string.trial_limit_title), getString(R.string.str_activity_remove_ads), getString(R.string.str_got_it), new PermissionDialogCallback(this, 1));
    }

    public final void showInterstitialAd() {
        if (adsEnabled) {
            // Roughly one call in four (values 0 to 24 of 0 to 99) goes on to load an
            // interstitial.
            int chance = Math.abs(this.random.nextInt(100));
            if (!isPremium) {
                Logger.log(chance);
                if (chance < 25) {
                    try {
                        AdRequest request = new AdRequest.Builder().build();
                        // Loading finishes later through the callback, so the check below only
                        // sees whatever mAd holds at this moment.
                        InterstitialAd.load(this, this.adUnitId, request, new InterstitialLoadCallback(this));
                        if (this.mAd != null) {
                            this.mAd.show(this);
                        } else {
                            Logger.log();
                        }
                        Logger.log();
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * The three sort methods open the same screen and differ only in the TAGTYPE extra: TAG_ALBUM,
     * TAG_ARTIST or TAG_FOLDER.
     */
    public final void openSortByAlbum() {
        Intent intent = new Intent(this, SortByTagActivity.class);
        intent.putExtra("TAGTYPE", "TAG_ALBUM");
        startActivity(intent);
    }

    public final void openSortByArtist() {
        Intent intent = new Intent(this, SortByTagActivity.class);
        intent.putExtra("TAGTYPE", "TAG_ARTIST");
        startActivity(intent);
    }

    public final void openSortByFolder() {
        Intent intent = new Intent(this, SortByTagActivity.class);
        intent.putExtra("TAGTYPE", "TAG_FOLDER");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            // Runs before the result code is checked, so the app records that it asked even when
            // the user cancelled the picker.
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("pref_IsAskedForPermission", true).apply();
            loadPreferences();
        }
        if (requestCode == 0 || requestCode == 1) {
            // A cancelled request 0 is ignored, while a cancelled request 1
            // closes this screen. Both early returns skip the super call.
            if (resultCode != RESULT_OK && requestCode == 0) {
                return;
            }
            if (resultCode != RESULT_OK && requestCode == 1) {
                finish();
                return;
            }
            Uri data = intent.getData();
            // Keeps only the read and write grant bits from the returned intent, the form
            // takePersistableUriPermission accepts.
            int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(getPackageName(), data, flags);
            // Persisting the grant lets the app keep access to the chosen location after a
            // restart.
            getContentResolver().takePersistableUriPermission(data, flags);
            logEvent("PermissionGranted");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.random = new Random(System.currentTimeMillis());
        // Must come before any content view is set, which is why it sits in the base onCreate
        // straight after super.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Created here, so runTaskWithProgress can be used only after this onCreate has run.
        this.taskContext = new TaskContext(this, 9);
        try {
            // Sets the name, icon and colour shown for this task in the recent-apps list; any
            // failure is ignored and the screen still opens.
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), getResources().getColor(R.color.colorPrimary)));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                // The toolbar home button acts as back, and the item is still passed on to the
                // superclass.
                onBackPressed();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Returns true when the caller may go ahead. Returns false when the rationale dialog was shown
     * or building it failed, for example when the path has no parent folder. Modes other than 0
     * and 2 always return true.
     */
    public final Boolean showPermissionRationale(String path, int mode) {
        if (mode == 0 || mode == 2) {
            try {
                // Puts the parent folder name into the message, so a path "/storage/Music/a.mp3"
                // gives "Music".
                String message = getString(R.string.str_activity_baseactivity_RequestMediaStorePermission3413).replace("%s", new File(path).getParentFile().getName());
                if (StorageHelper.shouldAskForPermission()) {
                    logEvent("PermissionAskBeforePermissionDialog");
                    CustomDialogTwoButtons.showDialog(this, message, getString(R.string.str_btn_zoom_in), getString(R.string.str_btn_zoom_out), getString(R.string.str_btn_remove), new PermissionDialogCallback(this, 0));
                    return false;
                }
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }

    public final void runTaskWithProgress(int messageId, BackgroundTask callback) {
        Object[] params = new Object[1];
        // The context comes from the task context, not from this activity, so the dialog belongs to
        // the activity that created the task context.
        Context context = taskContext.context;
        String message = context.getString(messageId);
        LoadingDialog progressDialog = new LoadingDialog(context, R.style.AppCompatProgressDialogStyle);
        progressDialog.message = message;
        // The dialog goes to TaskRunner as its only parameter, so the runner can reach the same
        // dialog the user sees.
        params[0] = progressDialog;
        progressDialog.show();
        progressDialog.setCancelable(true);
        // Cancelling the dialog, for example with back, calls CancelListener with the same
        // callback the runner uses.
        progressDialog.setOnCancelListener(new CancelListener(callback, 0));
        new TaskRunner(taskContext, callback).execute(params);
    }

    /**
     * Counts launches for free users only. The value read is the count before this call, so the
     * limit event is logged from the 31st call on (stored count 30 or more).
     */
    public final void trackLaunchCount() {
        BaseActivity baseActivity = this;
        if (!isPremium) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            int count = defaultSharedPreferences.getInt("pref_count", 0);
            // The increment is saved before the limit check, so the count rises even when the
            // logging below fails.
            defaultSharedPreferences.edit().putInt("pref_count", count + 1).apply();
            if (count > 29) {
                PackageManager packageManager = baseActivity.activity.getPackageManager();
                try {
                    ActivityInfo activityInfo = packageManager.getActivityInfo(baseActivity.activity.getComponentName(), 0);
                    // Strips the package prefix from the class name, so
                    // "com.mitarix.mp3tageditor.MainActivity" logs as "MainActivity". An activity
                    // outside the package throws here and is only logged.
                    String activityName = activityInfo.name.split(getApplicationContext().getPackageName() + ".")[1];
                    appVersion = Utils.getAppVersion(this);
                    logEvent(activityName + "TrialLimitReached_v" + appVersion);
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e.getLocalizedMessage());
                } catch (Exception e2) {
                    Logger.log(e2.getLocalizedMessage());
                }
            }
        }
    }

    public final boolean isMusicServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected, and it is used just for toasts and log lines; it has no
        // effect on the return value.
        for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(1)) {
            if (taskInfo.topActivity.getClassName().equals("com.android.phone.InCallScreen") || taskInfo.topActivity.getClassName().equals("com.android.contacts.DialtactsActivity")) {
                Toast.makeText(this, "Phone Call Screen.", Toast.LENGTH_SHORT).show();
            }
            if (taskInfo.topActivity.getClassName().equals("com.android.mms.ui.ConversationList") || taskInfo.topActivity.getClassName().equals("com.android.mms.ui.ComposeMessageActivity")) {
                Toast.makeText(this, "Send SMS Screen.", Toast.LENGTH_SHORT).show();
            }
            if (taskInfo.topActivity.getClassName().equals("com.example.checkcurrentrunningapplication.Main")) {
                Toast.makeText(this, "Check Current Running Application Example Screen.", Toast.LENGTH_SHORT).show();
            }
            Log.i("TAG", "===============================");
            Log.i("TAG", "aTask.baseActivity: " + taskInfo.baseActivity.flattenToShortString());
            Log.i("TAG", "aTask.baseActivity: " + taskInfo.baseActivity.getClassName());
            Log.i("TAG", "aTask.topActivity: " + taskInfo.topActivity.flattenToShortString());
            Log.i("TAG", "aTask.topActivity: " + taskInfo.topActivity.getClassName());
            Log.i("TAG", "===============================");
        }
        // Asks for every running service and returns true as soon as one has the MusicService
        // class name, compared ignoring case.
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equalsIgnoreCase(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkTrialLimit(String str) {
        // Blocks once the stored launch count reaches 30, so a count of 29 passes and 30 shows the
        // dialog. Premium users are never blocked.
        if (isPremium || PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("pref_count", 0) < 30) {
            return false;
        }
        showTrialLimitDialog(str);
        return true;
    }

    public final void openMarketPage() {
        // The market scheme opens the store app's page for this package; a device without a store
        // app gets a toast instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.str_market_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Several reads below discard their results; only autotagEnabled, lyricsEnabled,
     * checkboxesEnabled, autotagDialogEnabled and sortingCriteria are updated.
     */
    public final void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.getBoolean("pref_showPlayerIcon", false);
        autotagEnabled = preferences.getBoolean("pref_Autotag", false);
        preferences.getBoolean("pref_ChangeCoverAlbum", false);
        preferences.getBoolean("pref_Notification", false);
        preferences.getBoolean("pref_IsAskedForPermission", false);
        lyricsEnabled = preferences.getBoolean("pref_Lyrics", false);
        checkboxesEnabled = preferences.getBoolean("pref_Checkboxes", false);
        // Unlike the other switches, the autotag dialog defaults to on when the setting has never
        // been saved.
        autotagDialogEnabled = preferences.getBoolean("pref_autotagdialog", true);
        sortingCriteria = preferences.getInt("pref_sortingCriteria", 2);
    }
}
