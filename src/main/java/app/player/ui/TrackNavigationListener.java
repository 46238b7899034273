/*
 * Click handler for the next and previous track buttons: each makes the music service play the
 * chosen track, clears the paused flag and shows the controller.
 */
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
            if(currentActivity.playbackPaused) {
               // pause() sets playbackPaused, and changing track clears it again.
               currentActivity.playbackPaused = false;
            }
            currentActivity.mediaController.show(0);
            break;
         default:
            currentActivity = this.activity;
            MusicService service = currentActivity.musicService;
            // Previous wraps around: at index 0 the decrement gives -1, which becomes the last
            // index, for example 4 in a five-track playlist.
            --service.currentIndex;
            if(service.currentIndex < 0) {
               service.currentIndex = service.playlist.size() - 1;
            }

            service.playCurrent();
            if(currentActivity.playbackPaused) {
               currentActivity.playbackPaused = false;
            }

            // A timeout of 0 keeps the controller on screen until it is hidden.
            currentActivity.mediaController.show(0);
      }
   }
}
