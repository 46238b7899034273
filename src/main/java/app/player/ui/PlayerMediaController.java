/*
 * MediaController for the player screen that sends the back key to the hosting PlayerActivity; its
 * context must be that activity.
 */
package app.player.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.mitarix.mp3tageditor.player.PlayerActivity;

public final class PlayerMediaController extends MediaController {
   public PlayerMediaController(Context context) {
      super(context);
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      PlayerActivity activity = (PlayerActivity)this.getContext();
      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         // The back key leaves the player screen instead of only hiding the controller
         if(event.getAction() == KeyEvent.ACTION_UP)
            activity.onBackPressed();
      }

      // Every key, back or not, is reported as unhandled.
      return false;
   }
}
