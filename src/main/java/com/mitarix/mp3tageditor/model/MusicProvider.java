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

import util.DurationFormatter;

/**
 * Holds the scanned tracks in static fields, so every screen sees the last scan; each constructor
 * call replaces instance with the newest provider.
 */
public class MusicProvider extends BaseActivity
{
    public static MusicProvider instance;
    public static List songs;
    /**
     * Never cleared in this class; every scanLibrary call appends one more Track for each matching
     * row.
     */
    public static final ArrayList cachedSongs;
    public String thumbnailPath;
    public final BitmapLruCache bitmapCache;
    public Bitmap currentBitmap;
    public final BaseActivity context;

    static
    {
        Uri.parse("content://media/external/audio/albumart");
        songs = new ArrayList();
        new ArrayList();
        cachedSongs = new ArrayList();
    }

    public MusicProvider(BaseActivity baseactivity)
    {
        bitmapCache = new BitmapLruCache(0x1800000, 0);
        currentBitmap = null;
        context = baseactivity;
        instance = this;
    }

    /**
     * Decodes a file as ARGB_8888. Any failure, including OutOfMemoryError, yields null; only
     * general exceptions are logged.
     */
    public static Bitmap decodeBitmap(String s)
    {
        BitmapFactory.Options options;
        try
        {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(s, options);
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
     * An empty id gives null rather than a URI; a non-numeric id throws NumberFormatException to
     * the caller.
     */
    public static Uri getTrackUri(String s)
    {
        Uri uri = null;
        if (!s.isEmpty())
            uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(s));
        return uri;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it also change
     * songs.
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
     * sortingCriteria is first reloaded from prefs (default 2). i = 1 sorts with mode 2 and saves
     * only pref_sortingLastCriteria; i = 2 to 5 sort with mode i + 1 and save i, e.g. 3 uses mode
     * 4. Any other i leaves the list and prefs unchanged.
     */
    public static void sortSongs(int i, List list)
    {
        BaseActivity.sortingCriteria = BaseActivity.preferences.getInt("pref_sortingCriteria", 2);
        BaseActivity.preferences.getInt("pref_sortingLastCriteria", 0);
        android.content.SharedPreferences.Editor editor = BaseActivity.preferences.edit();
        // Each criterion maps to its own comparator mode
        if (i == 1)
        {
            editor.putInt("pref_sortingLastCriteria", 1).apply();
            Collections.sort(list, new SortComparator(2));
        } else
        if (i == 2)
        {
            sortingCriteria = 2;
            editor.putInt("pref_sortingCriteria", 2).apply();
            Collections.sort(list, new SortComparator(3));
        } else
        if (i == 3)
        {
            sortingCriteria = 3;
            editor.putInt("pref_sortingCriteria", 3).apply();
            Collections.sort(list, new SortComparator(4));
        } else
        if (i == 4)
        {
            sortingCriteria = 4;
            editor.putInt("pref_sortingCriteria", 4).apply();
            Collections.sort(list, new SortComparator(5));
        } else
        if (i == 5)
        {
            sortingCriteria = 5;
            editor.putInt("pref_sortingCriteria", 5).apply();
            Collections.sort(list, new SortComparator(6));
        }
    }

    /**
     * s must be the numeric MediaStore _id; a parse or delete failure is only printed.
     */
    public final void deleteSong(String s)
    {
        ContentValues contentvalues = new ContentValues();
        long l;
        try
        {
            l = Long.parseLong(s);
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l);
            context.getContentResolver().delete(uri, null, null);
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds songs from MediaStore music rows whose file still exists and whose path ends in a
     * listed extension, case-sensitively. An exception ends the scan, but tracks collected so far
     * still go to setSongs.
     */
    public final void scanLibrary()
    {
        BaseActivity baseactivity = context;
        ArrayList arraylist = new ArrayList();
        Cursor cursor = null;
        try
        {
            String as1[] = new String[10];
            as1[0] = "_id";
            as1[1] = "artist";
            as1[2] = "title";
            as1[3] = "_data";
            as1[4] = "album";
            as1[5] = "_size";
            as1[6] = "duration";
            as1[7] = "album_id";
            as1[8] = "year";
            as1[9] = "date_added";
            // The order of as1 fixes the getString indexes below: 0 is _id, 3 is _data, 7 is
            // album_id, 9 is date_added.
            cursor = baseactivity.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, as1, "is_music != 0", null, null);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd MMM yyyy");
            while (cursor.moveToNext())
            {
                String s = cursor.getString(0);
                String s1 = cursor.getString(1);
                String s2 = cursor.getString(2);
                String s3 = cursor.getString(3);
                String s4 = cursor.getString(4);
                String s5 = cursor.getString(5);
                String s6 = cursor.getString(6);
                String s7 = cursor.getString(7);
                String s8 = cursor.getString(8);
                String s9 = cursor.getString(9);
                // Skips MediaStore rows whose file is gone from disk, so stale entries never
                // become tracks.
                if (!(new File(s3)).exists())
                {
                    continue;
                }
                // date_added is in seconds and Date wants milliseconds, e.g. 1500 becomes 1500000.
                // A null value throws here and ends the whole scan.
                if (!s9.isEmpty())
                {
                    long l = 1000L * Long.parseLong(s9);
                    s9 = simpledateformat.format(new Date(l));
                }
                // Only supported audio formats are listed
                if (s3.endsWith("mp3") || s3.endsWith("flac") || s3.endsWith("wma") || s3.endsWith("wav") || s3.endsWith("mp4") || s3.endsWith("m4a") || s3.endsWith("ogg"))
                {
                    Uri.parse("content://media/external/audio/albumart");
                    // Set again for each track, so it is never empty when checked before caching.
                    thumbnailPath = context.getFilesDir().getPath() + "/albumthumbs/" + s;
                    // This Track exists only to load artwork. It carries _id where the stored
                    // Tracks carry album_id, plus the previous track's bitmap.
                    Track track1 = new Track(s3, s1, s2, s4, s, "", s, s5, s6, s8, s9, currentBitmap);
                    new AlbumArtLoader(context);
                    // currentBitmap carries over between rows, so a null result also clears the
                    // previous track's artwork.
                    currentBitmap = AlbumArtLoader.loadArtwork(track1);
                    if (currentBitmap != null)
                    {
                        // One thread per track with artwork; the scan does not wait for it.
                        Thread thread = new Thread(new AlbumArtSaver(this, 0, s));
                        thread.start();
                    }
                    if ("<unknown>".equals(s2))
                    {
                        s2 = "<unknown>";
                    } else
                    if ("<unknown>".equals(s1))
                    {
                        s1 = "<unknown>";
                    } else
                    if ("<unknown>".equals(s4))
                        s4 = "<unknown>";
                    if (currentBitmap != null && !thumbnailPath.isEmpty())
                    {
                        // Artwork is cached under the track's _id.
                        cacheArtwork(s, currentBitmap);
                    }
                    // songs and cachedSongs get separate Track objects with equal values, so
                    // editing one entry does not change the other.
                    Track track = new Track(s3, s1, s2, s4, s, "", s7, s5, s6, s8, s9, currentBitmap);
                    arraylist.add(track);
                    Track track2 = new Track(s3, s1, s2, s4, s, "", s7, s5, s6, s8, s9, currentBitmap);
                    cachedSongs.add(track2);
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
        setSongs(arraylist);
    }

    /**
     * Like scanLibrary but without artwork. Null or empty artist, album or year become "Unknown",
     * and column 5 is _size. Returns null if the query or a date parse fails.
     */
    public final ArrayList queryTracks()
    {
        BaseActivity baseactivity = context;
        ArrayList arraylist = new ArrayList();
        String as[] = {
            "_id", "artist", "title", "_data", "album", "_size", "duration", "album_id", "year", "date_added"
        };
        Cursor cursor = null;
        try
        {
            cursor = baseactivity.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, as, "is_music != 0", null, null);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd MMM yyyy");
            BaseActivity.preferences.edit();
            while (cursor.moveToNext())
            {
                String s = cursor.getString(0);
                String s1 = cursor.getString(1);
                String s2 = cursor.getString(2);
                String s3 = cursor.getString(3);
                String s4 = cursor.getString(4);
                String s5 = cursor.getString(5);
                String s6 = cursor.getString(6);
                String s7 = cursor.getString(7);
                String s8 = cursor.getString(8);
                String s9 = cursor.getString(9);
                if (s1 == null || s1.isEmpty())
                    s1 = "Unknown";
                if (s4 == null || s4.isEmpty())
                    s4 = "Unknown";
                if (s8 == null || s8.isEmpty())
                    s8 = "Unknown";
                if (!s9.isEmpty())
                {
                    long l = 1000L * Long.parseLong(s9);
                    s9 = simpledateformat.format(new Date(l));
                }
                if ((new File(s3)).exists() && (s3.endsWith("mp3") || s3.endsWith("flac") || s3.endsWith("wma") || s3.endsWith("wav") || s3.endsWith("mp4") || s3.endsWith("m4a") || s3.endsWith("ogg")))
                {
                    // Throws on a non-numeric _id outside the inner try, so one bad row makes the
                    // whole call return null.
                    Long.parseLong(s);
                    try
                    {
                        if ("<unknown>".equals(s2))
                        {
                            s2 = "<unknown>";
                        } else
                        if ("<unknown>".equals(s1))
                        {
                            s1 = "<unknown>";
                        } else
                        if ("<unknown>".equals(s4))
                            s4 = "<unknown>";
                        Track track = new Track(s3, s1, s2, s4, s, "", s7, s5, s6, s8, s9, null);
                        arraylist.add(track);
                        Logger.trace();
                    }
                    catch (Exception exception1)
                    {
                        Logger.log(exception1.getLocalizedMessage());
                    }
                }
            }
            cursor.close();
            setSongs(arraylist);
            return arraylist;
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
     * s is the cache key. The thumbnail file name and the albumart row id both come from
     * track.getYear(), which must parse as a long or nothing is changed. If boolean1 is false, the
     * bitmap goes on the track; if true, the file and row are removed. A null boolean1 throws and
     * is only logged.
     */
    public final void updateAlbumArt(Track track, String s, Bitmap bitmap, Boolean boolean1)
    {
        BaseActivity baseactivity = context;
        Uri uri;
        String s1;
        long l;
        String s2;
        BitmapLruCache bitmaplrucache;
        try
        {
            uri = Uri.parse("content://media/external/audio/albumart");
            // Creates albumthumbs before any bitmap is saved into it.
            new File((new StringBuilder()).append(baseactivity.getFilesDir().getPath()).append("/albumthumbs/").toString()).mkdirs();
            s1 = track.getYear();
            l = Long.parseLong(s1);
            s2 = (new StringBuilder()).append(baseactivity.getFilesDir().getPath()).append("/albumthumbs/").append(s1).toString();
            bitmaplrucache = bitmapCache;
            if (bitmap != null)
            {
                StorageHelper storagehelper = new StorageHelper(baseactivity);
                StorageHelper.saveBitmapIfNotNull(s2, bitmap);
                bitmaplrucache.remove(s);
                bitmaplrucache.put(s, bitmap);
            }
            if (boolean1.equals(Boolean.valueOf(false)))
            {
                track.setAlbumId(s);
                track.artwork = bitmap;
                int i1 = DurationFormatter.indexOfPath(track.getPath(), songs);
                // -1 leaves songs unchanged; only the track object passed in is updated.
                if (i1 != -1)
                {
                    bitmaplrucache.remove(s);
                    bitmaplrucache.put(s, bitmap);
                    songs.set(i1, track);
                }
            }
            // Removing the artwork deletes the thumbnail file and the media store entry
            if (boolean1.equals(Boolean.valueOf(true)))
            {
                File file = new File(s2);
                if (file.exists())
                    file.delete();
                baseactivity.getContentResolver().delete(ContentUris.withAppendedId(uri, l), null, null);
                bitmaplrucache.remove(s);
                track.artwork = null;
                int j = DurationFormatter.indexOfPath(track.getPath(), songs);
                if (j != -1)
                    songs.set(j, track);
            }
            return;
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
    }

    public final void cacheArtwork(String s, Bitmap bitmap)
    {
        // Locks bitmapCache so concurrent callers of this method do not interleave; the cache
        // calls in updateAlbumArt do not take this lock.
        synchronized (bitmapCache)
        {
            bitmapCache.put(s, bitmap);
        }
    }

    /**
     * s is the MediaStore _id; s1 artist, s2 title, s3 album, s4 year, s5 track, s6 duration. A
     * null or empty value writes "", except album, which writes "<unknown>", and duration, which
     * is left out so the stored value stays.
     */
    public final void updateTags(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        ContentValues contentvalues;
        long l;
        try
        {
            contentvalues = new ContentValues();
            l = Long.parseLong(s);
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l);
            if (s2 != null && !s2.isEmpty())
                contentvalues.put("title", s2);
            else
                contentvalues.put("title", "");
            if (s1 != null && !s1.isEmpty())
                contentvalues.put("artist", s1);
            else
                contentvalues.put("artist", "");
            if (s3 != null && !s3.isEmpty())
                contentvalues.put("album", s3);
            else
                contentvalues.put("album", "<unknown>");
            if (s4 != null && !s4.isEmpty())
                contentvalues.put("year", s4);
            else
                contentvalues.put("year", "");
            if (s5 != null && !s5.isEmpty())
                contentvalues.put("track", s5);
            else
                contentvalues.put("track", "");
            if (s6 != null && !s6.isEmpty())
                contentvalues.put("duration", s6);
            context.getContentResolver().update(uri, contentvalues, null, null);
        }
        catch (Exception exception)
        {
            Logger.log(exception.getLocalizedMessage());
        }
    }
}
