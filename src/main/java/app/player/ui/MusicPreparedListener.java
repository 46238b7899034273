/*
 * Starts playback as soon as the service's player has prepared a track, then broadcasts the
 * show-controller action locally so the player screen displays its media controller.
 */
package app.player.ui;

import android.content.Intent;
import android.media.MediaPlayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitarix.mp3tageditor.player.MusicService;

public final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
   public final MusicService service;

   public MusicPreparedListener(MusicService service) {
      this.service = service;
   }

   @Override
   public final void onPrepared(MediaPlayer mediaPlayer) {
      service.player.start();
      Intent intent = new Intent("com.mitarix.mp3tageditor.player.SHOW_CONTROLER");
      // Sent through the local broadcast manager, so only receivers in this app get it;
      // ReceiverDispatcher kind 0 reacts by showing the controller.
      LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
   }
}
