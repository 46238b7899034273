/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have.
 * It serves the audio files of one folder and its subfolders as MediaStore.Audio.Media rows
 * built from their real tags (read with jaudiotagger), and takes the updates, deletes, album-art
 * rows, gallery images, file opens and the write-request call that the app makes. A file that
 * changed on disk is read again at the next query, as the media scanner would.
 */
package standin;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreProvider extends ContentProvider {
    /** The action of the PendingIntent answered to MediaStore.createWriteRequest. */
    public static final String ACTION_WRITE_REQUEST = "standin.action.MEDIA_WRITE_REQUEST";

    private static File folder;
    /** The database of the newest provider; a new provider closes the one before. */
    private static SQLiteDatabase last;
    private SQLiteDatabase db;
    /** Size and time of each file when it was last read, to see which ones changed. */
    private final Map<String, String> stamps = new HashMap<>();

    /** Points the provider at a folder; until called, System property mp3tageditor.media.folder. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    public static File getFolder() {
        if (folder == null && System.getProperty("mp3tageditor.media.folder") != null) {
            folder = new File(System.getProperty("mp3tageditor.media.folder"));
        }
        return folder;
    }

    @Override
    public boolean onCreate() {
        if (last != null) {
            last.close();
        }
        db = SQLiteDatabase.create(null);
        last = db;
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, album TEXT, album_artist TEXT,"
                + " composer TEXT, genre TEXT, year TEXT, track TEXT, duration INTEGER, album_id INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, is_pending INTEGER)");
        return true;
    }

    /**
     * Adds the new audio files of the folder and its subfolders, and reads again those whose size
     * or date changed.
     */
    private synchronized void scan() {
        File dir = getFolder();
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        List<File> files;
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            files = paths.filter(Files::isRegularFile).map(Path::toFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return;
        }
        for (File file : files) {
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            String stamp = file.length() + ":" + file.lastModified();
            if (stamp.equals(stamps.put(file.getAbsolutePath(), stamp))) {
                continue;
            }
            long id = -1;
            try (Cursor c = db.query("audio", new String[] {"_id"}, "_data = ?",
                    new String[] {file.getAbsolutePath()}, null, null, null)) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
            }
            ContentValues row = readFile(file, mime);
            if (id == -1) {
                row.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("audio", null, row);
            } else {
                db.update("audio", row, "_id = ?", new String[] {String.valueOf(id)});
            }
        }
    }

    private ContentValues readFile(File file, String mime) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("is_music", 1);
        String title = name.substring(0, name.lastIndexOf('.'));
        String artist = "<unknown>";
        String album = "<unknown>";
        try {
            AudioFile audio = AudioFileIO.read(file);
            row.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orDefault(tag.getFirst(FieldKey.TITLE), title);
                artist = orDefault(tag.getFirst(FieldKey.ARTIST), artist);
                album = orDefault(tag.getFirst(FieldKey.ALBUM), album);
                row.put("album_artist", orDefault(tag.getFirst(FieldKey.ALBUM_ARTIST), null));
                row.put("composer", orDefault(tag.getFirst(FieldKey.COMPOSER), null));
                row.put("genre", orDefault(tag.getFirst(FieldKey.GENRE), null));
                row.put("year", orDefault(tag.getFirst(FieldKey.YEAR), null));
                row.put("track", orDefault(tag.getFirst(FieldKey.TRACK), null));
            }
        } catch (Exception e) {
            row.put("duration", 0);
        }
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", album);
        row.put("album_id", albumId(album));
        return row;
    }

    private long albumId(String album) {
        try (Cursor c = db.query("audio", new String[] {"album_id"}, "album = ?", new String[] {album},
                null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio", null);
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            case "m4a": case "mp4": return "audio/mp4";
            case "wav": return "audio/x-wav";
            case "wma": return "audio/x-ms-wma";
            default: return null;
        }
    }

    /** "audio" for .../audio/media[/id], "albumart" for .../audio/albumart[/id], "images" for .../images/media[/id]. */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 2 ? uri.getPathSegments().get(2) : "";
        if (kind.equals("media") && uri.getPathSegments().get(1).equals("images")) {
            return "images";
        }
        if (kind.equals("media")) {
            return "audio";
        }
        if (kind.equals("albumart")) {
            return "albumart";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() > 3) {
            String key = table(uri).equals("albumart") ? "album_id" : "_id";
            return DatabaseUtils.concatenateWhere(key + " = " + ContentUris.parseId(uri), selection);
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        scan();
        if (table(uri).equals("images") && !values.containsKey("_data")) {
            values.put("_data", new File(getContext().getCacheDir(), "image" + System.nanoTime() + ".jpg").getPath());
        }
        long id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Changes the row only; the file is written by the app itself. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    /** Removes the rows, and for audio rows their files too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        String table = table(uri);
        String where = where(uri, selection);
        if (table.equals("audio")) {
            try (Cursor c = db.query("audio", new String[] {"_data"}, where, selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (uri.getPathSegments().size() > 3) {
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaStore.createWriteRequest and the other request builders call this with the method
     * "create_write_request" and the uris in "clip_data"; the answer is the PendingIntent that
     * opens the user's consent dialog, under "result".
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_write_request".equals(method)) {
            return null;
        }
        Intent intent = new Intent(ACTION_WRITE_REQUEST);
        intent.setClipData(extras.getParcelable("clip_data"));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }
}
