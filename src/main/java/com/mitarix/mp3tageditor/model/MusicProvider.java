/*
 * Reads audio rows from the Android MediaStore into Track lists, sorts them and writes edits back
 * to the MediaStore: tag updates, row deletion and album-art changes. scanLibrary and queryTracks
 * both filter rows to existing files with a listed extension and hand their result to setSongs, so
 * the static songs list always holds the latest scan. scanLibrary also loads artwork, keeps it in
 * bitmapCache and appends copies of the tracks to cachedSongs, while queryTracks builds tracks
 * without artwork. updateAlbumArt keeps thumbnail files under filesDir/albumthumbs/<id>, the cache
 * and matching entries in songs in step.
 */
package com.mitarix.mp3tageditor.model;

import sorting.SortComparator;

import app.library.AlbumArtSaver;
import app.library.BitmapLruCache;
import app.library.Track;

import app.storage.StorageHelper;

import app.tagger.AlbumArtLoader;

import logging.Logger;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mitarix.mp3tageditor.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import util.Utils;

public class MusicProvider extends BaseActivity
{
    /**
     * Set by every constructor call, so it refers to the provider built last.
     */
    public static MusicProvider instance;
    /**
     * Replaced as a whole by setSongs; updateAlbumArt swaps single entries in place after finding
     * them by file path.
     */
    public static List songs;
    /**
     * Only grows here: each scanLibrary run appends one Track per listed row, so a second scan
     * adds the same tracks again.
     */
    public static final ArrayList cachedSongs;
    /**
     * Rewritten for each track in scanLibrary as filesDir/albumthumbs/<id>; the caching step there
     * only runs while it is non-empty.
     */
    public String thumbnailPath;
    /**
     * Keyed by media id in scanLibrary and by the caller's key in updateAlbumArt.
     */
    public final BitmapLruCache bitmapCache;
    /**
     * Holds the artwork of the track scanLibrary handled last; it is passed into the next row's
     * lookup Track before being overwritten.
     */
    public Bitmap currentBitmap;
    public final BaseActivity context;

    static
    {
        Uri.parse("content://media/external/audio/albumart");
        songs = new ArrayList();
        new ArrayList();
        cachedSongs = new ArrayList();
    }

    public MusicProvider(BaseActivity activity)
    {
        bitmapCache = new BitmapLruCache(0x1800000, 0);
        currentBitmap = null;
        context = activity;
        instance = this;
    }

    /**
     * Decodes the file as ARGB_8888; out-of-memory and null-pointer failures return null without
     * logging, other exceptions are logged and also return null, so callers must check for null.
     */
    public static Bitmap decodeBitmap(String path)
    {
        BitmapFactory.Options options;
        try
        {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, options);
        }
        catch (java.lang.OutOfMemoryError outofmemoryerror)
        {
            return null;
        }
        catch (java.lang.NullPointerException nullpointerexception)
        {
            return null;
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
        return null;
    }

    /**
     * An empty id yields null; a non-numeric id throws NumberFormatException to the caller.
     */
    public static Uri getTrackUri(String id)
    {
        Uri uri = null;
        if (!id.isEmpty())
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        return uri;
    }

    /**
     * Stores the given list object itself, so later changes made through list also show in songs.
     */
    public static void setSongs(List list)
    {
        try
        {
            songs = list;
            return;
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
    }

    /**
     * sortingCriteria is first reloaded from prefs (default 2). criterion = 1 sorts with mode 2 and saves
     * only pref_sortingLastCriteria; criterion = 2 to 5 sort with mode criterion + 1 and save criterion, e.g. 3 uses mode
     * 4. Any other criterion leaves the list and prefs unchanged.
     */
    public static void sortSongs(int criterion, List list)
    {
        // Reloaded first so the static field matches the stored value even when criterion matches
        // no branch.
        BaseActivity.sortingCriteria = BaseActivity.preferences.getInt("pref_sortingCriteria", 2);
        BaseActivity.preferences.getInt("pref_sortingLastCriteria", 0);
        // Each branch commits with apply(), which writes the preference asynchronously.
        android.content.SharedPreferences.Editor editor = BaseActivity.preferences.edit();
        // Each criterion maps to its own comparator mode
        if (criterion == 1)
        {
            // pref_sortingCriteria stays as it was, so the next reload at the top still yields the
            // earlier criterion.
            editor.putInt("pref_sortingLastCriteria", 1).apply();
            Collections.sort(list, new SortComparator(2));
        } else
        if (criterion == 2)
        {
            sortingCriteria = 2;
            editor.putInt("pref_sortingCriteria", 2).apply();
            Collections.sort(list, new SortComparator(3));
        } else
        if (criterion == 3)
        {
            sortingCriteria = 3;
            editor.putInt("pref_sortingCriteria", 3).apply();
            Collections.sort(list, new SortComparator(4));
        } else
        if (criterion == 4)
        {
            sortingCriteria = 4;
            editor.putInt("pref_sortingCriteria", 4).apply();
            Collections.sort(list, new SortComparator(5));
        } else
        if (criterion == 5)
        {
            sortingCriteria = 5;
            editor.putInt("pref_sortingCriteria", 5).apply();
            Collections.sort(list, new SortComparator(6));
        }
    }

    /**
     * id must be the numeric MediaStore _id; a parse or delete failure is only printed.
     */
    public final void deleteSong(String id)
    {
        ContentValues contentvalues = new ContentValues();
        long rowId;
        try
        {
            // A non-numeric id throws here and is caught below, so nothing is deleted.
            rowId = Long.parseLong(id);
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
            // The number of deleted rows returned by delete is not checked.
            context.getContentResolver().delete(uri, null, null);
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * For each music row with an existing file and a listed extension, loads artwork through
     * AlbumArtLoader, starts an AlbumArtSaver thread and caches the bitmap under the media id when
     * one is found, then builds two equal Tracks: one for the result and one for cachedSongs.
     * Whatever was collected is handed to setSongs even if the loop fails partway.
     */
    public final void scanLibrary()
    {
        ArrayList tracks = new ArrayList();
        Cursor cursor = null;
        try
        {
            String projection[] = new String[10];
            projection[0] = "_id";
            projection[1] = "artist";
            projection[2] = "title";
            projection[3] = "_data";
            projection[4] = "album";
            projection[5] = "_size";
            projection[6] = "duration";
            projection[7] = "album_id";
            projection[8] = "year";
            projection[9] = "date_added";
            // The order of projection fixes the getString indexes below: 0 is _id, 3 is _data, 7 is
            // album_id, 9 is date_added.
            cursor = context.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, null);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            // A null cursor from query throws here and lands in the catch, leaving tracks empty.
            while (cursor.moveToNext())
            {
                String id = cursor.getString(0);
                String artist = cursor.getString(1);
                String title = cursor.getString(2);
                String path = cursor.getString(3);
                String album = cursor.getString(4);
                String size = cursor.getString(5);
                String duration = cursor.getString(6);
                String albumId = cursor.getString(7);
                String year = cursor.getString(8);
                String dateAdded = cursor.getString(9);
                // A null _data makes File throw NullPointerException, which ends the whole scan
                // with the tracks read so far.
                if (!(new File(path)).exists())
                {
                    continue;
                }
                // date_added holds seconds, so it is scaled by 1000 to milliseconds and formatted
                // as day, short month name and year; a null value throws here and ends the scan.
                if (!dateAdded.isEmpty())
                {
                    long millis = 1000L * Long.parseLong(dateAdded);
                    dateAdded = dateFormat.format(new Date(millis));
                }
                // Only supported audio formats are listed
                if (path.endsWith("mp3") || path.endsWith("flac") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith("mp4") || path.endsWith("m4a") || path.endsWith("ogg"))
                {
                    Uri.parse("content://media/external/audio/albumart");
                    // Set before the bitmap check below, so that check depends only on
                    // currentBitmap.
                    thumbnailPath = context.getFilesDir().getPath() + "/albumthumbs/" + id;
                    // This Track passes the media id where the album id goes and carries the
                    // previous row's bitmap; it only serves as input to loadArtwork.
                    Track artworkTrack = new Track(path, artist, title, album, id, "", id, size, duration, year, dateAdded, currentBitmap);
                    new AlbumArtLoader(context);
                    currentBitmap = AlbumArtLoader.loadArtwork(artworkTrack);
                    if (currentBitmap != null)
                    {
                        // The saver runs on its own thread so the scan loop does not wait for it.
                        Thread thread = new Thread(new AlbumArtSaver(this, 0, id));
                        thread.start();
                    }
                    if ("<unknown>".equals(title))
                    {
                        title = "<unknown>";
                    } else
                    if ("<unknown>".equals(artist))
                    {
                        artist = "<unknown>";
                    } else
                    if ("<unknown>".equals(album))
                        album = "<unknown>";
                    if (currentBitmap != null && !thumbnailPath.isEmpty())
                    {
                        cacheArtwork(id, currentBitmap);
                    }
                    // Both Tracks carry the same values but are separate objects, so changing an
                    // entry of songs does not change cachedSongs.
                    Track track = new Track(path, artist, title, album, id, "", albumId, size, duration, year, dateAdded, currentBitmap);
                    tracks.add(track);
                    Track cachedTrack = new Track(path, artist, title, album, id, "", albumId, size, duration, year, dateAdded, currentBitmap);
                    cachedSongs.add(cachedTrack);
                }
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
            if (cursor != null)
                cursor.close();
        }
        // Runs after the catch, so a failed query still replaces songs, possibly with an empty
        // list.
        setSongs(tracks);
    }

    /**
     * Runs the same query and filter as scanLibrary but loads no artwork, and fills empty or null
     * artist, album and year with "Unknown". The list is stored through setSongs and returned; on
     * a failure it returns null and songs is left unchanged.
     */
    public final ArrayList queryTracks()
    {
        ArrayList tracks = new ArrayList();
        String projection[] = {
            "_id", "artist", "title", "_data", "album", "_size", "duration", "album_id", "year", "date_added"
        };
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, null);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            BaseActivity.preferences.edit();
            while (cursor.moveToNext())
            {
                String id = cursor.getString(0);
                String artist = cursor.getString(1);
                String title = cursor.getString(2);
                String path = cursor.getString(3);
                String album = cursor.getString(4);
                String size = cursor.getString(5);
                String duration = cursor.getString(6);
                String albumId = cursor.getString(7);
                String year = cursor.getString(8);
                String dateAdded = cursor.getString(9);
                if (artist == null || artist.isEmpty())
                    artist = "Unknown";
                if (album == null || album.isEmpty())
                    album = "Unknown";
                if (year == null || year.isEmpty())
                    year = "Unknown";
                // A null date_added throws here, so the whole method returns null.
                if (!dateAdded.isEmpty())
                {
                    long millis = 1000L * Long.parseLong(dateAdded);
                    dateAdded = dateFormat.format(new Date(millis));
                }
                if ((new File(path)).exists() && (path.endsWith("mp3") || path.endsWith("flac") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith("mp4") || path.endsWith("m4a") || path.endsWith("ogg")))
                {
                    // A non-numeric id throws outside the inner try, so the outer catch returns
                    // null for the whole query.
                    Long.parseLong(id);
                    try
                    {
                        if ("<unknown>".equals(title))
                        {
                            title = "<unknown>";
                        } else
                        if ("<unknown>".equals(artist))
                        {
                            artist = "<unknown>";
                        } else
                        if ("<unknown>".equals(album))
                            album = "<unknown>";
                        // Artwork is null here; it is only filled in later through updateAlbumArt.
                        Track track = new Track(path, artist, title, album, id, "", albumId, size, duration, year, dateAdded, null);
                        tracks.add(track);
                        Logger.trace();
                    }
                    catch (Exception exception)
                    {
                        Logger.log(exception.getLocalizedMessage());
                    }
                }
            }
            cursor.close();
            setSongs(tracks);
            return tracks;
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    /**
     * key is the cache key. The thumbnail file name and the albumart row id both come from
     * track.getMediaId(), which must parse as a long or nothing is changed. If remove is false, the
     * bitmap goes on the track; if true, the file and row are removed. A null remove throws and
     * is only logged.
     */
    public final void updateAlbumArt(Track track, String key, Bitmap bitmap, Boolean remove)
    {
        Uri albumArtUri;
        String id;
        long rowId;
        String thumbPath;
        try
        {
            albumArtUri = Uri.parse("content://media/external/audio/albumart");
            // Creates the albumthumbs directory if absent so the save below has a folder to write
            // into.
            new File((new StringBuilder()).append(context.getFilesDir().getPath()).append("/albumthumbs/").toString()).mkdirs();
            id = track.getMediaId();
            rowId = Long.parseLong(id);
            thumbPath = (new StringBuilder()).append(context.getFilesDir().getPath()).append("/albumthumbs/").append(id).toString();
            // A non-null bitmap is saved and cached under key in both modes, so remove=true with a
            // bitmap still writes the file just before deleting it.
            if (bitmap != null)
            {
                new StorageHelper(context);
                StorageHelper.saveBitmapIfNotNull(thumbPath, bitmap);
                bitmapCache.remove(key);
                bitmapCache.put(key, bitmap);
            }
            if (remove.equals(Boolean.valueOf(false)))
            {
                // The track's album id becomes the cache key, so the key and the track stay
                // linked.
                track.setAlbumId(key);
                track.artwork = bitmap;
                // Looked up by file path; a track not in songs only changes on the passed object.
                int index = Utils.indexOfPath(track.getPath(), songs);
                if (index != -1)
                {
                    bitmapCache.remove(key);
                    bitmapCache.put(key, bitmap);
                    songs.set(index, track);
                }
            }
            // Removing the artwork deletes the thumbnail file and the media store entry
            if (remove.equals(Boolean.valueOf(true)))
            {
                File file = new File(thumbPath);
                if (file.exists())
                    file.delete();
                // The albumart row is addressed with the media id, the same id used for the
                // thumbnail file name.
                context.getContentResolver().delete(ContentUris.withAppendedId(albumArtUri, rowId), null, null);
                bitmapCache.remove(key);
                track.artwork = null;
                int index = Utils.indexOfPath(track.getPath(), songs);
                if (index != -1)
                    songs.set(index, track);
            }
            return;
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
    }

    /**
     * Puts the bitmap while holding the cache object's monitor; the key and bitmap go to
     * BitmapLruCache as given.
     */
    public final void cacheArtwork(String key, Bitmap bitmap)
    {
        synchronized (bitmapCache)
        {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * id is the MediaStore _id; the other values are the tags to write. A
     * null or empty value writes "", except album, which writes "<unknown>", and duration, which
     * is left out so the stored value stays.
     */
    public final void updateTags(String id, String artist, String title, String album, String year, String track, String duration)
    {
        ContentValues values;
        long rowId;
        try
        {
            values = new ContentValues();
            // A non-numeric id throws here and is logged, so nothing is written.
            rowId = Long.parseLong(id);
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
            if (title != null && !title.isEmpty())
                values.put("title", title);
            else
                values.put("title", "");
            if (artist != null && !artist.isEmpty())
                values.put("artist", artist);
            else
                values.put("artist", "");
            if (album != null && !album.isEmpty())
                values.put("album", album);
            else
                values.put("album", "<unknown>");
            if (year != null && !year.isEmpty())
                values.put("year", year);
            else
                values.put("year", "");
            if (track != null && !track.isEmpty())
                values.put("track", track);
            else
                values.put("track", "");
            if (duration != null && !duration.isEmpty())
                values.put("duration", duration);
            // Only this MediaStore row is updated; the returned row count is not checked.
            context.getContentResolver().update(uri, values, null, null);
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
    }
}
