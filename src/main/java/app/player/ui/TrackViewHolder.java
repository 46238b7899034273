/*
 * Caches the four views of one track row in the row's tag so TrackListAdapter can reuse them.
 */
package app.player.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class TrackViewHolder {
   public ImageView thumbnail;
   public TextView title;
   public TextView artist;
   public TextView duration;

   public TrackViewHolder() {
      this.thumbnail = null;
      this.title = null;
      this.artist = null;
      this.duration = null;
   }
}
