/*
 * Edits the current track's basic tags. showTags copies ten fields from Mp3Activity.currentTrack
 * into edit boxes, and storeTags reads the same ten back into the track. If their field text is
 * null, comment, album artist, composer and disc number are stored as empty strings; the other six
 * are passed on as read.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tag.editor.BaseFragment;
import app.tag.editor.model.Mp3Track;

public class BasicFragment extends BaseFragment {
    @Override
    public void storeTags() {
        // Writes straight into the shared Mp3Activity.currentTrack, so the changes show in every
        // fragment that reads it.
        Mp3Track track = Mp3Activity.currentTrack;
        track.artist = getFieldText(R.id.artistEdit);
        track.title = getFieldText(R.id.titleEdit);
        track.setAlbum(getFieldText(R.id.albumEdit));
        track.setTrackNumber(getFieldText(R.id.trackEdit));
        track.setYear(getFieldText(R.id.yearEdit));
        track.setGenre(getFieldText(R.id.genreEdit));
        String text = getFieldText(R.id.commentEdit);
        // Null text becomes an empty string, so comment, album artist and composer are not set to
        // null here.
        if (text == null) {
            text = "";
        }
        track.comment = text;
        text = getFieldText(R.id.albumArtistEdit);
        if (text == null) {
            text = "";
        }
        track.albumArtist = text;
        text = getFieldText(R.id.composerEdit);
        if (text == null) {
            text = "";
        }
        track.composer = text;
        String discNumber = getFieldText(R.id.discnumberEdit);
        if (discNumber == null) {
            discNumber = "";
        }
        // A disc number of five or more characters keeps only its first four, so "12345" becomes
        // "1234". Four or fewer characters pass unchanged.
        if (discNumber.length() > 4) {
            discNumber = discNumber.substring(0, 4);
        }
        track.discNumber = discNumber;
    }

    @Override
    public View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here; the fields are filled later by showTags.
        View view = inflater.inflate(R.layout.fragment_basic, container, false);
        return view;
    }

    @Override
    public void showTags() {
        // Mirrors storeTags field for field, so text shown here and then stored unchanged
        // round-trips.
        Mp3Track track = Mp3Activity.currentTrack;
        setFieldText(R.id.artistEdit, track.getArtist());
        setFieldText(R.id.titleEdit, track.getTitle());
        setFieldText(R.id.albumEdit, track.getAlbum());
        setFieldText(R.id.trackEdit, track.getTrackNumber());
        setFieldText(R.id.yearEdit, track.getYear());
        setFieldText(R.id.genreEdit, track.getGenre());
        setFieldText(R.id.commentEdit, track.getComment());
        setFieldText(R.id.albumArtistEdit, track.getAlbumArtist());
        setFieldText(R.id.composerEdit, track.getComposer());
        setFieldText(R.id.discnumberEdit, track.getDiscNumber());
    }
}
