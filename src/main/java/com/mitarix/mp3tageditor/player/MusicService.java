/*
 * Bound service that plays a playlist of PlayerTrack items through one MediaPlayer. Callers set
 * the public playlist, currentIndex, shuffle and repeat fields, then playCurrent resets the
 * player, loads the track's MediaStore URI and prepares it asynchronously, with
 * MusicPreparedListener taking the prepared event. Each completion after real playback runs
 * playNext, which moves the index and plays again or, at the list's end, stops and broadcasts
 * SHOW_CONTROLER locally. Unbinding stops and releases the player.
 */
package com.mitarix.mp3tageditor.player;

import app.player.ui.MusicPreparedListener;
import app.player.ui.MusicServiceBinder;
import app.player.ui.PlayerTrack;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MusicService extends Service
    implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnPreparedListener
{

    public final MusicServiceBinder binder = new MusicServiceBinder(this);
    public int currentIndex;
    public String currentTitle;
    public String currentArtist;
    public boolean repeat;
    public boolean shuffle;
    /**
     * Must be set before playNext or playCurrent, which both call size() on it.
     */
    public ArrayList playlist;
    public MediaPlayer player;
    public Random random;

    public MusicService()
    {
        currentTitle = "";
        currentArtist = "";
        shuffle = false;
        repeat = false;
    }

    /**
     * Shuffle wins over repeat and may pick the current index again; an empty list makes
     * nextInt(0) throw. With three items at index 2, repeat wraps to 0, while in-order play moves
     * to 3, which is past 2, so the player is reset and the index goes back to 0.
     */
    public final void playNext()
    {
        // No stop() here: onCompletion has already reset the player, and playCurrent resets it.
        if(shuffle)
        {
            currentIndex = random.nextInt(playlist.size());
            playCurrent();
        } else
        if(repeat)
        {
            if(currentIndex >= playlist.size() - 1)
                currentIndex = 0;
            else
                currentIndex++;
            playCurrent();
        } else
        {
            currentIndex++;
            // End of the playlist: stop and show the controller again
            if(currentIndex > playlist.size() - 1)
            {
                player.reset();
                currentIndex = 0;
                Intent intent = new Intent("com.mitarix.mp3tageditor.player.SHOW_CONTROLER");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else
            {
                playCurrent();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer)
    {
        // A completion at position 0, as after onError's reset, leaves the player idle instead of
        // advancing.
        long position = player.getCurrentPosition();
        if(position > 0L)
        {
            mediaplayer.reset();
            playNext();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        currentIndex = 0;
        random = new Random();
        player = new MediaPlayer();
        // Keeps the CPU awake while playing; this needs the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        Intent intent = new Intent("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Replaces the listener set above, so this class's own onPrepared never gets events.
        player.setOnPreparedListener(new MusicPreparedListener(this));
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra)
    {
        // Returning false makes MediaPlayer also call onCompletion.
        mediaplayer.reset();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer)
    {
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // After release this player cannot be used again; a new one is made only in onCreate.
        player.stop();
        player.release();
        return false;
    }

    public final void playCurrent()
    {
        try
        {
            player.reset();
            // An index past the end leaves the player reset and idle.
            if(playlist.size() > currentIndex)
            {
                PlayerTrack playertrack = (PlayerTrack)playlist.get(currentIndex);
                currentTitle = playertrack.title;
                currentArtist = playertrack.artist;
                Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, playertrack.id);
                try
                {
                    // A failed source is only logged; prepareAsync then throws on the idle player,
                    // the outer catch logs it, and no broadcast is sent.
                    player.setDataSource(getApplicationContext(), uri);
                }
                catch(Exception sourceException)
                {
                    sourceException.printStackTrace();
                    Log.e("MUSIC SERVICE", "Error setting data source", sourceException);
                }
                player.prepareAsync();
                // Sent right after prepareAsync, before preparation has finished.
                Intent intent = new Intent("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            Log.e("MUSIC SERVICE", "General error", exception);
        }
    }

}
