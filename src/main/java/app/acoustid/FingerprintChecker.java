/*
 * Builds an AcoustID lookup request from the fingerprint and duration, fetches it, and walks the
 * JSON answer through results and then recordings until one has a non-empty title and at least one
 * artist. That match is written into the static fields of FingerprintResult and true is returned.
 * An empty body, a status other than ok, no usable recording or any exception returns false and
 * leaves those fields as they were.
 */
package app.acoustid;

import app.fingerprint.FingerprintResult;
import logging.Logger;
import util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Looks an audio fingerprint up in the AcoustID web service (v2 lookup with recordings) and, on a
 * match, puts the recording's title and artist into FingerprintResult.
 */
public final class FingerprintChecker {

    /** The application key sent as "client". */
    public static final String CLIENT = "mp3tageditor";

    public static boolean lookup(String fingerprint, int seconds) {
        try {
            // The fingerprint is URL-encoded as UTF-8 so characters reserved in a query pass
            // intact; client and duration are appended as they are.
            String body = Utils.fetchUrl("https://api.acoustid.org/v2/lookup?client=" + CLIENT
                    + "&meta=recordings&duration=" + seconds + "&fingerprint=" + URLEncoder.encode(fingerprint, "UTF-8"));
            // An empty body is rejected before parsing, since new JSONObject would throw on an
            // empty string.
            if (body.isEmpty()) {
                return false;
            }
            JSONObject answer = new JSONObject(body);
            if (!"ok".equals(answer.optString("status"))) {
                return false;
            }
            // Results come best score first; the first recording with a title and an artist wins.
            JSONArray results = answer.optJSONArray("results");
            // The null check in the loop condition ends the loop at once when results is missing
            // or is not an array; the inner loop treats recordings the same way.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONArray recordings = results.getJSONObject(i).optJSONArray("recordings");
                for (int j = 0; recordings != null && j < recordings.length(); j++) {
                    JSONObject recording = recordings.getJSONObject(j);
                    JSONArray artists = recording.optJSONArray("artists");
                    String title = recording.optString("title");
                    if (title.isEmpty() || artists == null || artists.length() == 0) {
                        continue;
                    }
                    StringBuilder artist = new StringBuilder();
                    for (int k = 0; k < artists.length(); k++) {
                        // Artist names are joined by each artist's joinphrase, or ", " when it has
                        // none, and nothing is appended after the last one. Example: artist A with
                        // joinphrase " & " and artist B give "A & B"; with no joinphrases they
                        // give "A, B".
                        artist.append(artists.getJSONObject(k).optString("name"));
                        if (k < artists.length() - 1) {
                            artist.append(artists.getJSONObject(k).optString("joinphrase", ", "));
                        }
                    }
                    FingerprintResult.title = title;
                    FingerprintResult.artist = artist.toString();
                    return true;
                }
            }
        } catch (Exception e) {
            // Network failures and JSON shape errors, such as getJSONObject on a non-object entry,
            // end here: they are logged and the method returns false.
            Logger.log(e.getLocalizedMessage());
        }
        return false;
    }
}
