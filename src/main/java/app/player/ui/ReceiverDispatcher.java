package app.player.ui;

import app.storage.IndexedTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.internal.util.r_2;
import com.google.android.gms.ads.internal.util.x_2;
import com.google.android.gms.internal.ads.I3_2;
import com.google.android.gms.internal.ads.To;
import com.google.android.gms.internal.ads.Um;
import com.google.android.gms.internal.ads.g3_2;
import com.google.android.gms.internal.ads.vm;
import com.mitarix.mp3tageditor.MainActivity;
import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import compat.ContextPermissions;

import events.BroadcastHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import permissions.PermissionRequest;

/**
 * One receiver class dispatches by kind, and target must be the type each branch casts it to.
 */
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
            // Expects every intent delivered here to carry an action.
            boolean isNewTrack = intent.getAction().equals("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK");
            PlayerActivity activity = (PlayerActivity)this.target;
            if(isNewTrack && activity.musicService != null) {
               activity.trackTitle = activity.musicService.currentArtist + " - " + activity.musicService.currentTitle;
               activity.n().T(activity.trackTitle);
               activity.onTrackChanged();
               activity.mediaController.show(0);
               // Shuffle and repeat are read again from preferences on each new track; repeat
               // defaults to on and shuffle to off.
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
               PlayerActivity.shuffleMode = preferences.getBoolean("pref_Player_ShuffleMode", false);
               PlayerActivity.repeatMode = preferences.getBoolean("pref_Player_RepeatMode", true);
               MusicService service = activity.musicService;
               // Copies the settings to the service so the static fields and the service agree.
               service.shuffleMode = PlayerActivity.shuffleMode;
               service.repeatMode = PlayerActivity.repeatMode;
            }
            if(intent.getAction().equals("com.mitarix.mp3tageditor.player.SHOW_CONTROLER") && activity.musicService != null) {
               activity.mediaController.show(0);
            }
            return;
         }
         case 1:
            ((BroadcastHandler)this.target).onBroadcast();
            return;
         case 2: {
            r_2 registry = (r_2)this.target;
            // Holding the registry lock keeps registrations from changing while matches are
            // collected and dispatched.
            synchronized (registry) {
               // Forward the broadcast to every registered receiver whose filter matches
               ArrayList matching = new ArrayList();
               for (Map.Entry entry : (Set<Map.Entry>)((WeakHashMap)registry.u).entrySet()) {
                  if(((IntentFilter)entry.getValue()).hasAction(intent.getAction())) {
                     matching.add((BroadcastReceiver)entry.getKey());
                  }
               }
               // Receivers run only after the map walk ends, so one that registers or unregisters
               // does not disturb it.
               int size = matching.size();
               for (int i = 0; i < size; i++) {
                  ((BroadcastReceiver)matching.get(i)).onReceive(context, intent);
               }
            }
            return;
         }
         case 3: {
            boolean isUserPresent = "android.intent.action.USER_PRESENT".equals(intent.getAction());
            x_2 screenState = (x_2)this.target;
            // USER_PRESENT sets c, SCREEN_OFF clears it, and any other action leaves it unchanged.
            if(isUserPresent) {
               screenState.c = true;
            } else if("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
               screenState.c = false;
            }
            return;
         }
         case 4:
            ((g3_2)this.target).c();
            return;
         case 5:
            ((I3_2)this.target).c(3);
            return;
         case 6: {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            // The code stays 0 when there is no ConnectivityManager or when reading the active
            // network throws SecurityException; a network that is not connected gives 1.
            int networkType = 0;
            // Maps the active network to a network type code
            detect: {
               if(connectivityManager != null) {
                  NetworkInfo activeNetworkInfo;
                  try {
                     activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                  } catch (SecurityException e) {
                     break detect;
                  }
                  if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                     int type = activeNetworkInfo.getType();
                     // Type 0 and types 4 and 5 fall through to the subtype switch; other types
                     // map directly, for example type 9 gives 7.
                     if(type != 0) {
                        if(type == 1) {
                           networkType = 2;
                           break detect;
                        }
                        if(type != 4 && type != 5) {
                           if(type != 6) {
                              if(type != 9) {
                                 networkType = 8;
                                 break detect;
                              }
                              networkType = 7;
                              break detect;
                           }
                           networkType = 5;
                           break detect;
                        }
                     }
                     // Unknown subtypes give 6; subtype 20 gives 9 only when To.a is at least 29,
                     // and otherwise the code stays 0.
                     switch (activeNetworkInfo.getSubtype()) {
                        case 1:
                        case 2:
                           networkType = 3;
                           break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                           networkType = 4;
                           break;
                        case 13:
                           networkType = 5;
                           break;
                        case 18:
                           networkType = 2;
                           break;
                        case 20:
                           if(To.a >= 29) {
                              networkType = 9;
                           }
                           break;
                        default:
                           networkType = 6;
                           break;
                     }
                  } else {
                     networkType = 1;
                  }
               }
            }
            int sdkInt = To.a;
            Um monitor = (Um)this.target;
            // For code 5 when To.a is at least 31, a telephony callback is registered and removed
            // at once; any RuntimeException, including a missing TelephonyManager, reports 5
            // directly.
            if(sdkInt >= 31 && networkType == 5) {
               try {
                  TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
                  if(telephonyManager == null) {
                     // throw null raises a NullPointerException, which is caught below as a
                     // RuntimeException.
                     throw null;
                  }
                  vm callback = new vm(monitor);
                  telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                  telephonyManager.unregisterTelephonyCallback(callback);
               } catch (RuntimeException e) {
                  Um.m(monitor, 5);
               }
            } else {
               Um.m(monitor, networkType);
            }
            return;
         }
         default: {
            // The receiver unregisters itself first so it handles at most one result; with a null
            // context it stays registered.
            PermissionRequest request = (PermissionRequest)this.target;
            if(context != null) {
               context.unregisterReceiver((ReceiverDispatcher)request.receiver);
            }
            // Results for a different permission set are ignored.
            if(Arrays.equals(intent.getStringArrayExtra("PERMISSIONS"), (String[])request.permissions)) {
               String[] permissions = (String[])request.permissions;
               // granted holds only if every permission checks as 0, the granted value; an empty
               // set counts as granted.
               boolean granted = true;
               for (String permission : permissions) {
                  granted &= ContextPermissions.checkSelfPermission((MainActivity)request.activity, permission) == 0;
               }
               request.granted = granted;
               ((Handler)request.handler).post(new IndexedTask(request, granted, 6));
            }
            return;
         }
      }
   }
}
