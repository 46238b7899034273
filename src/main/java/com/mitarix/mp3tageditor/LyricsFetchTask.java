/*
 * Fetches lyrics for the tag being edited and reports the outcome to the user. doInBackground asks
 * LyricsLookup for a result, stores it on the activity as lyricsResult and copies its lyrics into
 * Mp3Activity.editedTag. onPostExecute then picks a toast from lyricsResult and, when lyrics were
 * found, fills the fragment's editUnsynchronisedTags field from editedTag and vibrates for 50 ms.
 */
package com.mitarix.mp3tageditor;

import app.storage.BackgroundTask;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import app.library.ArtworkTrack;
import logging.Logger;
import app.lyrics.LyricsLookup;

public final class LyricsFetchTask extends BackgroundTask {
    public final Mp3Activity activity;
    public final EditTagFragment fragment;

    public LyricsFetchTask(Mp3Activity mp3Activity, EditTagFragment editTagFragment) {
        super(1);
        this.activity = mp3Activity;
        this.fragment = editTagFragment;
    }

    @Override
    public final void onPostExecute() {
        this.activity.invalidateOptionsMenu();
        BaseActivity.logEvent("IconFragmentGetLyrics");
        try {
            // A null lookup result gives lyrics_not_found, while a result with empty lyrics gives
            // nothing_found below.
            if (this.activity.lyricsResult == null) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.lyrics_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // Bail out with a toast when there is no edited tag or the lyrics fetched in doInBackground are
            // empty.
            if (Mp3Activity.editedTag == null || this.activity.lyricsResult.getLyrics().isEmpty()) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!this.activity.lyricsResult.getLyrics().isEmpty()) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.lyrics_found, Toast.LENGTH_SHORT).show();
                // Reads the lyrics back from editedTag, which doInBackground set from the same
                // result.
                this.fragment.setTextOf(Mp3Activity.editedTag.getLyrics(), R.id.editUnsynchronisedTags);
                ((Vibrator) Mp3Activity.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                Toast.makeText(this.activity.getApplicationContext(), R.string.lyrics_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    @Override
    public final void onPreExecute() {
        Mp3Activity.editedTag = Mp3Activity.editedTag;
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public final void doInBackground() {
        try {
            // The result becomes lyricsResult even when null, and onPostExecute reads it later. Its lyrics are
            // copied into editedTag only when it is non-null.
            ArtworkTrack result = LyricsLookup.find(Mp3Activity.editedTag, 3);
            this.activity.lyricsResult = result;
            if (result != null) {
                Mp3Activity.editedTag.setLyrics(result.getLyrics());
            }
        } catch (Exception e) {
            // If the lookup throws, lyricsResult keeps its value from before this run, and
            // onPostExecute reports on that value.
            Logger.log(e.getLocalizedMessage());
        }
    }
}
