/*
 * Shows a list of tracks and plays them through a bound music service, with a media controller
 * panel over the layout. onCreate fills the shared static songList from a serialized list in the
 * launching intent or from MusicProvider.songs, wires the list view and controller, and registers
 * a local receiver for two player actions. onStart binds and starts the service once, and
 * onDestroy undoes both. Tapping a row plays that index in the service, and a long press opens
 * Mp3Activity for that track. Shuffle and repeat are kept in default SharedPreferences and copied
 * into the service when a menu item is chosen.
 */
package com.mitarix.mp3tageditor.player;

import app.library.Track;
import app.player.ui.PlayerControlAdapter;
import app.player.ui.PlayerMediaController;
import app.player.ui.PlayerTrack;
import app.player.ui.ReceiverDispatcher;
import app.player.ui.ServiceConnectionListener;
import app.player.ui.TrackListAdapter;
import app.player.ui.TrackNavigationListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.MainActivity;
import com.mitarix.mp3tageditor.Mp3Activity;
import com.mitarix.mp3tageditor.R;
import com.mitarix.mp3tageditor.SortByTagActivity;
import com.mitarix.mp3tageditor.model.MusicProvider;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlayerActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static, so it outlives this activity. onCreate either replaces it with the intent's list or
	 * clears and refills it, and onBackPressed reads its first element.
	 */
	public static ArrayList<PlayerTrack> songList = new ArrayList<>();

	public String actionBarTitle;
	public PlayerMediaController mediaController;
	public String callerActivity;
	public ListView songListView;
	/**
	 * Mirrors the saved preference. onPrepareOptionsMenu reloads it each time the menu is
	 * prepared.
	 */
	public static boolean shuffleMode;
	public static boolean repeatMode;
	public LocalBroadcastManager localBroadcastManager = null;
	public MusicProvider musicProvider;
	public TrackListAdapter songAdapter;
	/**
	 * Stays null until the service connection sets it. onItemClick dereferences it inside a try,
	 * so a tap before binding completes only prints a stack trace.
	 */
	public MusicService musicService;
	/**
	 * Non-null means onStart has already bound and started the service. onStart checks it so a
	 * second start does not bind again, and onDestroy uses it to decide whether to unbind and
	 * stop.
	 */
	public Intent serviceIntent;
	public boolean isBound = false;

	/**
	 * Set in onPause and cleared in onResume, which reshows the controller only when it is set.
	 */
	public boolean isPaused = false;
	public boolean playbackPaused = false;

	/**
	 * Handed to the controller as its media player in setupMediaController, so the controller's
	 * play, pause and seek calls go through this adapter.
	 */
	public final PlayerControlAdapter playerControl = new PlayerControlAdapter(this);

	/**
	 * Needs songListView already assigned and R.id.mainpanel present in the layout. onCreate calls
	 * it only after both are set up.
	 */
	public void setupMediaController() {

		mediaController = new PlayerMediaController(this);
		// The first listener handles next and the second handles previous, following the parameter
		// order of setPrevNextListeners(next, prev).
		mediaController.setPrevNextListeners(new TrackNavigationListener(this, 0),
											 new TrackNavigationListener(this, 1));
		mediaController.setMediaPlayer(playerControl);
		// The anchor view decides where the controller panel is drawn on screen.
		mediaController.setAnchorView(findViewById(R.id.mainpanel));
		mediaController.setEnabled(true);
		mediaController.setActivated(true);
		songListView.invalidate();
		mediaController.invalidate();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result code and data are ignored. Any return for request 1 reopens MainActivity with
		// an empty filter, sort "0" and EXITPLAYERACTIVITY "2".
		if (requestCode == 1) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("FILTER", "");
			intent.putExtra("SORT_TYPE", "0");
			intent.putExtra("PLAYER", "");
			intent.putExtra("EXITPLAYERACTIVITY", "2");
			startActivity(intent);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// The superclass finishes this activity first, and the intents started below still launch
		// afterwards.
		super.onBackPressed();
		if (this.getIntent().hasExtra("CALLEDFROMACTIVTY")) {

			String comefromActivity = this.getIntent().getStringExtra("CALLEDFROMACTIVTY");

			if (comefromActivity.equals("MAINACTIVITY")) {

				// For example, with filter "rock" and no service running, MainActivity gets FILTER
				// "rock" and SORT_TYPE taken from sortingCriteria. Otherwise the branch below
				// sends an empty filter and no SORT_TYPE.
				if (!MainActivity.filterText.isEmpty() && !isMusicServiceRunning()) {
					String sortType = String.valueOf(BaseActivity.sortingCriteria);
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("FILTER", MainActivity.filterText);
					intent.putExtra("SORT_TYPE", sortType);
					intent.putExtra("PLAYER_PLAY", "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("FILTER", "");
					intent.putExtra("PLAYER_PLAY", "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);

				}


			}

			if (comefromActivity.equals("MP3ACTIVITY")) {

				// Reopens the tag editor on the first queued track. With an empty songList, get(0)
				// throws IndexOutOfBoundsException.
				PlayerTrack playerTrack = PlayerActivity.songList.get(0);

				Intent intent = new Intent(this, Mp3Activity.class);
				intent.putExtra("PLAYERINFO", playerTrack);
				intent.putExtra("CALLED_FROM_PLAYER", "");
				intent.putExtra("REFRESH_ACTIVITY", "1");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);

			}

			// Each of the three checks logs one event and reopens SortByTagActivity with the
			// matching TAGTYPE. They are separate ifs, but a caller string can match only one of
			// them.
			if (comefromActivity.equals("SORTBYTAGACTIVITY_FOLDER")) {
				BaseActivity.logEvent("PlayerFolderSongPlayed");
				Intent intent = new Intent(this, SortByTagActivity.class);
				intent.putExtra("TAGTYPE", "TAG_FOLDER");
				startActivity(intent);

			}
			if (comefromActivity.equals("SORTBYTAGACTIVITY_ARTIST")) {
				BaseActivity.logEvent("PlayerArtistSongPlayed");
				Intent intent = new Intent(this, SortByTagActivity.class);
				intent.putExtra("TAGTYPE", "TAG_ARTIST");
				startActivity(intent);
			}
			if (comefromActivity.equals("SORTBYTAGACTIVITY_ALBUM")) {
				BaseActivity.logEvent("PlayerAlbumSongPlayed");
				Intent intent = new Intent(this, SortByTagActivity.class);
				intent.putExtra("TAGTYPE", "TAG_ALBUM");
				startActivity(intent);
			}
		}
		else{
			// Without a caller extra, MainActivity gets only an empty FILTER.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("FILTER", "");
			startActivity(intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (getIntent().hasExtra("MP3LIST")) {
			// An unchecked cast: the extra must hold an ArrayList of PlayerTrack, or the cast
			// fails at runtime.
			songList = (ArrayList<PlayerTrack>) getIntent().getSerializableExtra("MP3LIST");
		}
		else
		{
			musicProvider = new MusicProvider(this);
			// Clearing before the loop stops a recreated activity from appending the same tracks
			// to the static list a second time.
			songList.clear();
			for (Track song : (List<Track>) MusicProvider.songs) {
				PlayerTrack playerTrack = new PlayerTrack();
				playerTrack.path = song.getPath();
				// Long.parseLong throws NumberFormatException when a mediaId string is empty or not
				// numeric.
				playerTrack.id = Long.parseLong(song.getMediaId());
				playerTrack.title = song.getTitle();
				playerTrack.artist = song.getArtist();
				playerTrack.duration = song.getDurationMs();
				songList.add(playerTrack);
			}

		}

		// Because the receiver is local, only broadcasts sent through LocalBroadcastManager in
		// this app process reach it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mitarix.mp3tageditor.player.PLAY_NEW_TRACK");
		filter.addAction("com.mitarix.mp3tageditor.player.SHOW_CONTROLER");

		// Register the receiver for both player actions in the local broadcast tables
		localBroadcastManager.registerReceiver(broadcastReceiver, filter);

		// The title set here is applied again at the end of onCreate, once the
		// PLAYERACTIONBARTITLE extra has been read. That later title is the one the bar shows.
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(actionBarTitle);

		// The adapter gets whichever list object songList refers to at this point, so the list
		// must be filled before this line.
		songAdapter = new TrackListAdapter(this, songList);
		songListView = findViewById(R.id.songlistview);
		songListView.setAdapter(songAdapter);
		songListView.setOnItemClickListener(this);
		songListView.setOnItemLongClickListener(this);

		setupMediaController();
		mediaController.invalidate();
		if (getIntent().hasExtra("PLAYERACTIONBARTITLE"))
			actionBarTitle = this.getIntent().getStringExtra("PLAYERACTIONBARTITLE");
		getSupportActionBar().setTitle(actionBarTitle);

		// Logs one analytics event for each known caller. An unrecognised caller string logs
		// nothing.
		if (getIntent().hasExtra("CALLEDFROMACTIVTY")) {
			callerActivity = this.getIntent().getStringExtra("CALLEDFROMACTIVTY");
			if (callerActivity.equals("SORTBYTAGACTIVITY_ARTIST"))
				BaseActivity.logEvent("PlayerArtistSongPlayed");
			else if (callerActivity.equals("SORTBYTAGACTIVITY_ALBUM"))
				BaseActivity.logEvent("PlayerAlbumSongPlayed");
			else if (callerActivity.equals("SORTBYTAGACTIVITY_FOLDER"))
				BaseActivity.logEvent("PlayerFolderSongPlayed");
			else if (callerActivity.equals("MP3ACTIVITY"))
				BaseActivity.logEvent("PlayerMp3ActivityPlayed");
			else if (callerActivity.equals("MAINACTIVITY"))
				BaseActivity.logEvent("PlayerMainActivityPlayed");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_player, menu);
		// Initial checks come from the static flags, and onPrepareOptionsMenu refreshes them from
		// preferences.
		MenuItem menuItem = menu.findItem(R.id.menu_Shuffle);
		menuItem.setChecked(shuffleMode);
		menuItem = menu.findItem(R.id.menu_Repeat);
		menuItem.setChecked(repeatMode);

		return true;
	}

	@Override
	public void onDestroy() {

		// Unbinding, unregistering and stopping happen once onStart has bound and started the
		// service, even when the connection has not yet set musicService.
		if (serviceIntent != null) {

			// A service that is both bound and started is destroyed only once it is unbound and
			// stopped, so both calls are made.
			unbindService(serviceConnection);

			// Remove the receiver and all its records from the local broadcast tables
			localBroadcastManager.unregisterReceiver(broadcastReceiver);

			stopService(serviceIntent);
			musicService = null;
		}
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {

		try {

			BaseActivity.logEvent("PlayerSongClicked");
			// position is the tapped row's index in songList and becomes the service's current
			// index directly.
			musicService.currentIndex = position;
			// No stop(): after the list has ended the player is already reset, and reset() below
			// serves in every state. A new track clears the paused state.
			playbackPaused = false;
			musicService.player.reset();
			musicService.playCurrent();

		} catch (Exception exception) {

			exception.printStackTrace();

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {

		BaseActivity.logEvent("PlayerMp3ActivityCalled");
		PlayerTrack track = songList.get(position);
		Intent intent = new Intent(this, Mp3Activity.class);
		intent.putExtra("PLAYERINFO", track);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = sp.edit();
		switch (item.getItemId()) {
			case R.id.menu_Exit:
				this.finish();
				Intent intent = new Intent(PlayerActivity.this, MainActivity.class);
				intent.putExtra("FILTER", "");
				intent.putExtra("SORT_TYPE", "0");
				intent.putExtra("PLAYER", "");
				intent.putExtra("EXITPLAYERACTIVITY", "");
				startActivity(intent);
				break;
			case R.id.menu_Shuffle:
				// Toggling shuffle in either direction also clears repeat. For example, with
				// shuffle off and repeat on, a tap saves shuffle true and repeat false.
				boolean check = !item.isChecked();
				shuffleMode = check;
				repeatMode = false;
				item.setChecked(check);
				editor.putBoolean("pref_Player_ShuffleMode", shuffleMode);
				editor.putBoolean("pref_Player_RepeatMode", repeatMode);
				editor.apply();
				break;
			case R.id.menu_Repeat:
				// Only the preference is written here. The static repeatMode picks up the change
				// the next time onPrepareOptionsMenu runs.
				check = !item.isChecked();
				item.setChecked(check);
				editor.putBoolean("pref_Player_RepeatMode", check);
				editor.apply();
				break;

		}
		// The running service plays the rest of the queue in the modes just saved.
		if (musicService != null) {
			// These defaults, false for shuffle and true for repeat, match the ones
			// onPrepareOptionsMenu uses.
			musicService.shuffle = sp.getBoolean("pref_Player_ShuffleMode", false);
			musicService.repeat = sp.getBoolean("pref_Player_RepeatMode", true);
		}
		// Returning the superclass result lets BaseActivity handle items such as home/up that this
		// switch does not match.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Reads the saved flags with defaults of shuffle false and repeat true, then writes them
		// back, so both keys exist after the first menu preparation.
		if (menu != null) {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = sp.edit();
			shuffleMode = sp.getBoolean("pref_Player_ShuffleMode", false);
			PlayerActivity.repeatMode = sp.getBoolean("pref_Player_RepeatMode", true);
			editor.putBoolean("pref_Player_ShuffleMode", shuffleMode);
			editor.putBoolean("pref_Player_RepeatMode", repeatMode);
			editor.apply();

			MenuItem menuItem = menu.findItem(R.id.menu_Shuffle);
			menuItem.setChecked(shuffleMode);
			menuItem = menu.findItem(R.id.menu_Repeat);
			menuItem.setChecked(repeatMode);

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();

		// The first onResume after onCreate skips this, because isPaused is set only after an
		// onPause.
		if (isPaused) {

			isPaused = false;
			// onStop hid the controller; show it again on return.
			mediaController.show(0);
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		try {

			if (serviceIntent == null) {

				serviceIntent = new Intent(this, MusicService.class);
				// BIND_AUTO_CREATE creates the service if needed. startService then keeps it
				// running apart from the binding until stopService is called in onDestroy.
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				startService(serviceIntent);

			}

		} catch (NullPointerException ex) {
		}

	}

	@Override
	public void onStop() {

		mediaController.hide();
		super.onStop();
	}

	/**
	 * Called by the receiver when a new track starts: brings its row into view.
	 */
	public void onTrackChanged() {
		// setSelection scrolls the list to the service's current index, and notifyDataSetChanged
		// makes every visible row redraw.
		songListView.setSelection(musicService.currentIndex);
		songAdapter.notifyDataSetChanged();
	}

	/**
	 * The field initializer runs at construction, so the listener exists before onStart binds with
	 * it.
	 */
	public final ServiceConnectionListener serviceConnection = new ServiceConnectionListener(this, 0);

	/**
	 * Created at construction, so it is ready when onCreate registers it, and onDestroy
	 * unregisters the same instance.
	 */
	public final ReceiverDispatcher broadcastReceiver = new ReceiverDispatcher(this, 0);

}
