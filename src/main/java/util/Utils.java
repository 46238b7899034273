/*
 * Static helpers with no state of their own, used across the app. Both download helpers go through
 * open, which applies the optional base-URL override and 15-second timeouts. Both close the
 * connection in finally and turn any exception into an empty or null result after logging it.
 * indexOfPath casts each element to Track, so it works only on lists of tracks.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.library.Track;
import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: track lookup by path, HTTP downloads, time formatting, keyboard hiding.
 */
public final class Utils {

    /**
     * When this system property names a base such as "http://127.0.0.1:8080", every download goes
     * there instead of the URL's own scheme and host; path and query are kept.
     */
    public static final String WEB_BASE_PROPERTY = "mp3tageditor.web.base";

    private Utils() {
    }

    /**
     * Index of the first track in list with this path, or -1. Group header rows (a non-empty
     * albumId, see Mp3ListAdapter.sortItemsByField) carry the path of the track below them and are
     * skipped.
     */
    public static int indexOfPath(String path, List<?> list) {
        for (int i = 0; i < list.size(); i++) {
            // Every element must be a Track, or the cast throws ClassCastException, and getAlbumId
            // must not return null.
            Track track = (Track) list.get(i);
            if (track.getAlbumId().isEmpty() && track.getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        URL target = new URL(url);
        // The property is read on every call, so setting it while the app runs redirects later
        // downloads without a restart.
        String base = System.getProperty(WEB_BASE_PROPERTY);
        if (base != null && !base.isEmpty()) {
            if (base.endsWith("/")) {
                // getFile returns the path plus the query, which begins with a slash whenever a
                // path exists; trimming one trailing slash from the base keeps the join from
                // doubling it.
                base = base.substring(0, base.length() - 1);
            }
            // Scheme, host, port and user info all come from the base; a fragment after # is
            // dropped, because getFile leaves it out.
            target = new URL(base + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        // Both limits are 15 seconds, given in milliseconds; a timeout surfaces as an exception
        // and so ends as the callers' empty or null result.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /**
     * The body of an HTTP GET as UTF-8 text, or "" on any failure or error status.
     */
    public static String fetchUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // Any status of 400 or above returns "" before the body is read, so an error page is
            // never handed back as content.
            if (connection.getResponseCode() >= 400) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes the stream even when a read fails, and the outer catch
            // then logs the error and returns "".
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // All bytes are gathered first and decoded once, so a multibyte UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.log(url, e.getLocalizedMessage());
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The image at url, or null when it can't be downloaded or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // HttpURLConnection.getInputStream throws for an error status, so such a reply lands
            // in the catch and gives null.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, and that null is passed
                // straight back to the caller.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.log(url, e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Milliseconds as "m:ss", for example 225000 gives "3:45" and 3725000 gives "62:05".
     */
    public static String formatDuration(long ms) {
        // Integer division drops the part below a second, so 59999 ms gives "0:59"; minutes are
        // not carried over into hours.
        long seconds = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A size in bytes as megabytes with two decimals, as the track info page shows it: 3,500,000
     * gives "3.50 MB" (the size slot of a Track, folder totals).
     */
    public static String formatSize(long bytes) {
        // The long division by 1000 comes first and drops everything below a kilobyte, so 1999
        // bytes becomes 1 / 1000.0 and shows as "0.00 MB". The number is formatted in the default
        // locale, so some locales show a comma as the decimal mark.
        return String.format("%.2f", bytes / 1000L / 1000.0) + " MB";
    }

    /**
     * The versionName of this app, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in the package info, so null is mapped to "" just like a
            // failed lookup.
            return version == null ? "" : version;
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return "";
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or view makes the call do nothing instead of throwing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Records the purchase fields (name, value pairs) in the log.
     */
    public static void logFields(String[] fields) {
        if (fields != null) {
            // The cast hands the array over as the varargs list itself, so its entries are joined
            // with spaces rather than logged as one array object.
            Logger.log((Object[]) fields);
        }
    }

    /**
     * Appends to the caller's builder, which keeps growing across calls, and returns the builder's
     * whole content: a builder holding "x" with "a" and "b" gives "xab".
     */
    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
