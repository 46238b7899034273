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
        return inflater.inflate(2131558470, container, false);
    }

    /**
     * Fills the info fields from the edited track's tags and audio header. Any exception, such as
     * an unreadable file or a non-numeric size or duration, is logged and stops the remaining
     * fields from being filled.
     */
    @Override
    public final void onShown() {
        app.library.ArtworkTrack tags = Mp3Activity.editedTag;
        try {
            org.jaudiotagger.audio.AudioHeader header = org.jaudiotagger.audio.AudioFileIO.read(new File(tags.getPath())).getAudioHeader();
            String bitRate = header.getBitRate();
            String sampleRate = header.getSampleRate();
            String channels = header.getChannels();
            String encodingType = header.getFormat();
            String isLossless = header.isLossless() ? "Yes" : "No";
            setTextOf(tags.getPath(), 2131362288);
            // An empty size string leaves the size field unchanged.
            if (!tags.getFileSize().isEmpty()) {
                long bytes = Long.parseLong(tags.getFileSize());
                new StorageHelper(requireContext());
                // Divides to whole kilobytes first, then by 1000.0: 3,500,000 bytes gives 3500,
                // shown as "3.50 MB". The decimal separator follows the default locale.
                String sizeKB = String.format("%.2f", bytes / 1000L / 1000.0) + " MB";
                setTextOf(sizeKB, 2131362056);
            }
            String duration = util.Utils.formatDuration(Long.parseLong(tags.getDurationMs()));
            setTextOf(duration, 2131362035);
            setTextOf(bitRate + " kbps", 2131361916);
            setTextOf(sampleRate + " Hz", 2131362323);
            setTextOf(channels, 2131361974);
            setTextOf(encodingType, 2131362070);
            setTextOf(isLossless, 2131362142);
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
    }
}
