/*
 * One BroadcastReceiver class serves two receivers, chosen by kind. Kind 0 handles the player's
 * local broadcasts: on a new-track action it retitles the action bar with artist and title,
 * refreshes the activity, shows the controller and copies the shuffle and repeat preferences into
 * the static fields and the service; on the show-controller action it only shows the controller.
 * Any other kind treats the target as a PermissionRequest and reports its result when the
 * broadcast carries the same permission list.
 */
package app.player.ui;

import app.storage.PermissionResultTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.util.Arrays;

import permissions.PermissionRequest;

public final class ReceiverDispatcher extends BroadcastReceiver {
   // Selects which kind of target handles the broadcast
   public final int kind;
   public final Object target;

   public ReceiverDispatcher(Object target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch (this.kind) {
         case 0: {
            boolean isNewTrack = intent.getAction().equals("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK");
            PlayerActivity activity = (PlayerActivity)this.target;
            // Skipped while no service is set, since the artist and title come from the service.
            if(isNewTrack && activity.musicService != null) {
               activity.actionBarTitle = activity.musicService.currentArtist + " - " + activity.musicService.currentTitle;
               activity.getSupportActionBar().setTitle(activity.actionBarTitle);
               activity.onTrackChanged();
               activity.mediaController.show(0);
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
               // Shuffle defaults to off and repeat to on when the preferences were never saved;
               // they are reread on each track change, so a changed setting applies from the next
               // track.
               PlayerActivity.shuffleMode = preferences.getBoolean("pref_Player_ShuffleMode", false);
               PlayerActivity.repeatMode = preferences.getBoolean("pref_Player_RepeatMode", true);
               MusicService service = activity.musicService;
               service.shuffle = PlayerActivity.shuffleMode;
               service.repeat = PlayerActivity.repeatMode;
            }
            if(intent.getAction().equals("com.mitarix.mp3tageditor.player.SHOW_CONTROLER") && activity.musicService != null) {
               activity.mediaController.show(0);
            }
            return;
         }
         default: {
            PermissionRequest request = (PermissionRequest)this.target;
            // The request's receiver is unregistered first, whether or not the permission list
            // below matches.
            if(context != null) {
               context.unregisterReceiver(request.receiver);
            }
            // Arrays.equals compares element by element in order, so the same permissions in
            // another order do not match, while two null arrays count as equal.
            if(Arrays.equals(intent.getStringArrayExtra("PERMISSIONS"), request.permissions)) {
               String[] permissions = request.permissions;
               boolean granted = true;
               // Every permission must be granted: with two where one is denied, granted becomes
               // true & false, which is false; an empty list leaves it true.
               for (String permission : permissions) {
                  granted &= ContextCompat.checkSelfPermission(request.activity, permission) == PackageManager.PERMISSION_GRANTED;
               }
               request.granted = granted;
               // Posting to the request's handler runs the result callback on that handler's
               // thread rather than inside onReceive.
               request.handler.post(new PermissionResultTask(request, granted, 6));
            }
            return;
         }
      }
   }
}
