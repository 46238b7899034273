/*
 * Lets the user edit, clear and render the current track's lyrics. showTags puts the lyrics of
 * Mp3Activity.currentTrack into the edit box, and storeTags writes the box back through setLyrics.
 * The floating button clears both at once. onClick builds an HTML page from the display name and
 * the lyrics and loads it into a WebView run by LyricsWebViewClient.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.tag.editor.AppUtils;
import app.tag.editor.BaseFragment;
import app.tag.editor.LyricsPage;
import app.tag.editor.LyricsWebViewClient;
import app.tag.editor.model.Mp3Track;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LyricsFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public void storeTags() {
        Mp3Activity.currentTrack.setLyrics(getFieldText(R.id.lyricsEdit));
    }

    @Override
    public View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyrics, container, false);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_lyrics);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the track field and the edit box together, so a later storeTags keeps the
                // lyrics empty.
                Mp3Activity.currentTrack.lyrics = "";
                setFieldText(R.id.lyricsEdit, "");
                AppUtils.logEvent("FragmentDeleteLyrics");
            }
        });
        return view;
    }

    @Override
    public void showTags() {
        try {
            // Exceptions, such as one from a null current track, are printed and leave the box
            // unchanged.
            setFieldText(R.id.lyricsEdit, Mp3Activity.currentTrack.getLyrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Mp3Track mp3 = Mp3Activity.currentTrack;
        LyricsPage page = new LyricsPage();
        b.k.a.e_2 activity = d();
        // Lyrics are rendered as HTML in an offscreen WebView
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new LyricsWebViewClient(page, activity));
        // Text is HTML-encoded before newlines become <br />, so the added tags are not escaped;
        // for example, lyrics "a<b\nc" become "a&lt;b<br />c".
        webView.loadDataWithBaseURL(null,
                "<html><body>" + String.format("<h1>%s</h1><p>%s</p>",
                        TextUtils.htmlEncode(String.valueOf(mp3.getDisplayName())),
                        TextUtils.htmlEncode(mp3.getLyrics()).replace("\n", "<br />")) + "</body></html>",
                "text/HTML", "UTF-8", null);
    }
}
