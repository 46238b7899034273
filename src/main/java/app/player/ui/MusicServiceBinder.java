/*
 * Binder carrying the music service; ServiceConnectionListener casts the received IBinder to it to
 * reach the service.
 */
package app.player.ui;

import android.os.Binder;

import com.mitarix.mp3tageditor.player.MusicService;

public final class MusicServiceBinder extends Binder {
   public final MusicService service;

   public MusicServiceBinder(MusicService service) {
      this.service = service;
   }
}
