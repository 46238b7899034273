/*
 * Adapts the player screen's bound MusicService to the MediaController callbacks, so the stock
 * controller reads position, duration and play state from the service's player and drives pause,
 * resume and seek on it. Reads go through the activity's musicService and isBound fields and
 * report zero or false until both are set. Pause and start also keep the activity's playbackPaused
 * flag in step and broadcast the show-controller action so the controller is redrawn.
 */
package app.player.ui;

import android.content.Intent;
import android.widget.MediaController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

public final class PlayerControlAdapter implements MediaController.MediaPlayerControl {
   public final PlayerActivity activity;

   public PlayerControlAdapter(PlayerActivity activity) {
      this.activity = activity;
   }

   /**
    * Pausing and seeking in both directions are always offered; the controller uses these answers
    * to enable its buttons.
    */
   @Override
   public final boolean canPause() {
      return true;
   }

   @Override
   public final boolean canSeekBackward() {
      return true;
   }

   @Override
   public final boolean canSeekForward() {
      return true;
   }

   /**
    * Both this and getBufferPercentage return a fixed 0, so no audio session id or buffer progress
    * is reported.
    */
   @Override
   public final int getAudioSessionId() {
      return 0;
   }

   @Override
   public final int getBufferPercentage() {
      return 0;
   }

   @Override
   public final int getCurrentPosition() {
      PlayerActivity playerActivity = this.activity;
      int position;
      // Position, like duration below, reads as 0 while unbound or while no track is playing or
      // paused (pause sets playbackPaused), so the player is only asked once it holds a prepared track.
      if(playerActivity.musicService != null && playerActivity.isBound && (playerActivity.musicService.player.isPlaying() || playerActivity.playbackPaused)) {
         position = this.activity.musicService.player.getCurrentPosition();
      } else {
         position = 0;
      }

      return position;
   }

   @Override
   public final int getDuration() {
      PlayerActivity playerActivity = this.activity;
      int duration;
      if(playerActivity.musicService != null && playerActivity.isBound && (playerActivity.musicService.player.isPlaying() || playerActivity.playbackPaused)) {
         duration = this.activity.musicService.player.getDuration();
      } else {
         duration = 0;
      }

      return duration;
   }

   @Override
   public final boolean isPlaying() {
      PlayerActivity playerActivity = this.activity;
      boolean playing;
      // Unlike position and duration, the play state needs no playbackPaused check, because a
      // paused player simply reports false.
      if(playerActivity.musicService != null && playerActivity.isBound) {
         playing = this.activity.musicService.player.isPlaying();
      } else {
         playing = false;
      }

      return playing;
   }

   @Override
   public final void pause() {
      PlayerActivity playerActivity = this.activity;
      // Set before pausing so getCurrentPosition and getDuration keep reading the paused track
      // instead of dropping to 0.
      playerActivity.playbackPaused = true;
      MusicService service = playerActivity.musicService;
      service.player.pause();
      Intent intent = new Intent("com.mitarix.mp3tageditor.player.SHOW_CONTROLER");
      LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
   }

   @Override
   public final void seekTo(int position) {
      // Forwarded without the bound check the readers use; the position is in milliseconds, as
      // MediaPlayer expects.
      this.activity.musicService.player.seekTo(position);
   }

   @Override
   public final void start() {
      MusicService service = this.activity.musicService;
      // With the flag cleared, position and duration are read only while the player reports that
      // it is playing.
      this.activity.playbackPaused = false;
      service.player.start();
      Intent intent = new Intent("com.mitarix.mp3tageditor.player.SHOW_CONTROLER");
      LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
   }
}
