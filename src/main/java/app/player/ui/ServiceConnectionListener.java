/*
 * Connects the player screen to its music service. On connect it stores the service from the
 * binder and, when the static song list has tracks, hands that list to the service and starts
 * playing from the first track. On disconnect it clears the activity's bound flag.
 */
package app.player.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

public final class ServiceConnectionListener implements ServiceConnection {
   // 0 binds the player to the music service
   public final int mode;
   public final Object target;

   public ServiceConnectionListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      switch (this.mode) {
         case 0:
            MusicService service = ((MusicServiceBinder)binder).service;
            PlayerActivity activity = (PlayerActivity)this.target;
            activity.musicService = service;
            // Rebuilds the options menu now that a service is available.
            activity.invalidateOptionsMenu();
            if(PlayerActivity.songList.size() > 0) {
               MusicService musicService = activity.musicService;
               musicService.playlist = PlayerActivity.songList;
               // isBound is set only when there are songs, so with an empty list the control
               // adapter keeps reporting nothing even though musicService is set.
               activity.isBound = true;
               if(activity.playbackPaused) {
                  activity.playbackPaused = false;
               }

               musicService.currentIndex = 0;
               activity.musicService.playCurrent();
               activity.mediaController.show(0);
            }
            break;
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      switch (this.mode) {
         case 0:
            ((PlayerActivity)this.target).isBound = false;
            break;
      }

   }
}
