/*
 * Drives PlayerActivity against a real MusicService instance under Robolectric. setUp builds the
 * queue from the media store rows and gives each track a 2000 ms shadow media length. It also
 * creates the service and makes bindService hand that service's binder to the activity. The tests
 * open the player with that queue, then drain or advance the main looper so prepare, completion
 * and broadcast callbacks run. They check the service's index, playing state, shuffle and repeat
 * flags, the list rows, and the intents the player starts. The last two tests check that leaving
 * the screen unbinds and stops the service and drops the broadcast receiver, even when the binding
 * had not yet connected.
 */
package com.mitarix.mp3tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.ui.PlayerTrack;
import util.Utils;

import com.mitarix.mp3tageditor.player.MusicService;
import com.mitarix.mp3tageditor.player.PlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player: a queue from the media store, played by MusicService through the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Length every track reports, so advancing the looper by this much runs a playing track to its
     * end.
     */
    private static final int TRACK_MS = 2000;
    private Application app;
    private MusicService service;
    /**
     * The queue in _id order, rebuilt for each test and passed as MP3LIST; tests index into it to
     * match service.currentIndex.
     */
    private final ArrayList<PlayerTrack> queue = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Sorting by _id keeps the queue order stable, so it matches the row positions in the
        // list.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data", "title", "artist", "duration"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // The queue as the list screens build it: path, title, artist, duration, _id.
                queue.add(new PlayerTrack(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(0)));
                // Registers each track's content uri, built from its _id, with a 2000 ms duration
                // and no preparation delay. The shadow player only plays data sources it has media
                // info for.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))),
                        new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
            }
        }
        // Later tests tap row 2 and wrap from the last track to the first, so they need at least
        // three tracks.
        assertTrue(queue.size() >= 3);
        // The system's part: the service that bindService reaches.
        service = Robolectric.buildService(MusicService.class).create().get();
        // As on a device, a call in the wrong state puts the player in error and reaches onError.
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Any bindService call for MusicService receives this instance's binder, which is why
        // player.musicService is this very service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private Intent intent(String caller) {
        Intent intent = new Intent(app, PlayerActivity.class);
        intent.putExtra("MP3LIST", queue);
        intent.putExtra("PLAYERACTIONBARTITLE", "All tracks");
        // CALLEDFROMACTIVTY names the caller as a string; with MP3ACTIVITY, back returns to
        // Mp3Activity.
        intent.putExtra("CALLEDFROMACTIVTY", caller);
        return intent;
    }

    private ActivityController<PlayerActivity> open(String caller) {
        // setup() runs through resume, then idle delivers the service connection and starts the
        // first track.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent(caller)).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(PlayerActivity player, int position) {
        ListView list = player.findViewById(R.id.songlistview);
        // Gets a row view from the adapter and clicks it as ListView would, then drains the looper
        // so the service switches track.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    @Test
    public void openWithQueuePlaysTheFirstTrackAndListsTheRows() throws Exception {
        // The second track has a cached thumbnail, stored under its media id.
        File thumb = new File(app.getFilesDir(), "albumthumbs/" + queue.get(1).id);
        thumb.getParentFile().mkdirs();
        // The sample image is copied under the second track's id, so that track's row should show
        // it.
        Files.copy(new File("stubs/art.jpg").toPath(), thumb.toPath());
        // Until a track starts, the title is the one the caller passed.
        PlayerActivity created = Robolectric.buildActivity(PlayerActivity.class, intent("MAINACTIVITY")).create().get();
        assertEquals("All tracks", created.getSupportActionBar().getTitle().toString());
        PlayerActivity player = open("MAINACTIVITY").get();
        assertSame(service, player.musicService);
        // Opening starts the service as well as binding it.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(queue.size(), service.playlist.size());
        assertEquals(0, service.currentIndex);
        assertTrue(service.player.isPlaying());
        assertTrue(player.mediaController.isShowing());
        PlayerTrack first = queue.get(0);
        assertEquals(first.artist + " - " + first.title, player.getSupportActionBar().getTitle().toString());

        ListView list = player.findViewById(R.id.songlistview);
        assertEquals(queue.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        PlayerTrack second = queue.get(1);
        assertEquals(second.title, text(row, R.id.player_row_title));
        assertEquals(second.artist, text(row, R.id.player_row_artist));
        // The duration arrives as a string of milliseconds and is shown after formatting by
        // Utils.formatDuration.
        assertEquals(Utils.formatDuration(Long.parseLong(second.duration)), text(row, R.id.player_row_duration));
        Bitmap art = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.player_row_thumbnail)).getDrawable()).getBitmap();
        // The row's bitmap was decoded from the cached thumbnail file.
        assertEquals(thumb.getPath(), shadowOf(art).getCreatedFromPath());
    }

    @Test
    public void controlsPauseSeekTapNextPreviousAndTrackEnd() {
        PlayerActivity player = open("MAINACTIVITY").get();
        // Plays for 500 ms of looper time, so the position checked below is at least 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.playerControl.pause();
        idle();
        assertFalse(service.player.isPlaying());
        // A paused track keeps its place and length on the controller's bar, and a seek lands.
        assertTrue(player.playerControl.getCurrentPosition() >= 500);
        assertEquals(TRACK_MS, player.playerControl.getDuration());
        player.playerControl.seekTo(1500);
        idle();
        assertEquals(1500, player.playerControl.getCurrentPosition());
        player.playerControl.start();
        assertTrue(service.player.isPlaying());

        // At the end of the track the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertEquals(1, service.currentIndex);
        assertTrue(service.player.isPlaying());

        tapRow(player, 0);
        assertEquals(0, service.currentIndex);
        // MediaController keeps its next and previous handlers in private fields; reading them by
        // reflection lets the test press these buttons directly.
        View.OnClickListener next = ReflectionHelpers.getField(player.mediaController, "mNextListener");
        View.OnClickListener prev = ReflectionHelpers.getField(player.mediaController, "mPrevListener");
        next.onClick(null);
        idle();
        assertEquals(1, service.currentIndex);
        prev.onClick(null);
        idle();
        assertEquals(0, service.currentIndex);
        // Previous from index 0 wraps to the last track.
        prev.onClick(null);
        idle();
        assertEquals(queue.size() - 1, service.currentIndex);
        assertTrue(service.player.isPlaying());
        // Repeat is on by default: the end of the last track wraps to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertEquals(0, service.currentIndex);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void shuffleAndRepeatReachTheServiceAndExitOpensMain() {
        PlayerActivity player = open("MAINACTIVITY").get();
        Menu menu = player.toolbar.getMenu();
        // Repeat (on by default) turned off during the last track: its end stops the queue.
        tapRow(player, queue.size() - 1);
        menu.performIdentifierAction(R.id.menu_Repeat, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertFalse(service.player.isPlaying());
        assertEquals(0, service.currentIndex);
        // Shuffle holds from the next track on, without a track change first.
        menu.performIdentifierAction(R.id.menu_Shuffle, 0);
        // Repeat is still off from the step above.
        assertTrue(service.shuffle);
        assertFalse(service.repeat);
        // Repeat is turned back on, and tapping a row shows that the flag has reached the service.
        menu.performIdentifierAction(R.id.menu_Repeat, 0);
        tapRow(player, 2);
        assertTrue(service.repeat);

        // Exit starts MainActivity with EXITPLAYERACTIVITY and finishes the player.
        shadowOf(player).clickMenuItem(R.id.menu_Exit);
        Intent main = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("EXITPLAYERACTIVITY"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backKeyReturnsToTheCallerOnce() {
        PlayerActivity player = open("MP3ACTIVITY").get();
        // A full key press, down then up, sends one intent back to Mp3Activity carrying the
        // current track as PLAYERINFO. The null check after it shows that no second intent was
        // started.
        player.mediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.mediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), back.getComponent().getClassName());
        assertEquals(queue.get(0).path, ((PlayerTrack) back.getSerializableExtra("PLAYERINFO")).path);
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void longPressOpensTheEditorForThatTrack() {
        PlayerActivity player = open("MAINACTIVITY").get();
        ListView list = player.findViewById(R.id.songlistview);
        // The listener returns true for position 2 and starts the editor with that row's track.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0));
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(Mp3Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals(queue.get(2).path, ((PlayerTrack) edit.getSerializableExtra("PLAYERINFO")).path);
    }

    @Test
    public void leavingUnbindsUnregistersAndStopsTheService() {
        ActivityController<PlayerActivity> controller = open("MAINACTIVITY");
        PlayerActivity player = controller.get();
        // Runs the rest of the lifecycle through to destroy.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(player.serviceConnection));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The title is cleared by hand and a PLAY_NEW_TRACK broadcast is sent after destroy; it
        // stays null, so the player no longer reacts.
        player.actionBarTitle = null;
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.actionBarTitle);
    }

    @Test
    public void leavingBeforeTheServiceConnectsStillReleasesIt() {
        // Only create and start run, with the looper not drained, so the connection callback has
        // not run and musicService is still null.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent("MAINACTIVITY")).create().start();
        PlayerActivity player = controller.get();
        assertNull(player.musicService);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(player.serviceConnection));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // mReceivers is LocalBroadcastManager's private map keyed by registered receiver, and the
        // player's receiver must not remain in it.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        assertFalse(receivers.containsKey(player.broadcastReceiver));
    }
}
