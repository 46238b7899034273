/*
 * Fills the track information screen each time it is shown, using data about the track held in
 * Mp3Activity.editedTag. jaudiotagger reads the file's audio header to supply bitrate, sample
 * rate, channels, format and lossless state, while path, size and duration come from the tag
 * object. Any exception is logged, and the fields after the failing step keep their old text.
 */
package com.mitarix.mp3tageditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import logging.Logger;
import app.storage.StorageHelper;

public class TrackInfoFragment extends BaseInfoFragment implements View.OnClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_info, container, false);
    }

    @Override
    public final void onShown() {
        app.library.ArtworkTrack tags = Mp3Activity.editedTag;
        try {
            // The header is read first, so a file that cannot be read leaves every field
            // unchanged.
            org.jaudiotagger.audio.AudioHeader header = org.jaudiotagger.audio.AudioFileIO.read(new File(tags.getPath())).getAudioHeader();
            String bitRate = header.getBitRate();
            String sampleRate = header.getSampleRate();
            String channels = header.getChannels();
            String encodingType = header.getFormat();
            String isLossless = header.isLossless() ? "Yes" : "No";
            setTextOf(tags.getPath(), R.id.info_path);
            // Size is shown only when the tag carries a file size.
            if (!tags.getFileSize().isEmpty()) {
                long bytes = Long.parseLong(tags.getFileSize());
                new StorageHelper(requireContext());
                // Uses decimal megabytes: 5432100 bytes becomes 5432 by integer division, then
                // 5.432, shown as "5.43 MB". The default locale's format may use a comma as the
                // decimal separator.
                String sizeMB = String.format("%.2f", bytes / 1000L / 1000.0) + " MB";
                setTextOf(sizeMB, R.id.info_size);
            }
            // A non-numeric duration throws here, and the remaining fields are not set.
            String duration = util.Utils.formatDuration(Long.parseLong(tags.getDurationMs()));
            setTextOf(duration, R.id.info_duration);
            setTextOf(bitRate + " kbps", R.id.info_bitrate);
            setTextOf(sampleRate + " Hz", R.id.info_sample_rate);
            setTextOf(channels, R.id.info_channels);
            setTextOf(encodingType, R.id.info_format);
            setTextOf(isLossless, R.id.info_lossless);
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
    }
}
