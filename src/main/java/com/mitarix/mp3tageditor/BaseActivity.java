package com.mitarix.mp3tageditor;

import com.google.android.gms.ads.AdRequest;
import library.TrackInfo;
import app.library.ArtworkTrack;
import catalog.TrackLibrary;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import logging.Logger;
import progress.CancelListener;
import progress.LibraryLoadTask;
import progress.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.BackgroundTask;
import util.DurationFormatter;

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

/**
 * Settings, premium state and track lists are static, so every activity that extends this class
 * sees and changes the same values.
 */
public class BaseActivity extends AppCompatActivity {
    public final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public Random random;
    public Toolbar toolbar;
    /**
     * Holds the tracks from the latest parseTracksXml call, and each call replaces it.
     */
    public static ArrayList tracks = new ArrayList();
    public static boolean busy = false;

    public TrackLibrary trackLibrary;

    public BaseActivity activity;

    public InterstitialAd mAd;
    public static SharedPreferences preferences;
    public static boolean lyricsEnabled;
    public static boolean checkboxesEnabled;
    public static boolean isPremium;
    public static boolean adsEnabled = true;
    public static Boolean featureFlag = false;
    public static Mp3ListAdapter settingsHelper;
    public static Boolean defaultFlag = false;
    public static String[] tagFields;
    public static String[] entries;
    public static int sortingCriteria = 2;
    public static String appVersion;
    public static boolean autotagEnabled;
    public static boolean autotagDialogEnabled;
    public static boolean notificationEnabled;
    public static ArrayList trackList;

    /**
     * Both flags are set because the ad code checks each one separately.
     */
    public static void disableAds() {
        isPremium = true;
        adsEnabled = false;
    }

    public static void logEvent(String name) {
        // The event name is both the event and the only parameter key, with the value "1".
        Bundle bundle = new Bundle();
        bundle.putString(name, "1");
        MitarixApp.analytics.logEvent(name, bundle);
    }

    /**
     * Parses autotag XML into one TrackInfo per Track element and stores them all in the shared
     * tracks list. The path, sort key, lyrics, album key and short date are copied from tags, so
     * every parsed track shares them. Returns the last track, or null when there are no Track
     * elements or the XML fails to parse.
     */
    public static TrackInfo parseTracksXml(ArtworkTrack tags, String str) {
        TrackInfo trackInfo = null;
        try {
            // The list is replaced before parsing, so a failed parse leaves it empty or partly
            // filled, not holding the previous results.
            tracks = new ArrayList();
            DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
            newInstance.setNamespaceAware(true);
            DocumentBuilder newDocumentBuilder = newInstance.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(str));
            Document parse = newDocumentBuilder.parse(inputSource);
            parse.getDocumentElement().normalize();
            NodeList elementsByTagName = parse.getElementsByTagName("Track");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                TrackInfo track = new TrackInfo("", "", "", "", "", "", "", "", "", "", "", "", "");
                Element element = (Element) elementsByTagName.item(i);
                String path = tags.getPath();
                if (path == null) {
                    // Null tag values become "" so that no TrackInfo field is ever null.
                    path = "";
                }
                track.path = path;
                String shortDate = tags.getShortDate();
                if (shortDate == null) {
                    shortDate = "";
                }
                if (shortDate.length() > 4) {
                    shortDate = shortDate.substring(0, 4);
                }
                track.shortDate = shortDate;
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
                String albumKey = tags.getAlbumKey();
                if (albumKey == null) {
                    albumKey = "";
                }
                track.albumKey = albumKey;
                tags.getTrackNumber();
                String trackNumber = "";
                String title = XmlText.get(element, "TrackName");
                if (title != null) {
                    track.title = title;
                } else {
                    String shortDateAdded = tags.getShortDateAdded();
                    if (shortDateAdded != null) {
                        trackNumber = shortDateAdded;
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
                trackInfo = track;
            }
            if (tracks.size() <= 0) {
                return null;
            }
            return trackInfo;
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return null;
        }
    }

    // Values from the search results are placed into XML text, so markup characters must be escaped.
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Searches iTunes for song title str2 and turns the matches by artist str into the
     * <Autotag><Tracks><Track> XML that parseTracksXml reads. At most 20 results come back from
     * the search.
     */
    public static String buildItunesXml(String str, String str2) {
        JSONArray jSONArray;
        try {
            // The title goes into a query string and must be URL-encoded. If encoding fails, the
            // raw title is sent.
            str2 = URLEncoder.encode(str2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.log(e.getLocalizedMessage());
        }
        String str3 = "";
        String fetch = DurationFormatter.fetchUrl("https://itunes.apple.com/search?term=" + str2 + "&media=music&attribute=songTerm&limit=20");
        if (fetch.isEmpty()) {
            return str3;
        }
        try {
            jSONArray = new JSONObject(fetch).getJSONArray("results");
            str3 = ("<?xml version='1.0' encoding='UTF-8'?>\n<Autotag>\n") + "<Tracks>\n";
            for (int i = 0; i < jSONArray.length(); i++) {
                Boolean bool = false;
                String string = jSONArray.getJSONObject(i).getString("artistName");
                // Keeps only results whose artist starts with the searched artist, ignoring case
                // under Locale.ROOT. For example, "beat" matches "Beatles" but not "The Beatles".
                // An empty artist matches every result.
                if (string.toLowerCase(Locale.ROOT).indexOf(str.toLowerCase(Locale.ROOT)) == 0) {
                    bool = true;
                    str3 = (!bool.booleanValue() ? str3 : str3 + "\t<Track>\n") + "\t\t<Source>iTunes</Source>\n";
                    String str4 = "\t\t<Artist>" + escapeXml(string) + "</Artist>\n";
                    str3 = str3 + str4;
                }
                if (bool.booleanValue()) {
                    String string2 = jSONArray.getJSONObject(i).getString("collectionCensoredName");
                    if (string2 == null) {
                        string2 = "";
                    }
                    str3 = (str3 + "\t\t<Album>" + escapeXml(string2) + "</Album>\n");
                    String string3 = jSONArray.getJSONObject(i).getString("trackName");
                    if (string3 == null) {
                        string3 = "";
                    }
                    // The year is the first four characters of releaseDate, so
                    // "2010-05-17T07:00:00Z" becomes "2010". A shorter date throws, and the whole
                    // result becomes "".
                    str3 = (str3 + "\t\t<TrackName>" + escapeXml(string3) + "</TrackName>\n") + "\t\t<Year>" + escapeXml(jSONArray.getJSONObject(i).getString("releaseDate").substring(0, 4)) + "</Year>\n";
                    // Asks for larger artwork by rewriting the size in the URL, so
                    // ".../100x100bb.jpg" becomes ".../300x300bb.jpg".
                    String str5 = "\t\t<PictureURL>" + escapeXml(jSONArray.getJSONObject(i).getString("artworkUrl100").replace("100x100", "300x300")) + "</PictureURL>\n";
                    str3 = str3 + str5;
                    String string4 = jSONArray.getJSONObject(i).getString("trackNumber");
                    if (string4 == null) {
                        string4 = "";
                    }
                    str3 = (str3 + "\t\t<TrackNumber>" + escapeXml(string4) + "</TrackNumber>\n");
                    String string5 = jSONArray.getJSONObject(i).getString("trackCount");
                    if (string5 == null) {
                        string5 = "";
                    }
                    str3 = (str3 + "\t\t<TrackCount>" + escapeXml(string5) + "</TrackCount>\n");
                    String string6 = jSONArray.getJSONObject(i).getString("discCount");
                    if (string6 == null) {
                        string6 = "";
                    }
                    if (string6.length() > 4) {
                        string6 = string6.substring(0, 3);
                    }
                    String str6 = str3 + "\t\t<DiscCount>" + escapeXml(string6) + "</DiscCount>\n";
                    String string7 = jSONArray.getJSONObject(i).getString("primaryGenreName");
                    if (string7 == null) {
                        string7 = "";
                    }
                    str3 = str6 + "\t\t<Genre>" + escapeXml(string7) + "</Genre>\n";
                }
                if (bool.booleanValue()) {
                    str3 = str3 + "\t</Track>\n";
                }
            }
            str3 = str3 + "</Tracks>\n";
            return str3 + "</Autotag>\n";
        } catch (Exception e2) {
            Logger.log(e2.getLocalizedMessage());
            return "";
        }
    }

    public final void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        // 8 is View.GONE and 0 is View.VISIBLE. Either flag alone hides the banner.
        if (!adsEnabled) {
            adView.setVisibility(8);
        } else if (isPremium) {
            adView.setVisibility(8);
        } else {
            try {
                adView.setVisibility(0);
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
    }

    public final void showTrialLimitDialog(String str) {
        appVersion = DurationFormatter.getAppVersion(this);
        logEvent("TrialLimitReachedDialog_v" + appVersion);
        CustomDialogTwoButtons.showDialog(this, str, getString(2131951668), getString(R.string.str_activity_remove_ads), getString(R.string.str_got_it), new PermissionDialogCallback(this, 1));
    }

    public final void showInterstitialAd() {
        if (adsEnabled) {
            // nextInt(100) gives 0 to 99, and the check below passes for 25 of those values, so an
            // interstitial is requested on about one call in four.
            int abs = Math.abs(this.random.nextInt(100));
            if (!isPremium) {
                Logger.log(abs);
                if (abs < 25) {
                    try {
                        AdRequest a = new AdRequest.Builder().build();
                        InterstitialAd.load(this, this.adUnitId, a, new InterstitialLoadCallback(this));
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
        // Request 0 marks the permission as asked and reloads preferences even when the user
        // cancels, so the prompt is not treated as pending again.
        if (requestCode == 0) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("pref_IsAskedForPermission", true).apply();
            loadPreferences();
        }
        if (requestCode == 0 || requestCode == 1) {
            // -1 is RESULT_OK. A cancelled request 0 is ignored, while a cancelled request 1
            // closes this screen. Both early returns skip the super call.
            if (resultCode != -1 && requestCode == 0) {
                return;
            }
            if (resultCode != -1 && requestCode == 1) {
                finish();
                return;
            }
            Uri data = intent.getData();
            // Keeps only the grant bits FLAG_GRANT_READ_URI_PERMISSION (1) and
            // FLAG_GRANT_WRITE_URI_PERMISSION (2). takePersistableUriPermission accepts only
            // these, and the other intent flags would make it throw.
            int flags = intent.getFlags() & 3;
            grantUriPermission(getPackageName(), data, flags);
            getContentResolver().takePersistableUriPermission(data, flags);
            logEvent("PermissionGranted");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        // Seeded with the current time, and used only to decide when to show interstitials.
        this.random = new Random(System.currentTimeMillis());
        requestWindowFeature(5);
        this.trackLibrary = new TrackLibrary(this, 9);
        try {
            // A failure here is ignored, and the task keeps its default label, icon and color.
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), getResources().getColor(R.color.colorPrimary)));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Returns true when the caller may go on. Only modes 0 and 2 can show the explanation dialog,
     * and they return false when it is shown or when building it fails.
     */
    public final Boolean showPermissionRationale(String str, int i) {
        if (i == 0 || i == 2) {
            try {
                // Fills in the parent folder of the file, so "/sdcard/Music/a.mp3" gives "Music".
                // A path with no parent throws and ends in the false return.
                String replace = getString(R.string.str_activity_baseactivity_RequestMediaStorePermission3413).replace("%s", new File(str).getParentFile().getName());
                if (StorageHelper.shouldAskForPermission()) {
                    logEvent("PermissionAskBeforePermissionDialog");
                    CustomDialogTwoButtons.showDialog(this, replace, getString(R.string.str_btn_zoom_in), getString(R.string.str_btn_zoom_out), getString(R.string.str_btn_remove), new PermissionDialogCallback(this, 0));
                    return false;
                }
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a cancelable progress dialog with the given string resource, then hands that dialog to
     * the load task as its only parameter. Cancelling the dialog goes to the same callback.
     */
    public final void runTaskWithProgress(int i, BackgroundTask callback) {
        Object[] params = new Object[1];
        TrackLibrary library = this.trackLibrary;
        // The context comes from the library, not from this activity, so the dialog belongs to the
        // activity that created the library.
        Context context = (BaseActivity) library.context;
        String str = context.getString(i);
        LoadingDialog progressDialog = new LoadingDialog(context, R.style.AppCompatProgressDialogStyle);
        progressDialog.message = str;
        params[0] = progressDialog;
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelListener(callback, 0));
        new LibraryLoadTask(library, callback).execute(params);
    }

    public final void trackLaunchCount() {
        BaseActivity baseActivity = this;
        if (!isPremium) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            int count = defaultSharedPreferences.getInt("pref_count", 0);
            defaultSharedPreferences.edit().putInt("pref_count", count + 1).apply();
            // The stored count is read before the increment, so this first fires when the stored
            // count is 30. That is the same point at which checkTrialLimit starts returning true.
            if (count > 29) {
                PackageManager packageManager = baseActivity.activity.getPackageManager();
                try {
                    ActivityInfo activityInfo = packageManager.getActivityInfo(baseActivity.activity.getComponentName(), 0);
                    // Strips the package prefix from the class name, so
                    // "com.mitarix.mp3tageditor.MainActivity" logs as "MainActivity". An activity
                    // outside the package throws here and is only logged.
                    String activityName = activityInfo.name.split(getApplicationContext().getPackageName() + ".")[1];
                    appVersion = DurationFormatter.getAppVersion(this);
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
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        for (ActivityManager.RunningTaskInfo next : activityManager.getRunningTasks(1)) {
            if (next.topActivity.getClassName().equals("com.android.phone.InCallScreen") || next.topActivity.getClassName().equals("com.android.contacts.DialtactsActivity")) {
                Toast.makeText(this, "Phone Call Screen.", 0).show();
            }
            if (next.topActivity.getClassName().equals("com.android.mms.ui.ConversationList") || next.topActivity.getClassName().equals("com.android.mms.ui.ComposeMessageActivity")) {
                Toast.makeText(this, "Send SMS Screen.", 0).show();
            }
            if (next.topActivity.getClassName().equals("com.example.checkcurrentrunningapplication.Main")) {
                Toast.makeText(this, "Check Current Running Application Example Screen.", 0).show();
            }
            Log.i("TAG", "===============================");
            Log.i("TAG", "aTask.baseActivity: " + next.baseActivity.flattenToShortString());
            Log.i("TAG", "aTask.baseActivity: " + next.baseActivity.getClassName());
            Log.i("TAG", "aTask.topActivity: " + next.topActivity.flattenToShortString());
            Log.i("TAG", "aTask.topActivity: " + next.topActivity.getClassName());
            Log.i("TAG", "===============================");
        }
        // Integer.MAX_VALUE asks for every running service. The name match ignores case.
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicService.class.getName().equalsIgnoreCase(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only after showing the limit dialog, which happens once a non-premium user has
     * 30 or more recorded launches.
     */
    public final boolean checkTrialLimit(String str) {
        if (isPremium || PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("pref_count", 0) < 30) {
            return false;
        }
        showTrialLimitDialog(str);
        return true;
    }

    public final void openMarketPage() {
        // If nothing handles the market: scheme, the toast below is shown instead of an exception
        // being thrown.
        Uri parse = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW").setData(parse);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.str_market_not_found, 0).show();
        }
    }

    /**
     * Reloads the settings into static fields that every activity shares. The defaults apply until
     * a value has been saved, and the sort default of 2 matches the field's initial value.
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
        autotagDialogEnabled = preferences.getBoolean("pref_autotagdialog", true);
        sortingCriteria = preferences.getInt("pref_sortingCriteria", 2);
    }
}
