package app.player.ui;

import android.view.View;

import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

public final class TrackNavigationListener implements View.OnClickListener {
   // 0 plays the next track, any other value the previous one
   public final int kind;
   public final PlayerActivity activity;

   public TrackNavigationListener(PlayerActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      PlayerActivity currentActivity;
      switch (this.kind) {
         case 0:
            currentActivity = this.activity;
            currentActivity.musicService.playNext();
            if(currentActivity.isActive) {
               // pause() sets isActive, and changing track clears it again.
               currentActivity.isActive = false;
            }
            // show(0) keeps the controller visible until it is hidden explicitly.
            currentActivity.mediaController.show(0);
            break;
         default:
            currentActivity = this.activity;
            MusicService mux = currentActivity.musicService;
            --mux.currentIndex;
            // Stepping back from the first track wraps to the last one; an empty playlist leaves
            // the index at -1.
            if(mux.currentIndex < 0) {
               mux.currentIndex = mux.playlist.size() - 1;
            }

            mux.playCurrent();
            if(currentActivity.isActive) {
               currentActivity.isActive = false;
            }

            currentActivity.mediaController.show(0);
      }
   }
}
