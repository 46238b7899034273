/*
 * Runs the automatic tag search for the track open in Mp3Activity and, when candidates end up in
 * BaseActivity.tracks, opens AutotagActivity with them. onPreExecute resets matchFound.
 * doInBackground first identifies the audio by fingerprint and searches with the artist and title
 * it returns, then falls back to the artist and title already in editedTag, trying buildItunesXml
 * before the URL download each time. onPostExecute decides from BaseActivity.tracks and
 * openedFromPlayer, never from matchFound. The three steps share state through the activity's
 * fields and static fields of Mp3Activity and BaseActivity.
 */
package com.mitarix.mp3tageditor;

import app.storage.BackgroundTask;

import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.library.ArtworkTrack;
import app.library.Track;
import library.TrackInfo;
import app.acoustid.FingerprintChecker;
import app.fingerprint.FingerprintResult;
import app.fingerprint.Fingerprinter;
import util.Utils;
import logging.Logger;

public final class AutotagTask extends BackgroundTask {
    public final Mp3Activity activity;
    /**
     * Mode 0 adds TYPE "0" to the intent that opens AutotagActivity; any other value sends no TYPE
     * extra.
     */
    public final int mode;

    public AutotagTask(Mp3Activity mp3Activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = mp3Activity;
    }

    /**
     * Builds a GET query with artist, album and tracktitle parameters, each URL-encoded as UTF-8,
     * e.g. "Pink Floyd" becomes "Pink+Floyd". String.valueOf turns a null argument into the text
     * "null". UTF-8 is a charset every Java platform must support, so the declared exception is
     * not expected in practice.
     */
    private static String autotagUrl(String artist, String album, String title) throws UnsupportedEncodingException {
        return "http://music.tagservice.example/z_scripts/z_autotag.php?artist="
                + URLEncoder.encode(String.valueOf(artist), "UTF-8") + "&album=" + URLEncoder.encode(String.valueOf(album), "UTF-8")
                + "&tracktitle=" + URLEncoder.encode(String.valueOf(title), "UTF-8");
    }

    @Override
    public final void onPostExecute() {
        Track trackInfo = Mp3Activity.currentTrackInfo;
        Mp3Activity mp3Activity = this.activity;
        // Rebuilds the menu before any branch, so it is refreshed on every exit, including the
        // early returns.
        mp3Activity.invalidateOptionsMenu();
        try {
            // A run launched from the player never opens the chooser: the flag is cleared and the
            // method returns with no toast, even when tracks were found.
            if (BaseActivity.tracks.size() <= 0 || mp3Activity.openedFromPlayer) {
                if (mp3Activity.openedFromPlayer) {
                    mp3Activity.openedFromPlayer = false;
                    return;
                } else if (BaseActivity.tracks.size() == 0) {
                    BaseActivity.logEvent("MP3A_Autotag_Mp3ActivityNoResults");
                    Toast.makeText(mp3Activity.getApplicationContext(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            }
            BaseActivity.logEvent("MP3A_Autotag_Mp3ActivityFoundTracks");
            Logger.log(Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum());
            Mp3Activity.editedTag.getTrackNumber();
            // Copies the edited tag's current fields into a TrackInfo sent as ORIGINALTRACK
            // alongside the candidate list.
            TrackInfo autotagTrack = new TrackInfo(Mp3Activity.editedTag.getPath(), Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle(), Mp3Activity.editedTag.getAlbum(), Mp3Activity.editedTag.getGenre(), Mp3Activity.editedTag.getReleaseYear(), Mp3Activity.editedTag.getTrackNo(), Mp3Activity.editedTag.getTrackNumber(), Mp3Activity.editedTag.getAlbumArtist(), Mp3Activity.editedTag.getSortKey(), Mp3Activity.editedTag.getDiscNumber(), Mp3Activity.editedTag.getLyrics(), Mp3Activity.editedTag.composer);
            Context context = Mp3Activity.appContext;
            Intent intent = new Intent(context, AutotagActivity.class);
            intent.putExtra("TRACKLIST", BaseActivity.tracks);
            intent.putExtra("ORIGINALTRACK", autotagTrack);
            if (this.mode == 0) {
                intent.putExtra("TYPE", "0");
            }
            mp3Activity.startActivity(intent);
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            BaseActivity.logEvent("MP3A_Exception_doUIAfter");
            Logger.log();
            // Any exception while building or starting the intent, for example a null editedTag,
            // ends in the same nothing-found toast as an empty result.
            Toast.makeText(mp3Activity.getApplicationContext(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
            Track currentInfo = Mp3Activity.currentTrackInfo;
            mp3Activity.invalidateOptionsMenu();
        }
    }

    @Override
    public final void onPreExecute() {
        // With the autotag dialog disabled, openedFromPlayer is cleared before the run, so a
        // player launch still searches and may open the chooser.
        if (!BaseActivity.autotagDialogEnabled) {
            this.activity.openedFromPlayer = false;
        }
        Track trackInfo = Mp3Activity.currentTrackInfo;
        Mp3Activity mp3Activity = this.activity;
        mp3Activity.invalidateOptionsMenu();
        if (!mp3Activity.openedFromPlayer) {
            mp3Activity.invalidateOptionsMenu();
        }
        // matchFound is set by doInBackground. It is reset here so the next run searches
        // again.
        mp3Activity.matchFound = false;
    }

    @Override
    public final void doInBackground() {
        Mp3Activity mp3Activity = this.activity;
        try {
            // Searches only when no candidates are left in tracks and the task was not launched
            // from the player; otherwise onPostExecute works with the existing tracks.
            if (BaseActivity.tracks.size() == 0 && !mp3Activity.openedFromPlayer) {
                if (!mp3Activity.matchFound) {
                    // Try to identify the track by its audio fingerprint first
                    mp3Activity.fingerprinter = Fingerprinter.compute(Mp3Activity.appContext, Mp3Activity.currentTrackInfo.getPath());
                    // Fingerprinter.compute reports through static FingerprintResult fields; a
                    // null fingerprint or a duration of -1 counts as no fingerprint.
                    if (FingerprintResult.fingerprint != null && FingerprintResult.duration != -1) {
                        int duration;
                        try {
                            duration = FingerprintResult.duration;
                        } catch (Exception e) {
                            e.printStackTrace();
                            duration = 0;
                        }
                        // The duration is stored on the activity as text and parsed back for the
                        // lookup, e.g. 215 becomes "215" and then 215 again.
                        mp3Activity.fingerprintDuration = String.valueOf(duration);
                        mp3Activity.fingerprint = FingerprintResult.fingerprint;
                        BaseActivity.logEvent("MP3A_FingerprintOK");
                        Logger.log();
                        if (!mp3Activity.fingerprint.isEmpty() && !mp3Activity.fingerprintDuration.isEmpty()) {
                            int parsedDuration = Integer.parseInt(mp3Activity.fingerprintDuration);
                            // On a true result the artist and title are read back from the static
                            // FingerprintResult fields.
                            if (FingerprintChecker.lookup(FingerprintResult.fingerprint, parsedDuration)) {
                                BaseActivity.logEvent("MP3A_AcusticIdOk");
                                Logger.log();
                                String artist = FingerprintResult.artist;
                                String title = FingerprintResult.title;
                                Track trackInfo = Mp3Activity.currentTrackInfo;
                                // Cut off a trailing part in brackets
                                int artistSpaceParen = artist.indexOf(" (");
                                // The cut applies only when the bracket is past position 0, e.g.
                                // "Queen (UK)" becomes "Queen" while "(Intro)" stays whole. A null
                                // artist throws here and ends the search in the outer catch.
                                if (!artist.isEmpty() && artistSpaceParen > 0) {
                                    artist = artist.substring(0, artistSpaceParen);
                                }
                                // A second pass catches a bracket with no space before it, e.g.
                                // "Queen(UK)" becomes "Queen".
                                int artistParen = artist.indexOf("(");
                                if (!artist.isEmpty() && artistParen > 0) {
                                    artist = artist.substring(0, artistParen);
                                }
                                // The title gets the same two passes, e.g. "Song (Live)" becomes
                                // "Song".
                                int titleSpaceParen = title.indexOf(" (");
                                if (!title.isEmpty() && titleSpaceParen > 0) {
                                    title = title.substring(0, titleSpaceParen);
                                }
                                int titleParen = title.indexOf("(");
                                if (!title.isEmpty() && titleParen > 0) {
                                    title = title.substring(0, titleParen);
                                }
                                // The cleaned names overwrite editedTag before any search, so the
                                // fallback below reads them too, and they stay in the tag even if
                                // nothing is found.
                                Mp3Activity.editedTag.setArtist(artist);
                                Mp3Activity.editedTag.setTitle(title);
                                mp3Activity.autotagResponse = "";
                                // Both names must be non-empty to search; otherwise the fallback
                                // decides with the same tag values.
                                if (!artist.isEmpty() && !title.isEmpty()) {
                                    // buildItunesXml is tried first; the URL-based download runs
                                    // only when it found no match.
                                    String response = mp3Activity.autotagResponse = BaseActivity.buildItunesXml(Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle());
                                    if (BaseActivity.parseTracksXml(Mp3Activity.editedTag, response) != null) {
                                        mp3Activity.matchFound = true;
                                        BaseActivity.logEvent("MP3A_TrackFoundScriptFingerprint_IT");
                                        Logger.log();
                                    } else {
                                        BaseActivity.logEvent("MP3A_TrackNotFoundScriptFingerprint_IT");
                                        Logger.log();
                                    }
                                    // The assignment inside the condition stores the download in
                                    // autotagResponse, and parsing runs only when it is non-empty.
                                    // Because of &&, the download is skipped entirely once the
                                    // first search matched.
                                    if (!mp3Activity.matchFound
                                            && !(mp3Activity.autotagResponse = Utils.fetchUrl(autotagUrl(
                                            Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getAlbum(),
                                            Mp3Activity.editedTag.getTitle()))).isEmpty()) {
                                        if (BaseActivity.parseTracksXml(Mp3Activity.editedTag, mp3Activity.autotagResponse) != null) {
                                            mp3Activity.matchFound = true;
                                            BaseActivity.logEvent("MP3A_TrackFoundScriptFingerprint_Z");
                                            Logger.log();
                                        } else {
                                            mp3Activity.matchFound = false;
                                            BaseActivity.logEvent("MP3A_TrackNotFoundScriptFingerprint_Z");
                                            Logger.log();
                                        }
                                    }
                                }
                            } else {
                                BaseActivity.logEvent("MP3A_acusticIdNotFound");
                                Logger.log();
                            }
                        }
                    } else {
                        BaseActivity.logEvent("MP3A_FingerprintNotFound");
                        Logger.log();
                    }
                    ((Vibrator) Mp3Activity.appContext.getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                // Fall back to a search by the current artist and title
                if (!mp3Activity.matchFound) {
                    // Clears any earlier response, so a fallback that makes no request leaves
                    // autotagResponse empty.
                    mp3Activity.autotagResponse = "";
                    // Needs both artist and title; with either empty no request is made and the
                    // run logs TrackNotFoundAtAll.
                    if (!Mp3Activity.editedTag.getArtist().isEmpty() && !Mp3Activity.editedTag.getTitle().isEmpty()) {
                        String response = mp3Activity.autotagResponse = BaseActivity.buildItunesXml(Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getTitle());
                        if (BaseActivity.parseTracksXml(Mp3Activity.editedTag, response) != null) {
                            mp3Activity.matchFound = true;
                            BaseActivity.logEvent("MP3A_TrackFoundScript_IT");
                            Logger.log();
                        } else {
                            BaseActivity.logEvent("MP3A_TrackNotFoundScript_IT");
                            Logger.log();
                        }
                        // Same order as the fingerprint branch: the URL download with artist,
                        // album and title runs only when the first search found nothing.
                        if (!mp3Activity.matchFound && !(mp3Activity.autotagResponse = Utils.fetchUrl(autotagUrl(
                                Mp3Activity.editedTag.getArtist(), Mp3Activity.editedTag.getAlbum(),
                                Mp3Activity.editedTag.getTitle()))).isEmpty()) {
                            if (BaseActivity.parseTracksXml(Mp3Activity.editedTag, mp3Activity.autotagResponse) != null) {
                                mp3Activity.matchFound = true;
                                BaseActivity.logEvent("MP3A_TrackFoundScript_Z");
                                Logger.log();
                            } else {
                                BaseActivity.logEvent("MP3A_TrackNotFoundScript_Z");
                                Logger.log();
                                mp3Activity.matchFound = false;
                            }
                        }
                    }
                    if (!mp3Activity.matchFound) {
                        BaseActivity.logEvent("MP3A_TrackNotFoundAtAll");
                        Logger.log();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the search, leaving matchFound as it was at that point.
            Logger.log(e.getLocalizedMessage());
            BaseActivity.logEvent("MP3A_Exception_Work");
            Logger.log();
        }
    }
}
