/*
 * A tab page that shows and edits the tags of the track held in the shared Mp3Activity.editedTag.
 * onShown copies the tag values, the artwork and the lyrics into the views. onHidden writes the
 * view texts back into that same object. Tapping the artwork opens or closes Mp3Activity's shared
 * bottom sheet.
 */
package com.mitarix.mp3tageditor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.library.ArtworkTrack;

public class EditTagFragment extends BaseInfoFragment implements View.OnClickListener {

	public static View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The static rootView gets its own inflation, separate from the view returned below.
		// onShown and onHidden reach their views through getView().
		rootView = inflater.inflate(R.layout.edit_tag_info, container, false);
		View view = inflater.inflate(R.layout.edit_tag_info, container, false);
		return view;
	}

	@Override
	public final void onShown() {
		// Any failure, such as a null editedTag, is printed, and the fields after the failing step
		// stay unfilled.
		try {
			ArtworkTrack currentTags = Mp3Activity.editedTag;
			ImageView image = getView().findViewById(R.id.imageViewArt);
			// When artwork2 is null there is no image, so the default art resource is shown.
			if (currentTags.artwork2 == null) {
				image.setImageResource(R.mipmap.default_art);
			} else {
				image.setImageDrawable(new BitmapDrawable(getResources(), currentTags.artwork2));
			}
			setTextOf(currentTags.getArtist(), R.id.edit_artist);
			setTextOf(currentTags.getTitle(), R.id.edit_title1);
			setTextOf(currentTags.getAlbum(), R.id.edit_album);
			// View ids do not match the field names: track number uses edit_year2, release year
			// edit_genre2, album artist album_key and disc number editComment. onHidden reads the
			// values back through the same ids.
			setTextOf(currentTags.getTrackNo(), R.id.edit_year2);
			setTextOf(currentTags.getReleaseYear(), R.id.edit_genre2);
			setTextOf(currentTags.getGenre(), R.id.edit_genre1);
			setTextOf(currentTags.getAlbumArtist(), R.id.album_key);
			setTextOf(currentTags.getSortKey(), R.id.sort_key);
			setTextOf(currentTags.getDiscNumber(), R.id.editComment);
			setTextOf(currentTags.getLyrics(), R.id.editUnsynchronisedTags);
			TextView lyrics = getView().findViewById(R.id.editUnsynchronisedTags2);
			// When lyrics are disabled, the second lyrics view is hidden, but the first one is
			// still filled.
			if (!BaseActivity.lyricsEnabled) {
				lyrics.setVisibility(View.GONE);
			} else {
				setTextOf(currentTags.getLyrics(), R.id.editUnsynchronisedTags2);
				lyrics.setVisibility(View.VISIBLE);
			}
			// set listeners for more button
			image.setClickable(true);
			image.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onHidden() {
		// Unlike onShown, this has no try block, so a null editedTag or a missing view throws
		// here.
		ArtworkTrack currentTags = Mp3Activity.editedTag;
		currentTags.setArtist(getTextOf(R.id.edit_artist));
		currentTags.setTitle(getTextOf(R.id.edit_title1));
		currentTags.setAlbum(getTextOf(R.id.edit_album));
		// Fields assigned directly get an empty string in place of null; the setter-based fields
		// get getTextOf's result unchanged.
		String text = getTextOf(R.id.edit_year2);
		if (text == null) {
			text = "";
		}
		currentTags.trackNo = text;
		text = getTextOf(R.id.edit_genre2);
		if (text == null) {
			text = "";
		}
		currentTags.releaseYear2 = text;
		currentTags.setGenre(getTextOf(R.id.edit_genre1));
		text = getTextOf(R.id.album_key);
		if (text == null) {
			text = "";
		}
		currentTags.albumArtist = text;
		text = getTextOf(R.id.sort_key);
		if (text == null) {
			text = "";
		}
		currentTags.sortKey = text;
		text = getTextOf(R.id.editComment);
		if (text == null) {
			text = "";
		}
		currentTags.discNumber = text;
		currentTags.setLyrics(getTextOf(R.id.editUnsynchronisedTags));
	}

	@Override
	public void onClick(View v) {
		// bottomSheetOpen is a shared flag kept next to the behavior's state; each tap flips the
		// flag and sets the matching state.
		if (!Mp3Activity.bottomSheetOpen) {
			Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			Mp3Activity.bottomSheetOpen = true;
		} else {
			Mp3Activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			Mp3Activity.bottomSheetOpen = false;
		}

	}
}
