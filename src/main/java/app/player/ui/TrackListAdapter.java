/*
 * Renders each PlayerTrack of the given list as a row with thumbnail, title, artist and duration
 * for the player screen. Rows are recycled through a TrackViewHolder kept in the view tag. Album
 * art is read from a per-track file in the app's files directory, and the default album image
 * shows when none is found.
 */
package app.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitarix.mp3tageditor.R;
import com.mitarix.mp3tageditor.model.MusicProvider;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import util.Utils;

import java.util.ArrayList;

public final class TrackListAdapter extends BaseAdapter {
   public final MusicProvider provider = MusicProvider.instance;
   public final ArrayList songs;
   public final PlayerActivity activity;

   public TrackListAdapter(PlayerActivity activity, ArrayList songs) {
      this.songs = songs;
      this.activity = activity;
   }

   @Override
   public final int getCount() {
      int count;
      // Any failure here, such as a null list, is logged and counts as an empty list.
      try {
         count = this.songs.size();
      } catch (Exception e) {
         e.printStackTrace();
         count = 0;
      }

      return count;
   }

   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      Context context = this.activity;
      TrackViewHolder holder;
      // A new row is inflated only when no recycled view is given; the holder spares repeated
      // findViewById lookups.
      if(convertView == null) {
         convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_row, parent, false);
         holder = new TrackViewHolder();
         holder.thumbnail = convertView.findViewById(R.id.player_row_thumbnail);
         holder.title = convertView.findViewById(R.id.player_row_title);
         holder.artist = convertView.findViewById(R.id.player_row_artist);
         holder.duration = convertView.findViewById(R.id.player_row_duration);
         convertView.setTag(holder);
      } else {
         holder = (TrackViewHolder)convertView.getTag();
      }

      PlayerTrack track = (PlayerTrack)this.songs.get(position);
      if(track != null) {
         holder.title.setText(track.title);
         holder.artist.setText(track.artist);
         // The duration is stored as text and parsed to a long before formatting; text that is not
         // a number throws NumberFormatException.
         holder.duration.setText(Utils.formatDuration(Long.parseLong(track.duration)));
         // Reset first because a recycled row may still show the previous track's art.
         holder.thumbnail.setImageBitmap(null);
         holder.thumbnail.setImageResource(R.mipmap.album);
         // Thumbnails are stored under the MediaStore id.
         long trackId = track.id;
         if(trackId > 0L) {
            // Cached album art is stored under the app's files directory
            String thumbnailPath = context != null && context.getFilesDir() != null ? context.getFilesDir().getPath() + "/albumthumbs/" + trackId
                  : null;
            // When no bitmap comes back, the default album image set above stays.
            Bitmap bitmap = MusicProvider.decodeBitmap(thumbnailPath);
            if(bitmap != null) {
               // The color filter is cleared so the album art shows in its own colors.
               holder.thumbnail.setColorFilter(null);
               holder.thumbnail.setImageBitmap(bitmap);
            }
         }
      }

      return convertView;
   }
}
