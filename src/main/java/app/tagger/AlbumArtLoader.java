/*
 * Reads and writes audio-file tags and cover art through jaudiotagger, with a thumbnail cache
 * under the app's files directory. loadArtwork and readSong first try the cached thumbnail named
 * by the track's mediaId, then fall back to the first artwork embedded in the tag. writeTags edits
 * either the original file or a private copy, embeds the cover as JPEG, commits, deletes the
 * cached thumbnail and copies the result back through a document tree or a MediaStore URI. All
 * methods share the static appContext, so an instance must be built first.
 */
package app.tagger;

import app.library.ArtworkTrack;
import app.library.Track;

import logging.Logger;

import app.storage.StorageHelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mitarix.mp3tageditor.BaseActivity;
import com.mitarix.mp3tageditor.model.MusicProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

public final class AlbumArtLoader {

    /**
     * Shared by every static method for the files directory and the content resolver; it stays
     * null until the constructor runs, and a later construction replaces it for all callers.
     */
    public static Context appContext;

    /**
     * All static methods read appContext, so this constructor must run before any of them.
     */
    public AlbumArtLoader(Context context) {
        appContext = context;
    }

    /**
     * The mediaId field is also the name of a cached thumbnail under albumthumbs. Embedded art is
     * read only for paths ending in "mp3" or "flac" (case-sensitive). Other types, and every
     * caught error including OutOfMemoryError on large images, return null.
     */
    public static Bitmap loadArtwork(Track track) {
        Bitmap bitmap = null;
        try {
            // A cached thumbnail wins over the artwork embedded in the file
            if (!track.getMediaId().isEmpty() && (bitmap = MusicProvider.decodeBitmap(appContext.getFilesDir().getPath() + "/albumthumbs/" + track.getMediaId())) != null) {
                Logger.log();
                return bitmap;
            }
            // The file is parsed before its extension is checked, so an unreadable file of any
            // type ends in one of the catches and returns null.
            AudioFile audioFile = AudioFileIO.read(new File(track.getPath()));
            if (track.getPath().endsWith("mp3") || track.getPath().endsWith("flac")) {
                // If getTag returns null, the next call throws the NullPointerException caught
                // below, and the method returns null.
                Tag tag = audioFile.getTag();
                if (tag.getArtworkList().size() > 0) {
                    byte[] binaryData = tag.getFirstArtwork().getBinaryData();
                    if (binaryData != null) {
                        Logger.log();
                        // decodeByteArray returns null for bytes it cannot decode, so a corrupt
                        // picture also yields null rather than an exception.
                        bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    }
                } else {
                    Logger.log();
                }
            } else {
                track.getPath().endsWith("m4a");
            }
        } catch (CannotReadException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (TagException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (InvalidAudioFrameException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (ReadOnlyFileException e) {
            Logger.log(e.getLocalizedMessage());
            bitmap = null;
        } catch (NullPointerException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            Logger.log(e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            Logger.log(e.getLocalizedMessage());
        }
        return bitmap;
    }

    public static ArtworkTrack readSong(Track track) {
        // Fields not read before a failure stay empty
        String artist = "";
        String title = "";
        String album = "";
        String year = "";
        String trackNumber = "";
        String genre = "";
        String lyrics = "";
        String comment = "";
        String albumArtist = "";
        String composer = "";
        String discNumber = "";
        Bitmap bitmap = null;
        try {
            AudioFile audioFile = AudioFileIO.read(new File(track.getPath()));
            AudioHeader audioHeader = audioFile.getAudioHeader();
            audioHeader.getBitRate();
            audioHeader.getSampleRate();
            audioHeader.getBitRateAsNumber();
            audioHeader.getEncodingType();
            Tag tag = audioFile.getTag();
            artist = tag.getFirst(FieldKey.ARTIST);
            title = tag.getFirst(FieldKey.TITLE);
            album = tag.getFirst(FieldKey.ALBUM);
            year = tag.getFirst(FieldKey.YEAR);
            // Only the first four characters are kept, so a full date such as "2003-05-12" becomes
            // "2003", while shorter values pass unchanged.
            if (year.length() > 4) {
                year = year.substring(0, 4);
            }
            trackNumber = tag.getFirst(FieldKey.TRACK);
            genre = tag.getFirst(FieldKey.GENRE);
            lyrics = tag.getFirst(FieldKey.LYRICS);
            comment = tag.getFirst(FieldKey.COMMENT);
            albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            composer = tag.getFirst(FieldKey.COMPOSER);
            discNumber = tag.getFirst(FieldKey.DISC_NO);
            comment = tag.getFirst(FieldKey.COMMENT);
            // Same cache-first rule as loadArtwork: the thumbnail named by mediaId overrides any
            // artwork embedded in the tag.
            if (!track.getMediaId().isEmpty()) {
                bitmap = MusicProvider.decodeBitmap(appContext.getFilesDir().getPath() + "/albumthumbs/" + track.getMediaId());
                if (bitmap != null) {
                    Logger.log();
                }
            }
            // Fall back to the artwork embedded in the tag
            if (bitmap == null) {
                if (tag.getArtworkList().size() > 0) {
                    byte[] binaryData = tag.getFirstArtwork().getBinaryData();
                    if (binaryData != null) {
                        bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        Logger.log();
                    }
                }
            }
        } catch (CannotReadException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (TagException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (InvalidAudioFrameException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (ReadOnlyFileException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (NullPointerException e) {
            Logger.log(e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            Logger.log(e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            Logger.log(e.getLocalizedMessage());
        }
        // The track is always built, even after a caught failure, with the path from the input and
        // four trailing empty strings.
        return new ArtworkTrack(track.getPath(), artist, title, album, genre, year, trackNumber, comment, albumArtist, composer, discNumber, lyrics, "", "", "", "", bitmap);
    }

    /**
     * Returns 0 on success, -2 when the private copy or the copy back to a document tree fails,
     * and -1 for any exception while reading or committing tags.
     */
    public static int writeTags(ArtworkTrack track, String path) {
        Boolean copied = Boolean.FALSE;
        File tagFile = new File(path);
        // The type flags use a lower-cased substring test on path, so "Song.MP3" counts as MP3;
        // they only decide whether empty year, track and disc values are written.
        String lowerPath = path.toLowerCase();
        Boolean isMp3;
        Boolean isM4a;
        if (lowerPath.contains(".mp3")) {
            isMp3 = Boolean.TRUE;
            isM4a = Boolean.FALSE;
        } else if (lowerPath.contains(".flac") || !lowerPath.contains(".m4a")) {
            isMp3 = Boolean.FALSE;
            isM4a = Boolean.FALSE;
        } else {
            isM4a = Boolean.TRUE;
            isMp3 = Boolean.FALSE;
        }
        try {
            boolean canWrite = StorageHelper.canWriteFile(tagFile);
            String name = tagFile.getName();
            String fileFullPath = appContext.getFilesDir().getAbsolutePath() + File.separator + name;
            // The tags are written to a private copy when the original can't be written directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 on, the file is always copied to the private files directory,
                // whether or not the original is writable.
                copied = StorageHelper.copyFileChannel(path, fileFullPath);
                if (!copied) {
                    return -2;
                }
                // Redirecting tagFile makes the read and the commit below act on the copy, leaving
                // the original untouched until it is copied back.
                tagFile = new File(fileFullPath);
            } else if (!canWrite) {
                try {
                    copied = StorageHelper.copyFileChannel(path, fileFullPath);
                    if (!copied) {
                        return -2;
                    }
                    tagFile = new File(fileFullPath);
                } catch (Exception e) {
                    return -2;
                }
            }
            AudioFile audioFile = AudioFileIO.read(tagFile);
            // A file without a tag gets a default one, so the setField calls below always have a
            // target.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.ARTIST, track.getArtist());
            tag.setField(FieldKey.TITLE, track.getTitle());
            tag.setField(FieldKey.ALBUM, track.getAlbum());
            tag.setField(FieldKey.GENRE, track.getGenre());
            tag.setField(FieldKey.LYRICS, track.getLyrics());
            tag.setField(FieldKey.ALBUM_ARTIST, track.getAlbumArtist());
            tag.setField(FieldKey.COMPOSER, track.getSortKey());
            if (!track.getReleaseYear().isEmpty()) {
                tag.setField(FieldKey.YEAR, track.getReleaseYear());
            }
            // An empty year is sent to setField for non-MP3 files only; for MP3 the year already
            // in the tag is left untouched. Track and disc numbers follow the same pattern,
            // excluding M4A instead.
            if (track.getReleaseYear().isEmpty() && !isMp3) {
                tag.setField(FieldKey.YEAR, track.getReleaseYear());
            }
            if (!track.getTrackNo().isEmpty()) {
                tag.setField(FieldKey.TRACK, track.getTrackNo());
            }
            if (track.getTrackNo().isEmpty() && !isM4a) {
                tag.setField(FieldKey.TRACK, track.getTrackNo());
            }
            if (!track.getDiscNumber().isEmpty()) {
                tag.setField(FieldKey.DISC_NO, track.getDiscNumber());
            }
            if (track.getDiscNumber().isEmpty() && !isM4a) {
                tag.setField(FieldKey.DISC_NO, track.getDiscNumber());
            }
            audioFile.setTag(tag);
            String coverPath;
            // With a mediaId, the cover is written straight over the cached thumbnail; without
            // one, a name such as "cover48213.jpg" is made from a random value in 0 to 999999
            // seeded by the clock.
            if (!track.getMediaId().isEmpty()) {
                coverPath = appContext.getFilesDir().getPath() + "/albumthumbs/" + track.getMediaId();
            } else {
                int suffix = Math.abs(new Random(System.currentTimeMillis()).nextInt() % 1000000);
                new File(appContext.getFilesDir().getPath() + "/albumthumbs_save/").mkdirs();
                coverPath = appContext.getFilesDir().getPath() + "/albumthumbs_save/cover" + suffix + ".jpg";
                Logger.log();
            }
            if (track.getArtwork() != null) {
                try {
                    Bitmap artworkBitmap = track.getArtwork();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 JPEG bytes become the embedded image, while the saved file only
                    // supplies the mime type and dimensions read by createArtworkFromFile.
                    artworkBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] jpegBytes = stream.toByteArray();
                    new StorageHelper(appContext);
                    StorageHelper.saveBitmapJpeg(coverPath, artworkBitmap);
                    Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(coverPath));
                    artwork.setBinaryData(jpegBytes);
                    // Format selection here uses case-sensitive endsWith on track.getPath(), not
                    // the lower-cased path, so "Song.MP3" is tagged but gets no embedded picture.
                    if (track.getPath().endsWith("mp3")) {
                        tag.deleteArtworkField();
                        tag.setField(artwork);
                    } else if (track.getPath().endsWith("flac")) {
                        // The two trailing zeros are the colour depth and indexed colour count of
                        // the FLAC picture block.
                        MetadataBlockDataPicture picture = new MetadataBlockDataPicture(artwork.getBinaryData(),
                                artwork.getPictureType(), artwork.getMimeType(),
                                artwork.getDescription(), artwork.getWidth(),
                                artwork.getHeight(), 0, 0);
                        tag.deleteArtworkField();
                        tag.setField(picture);
                    } else if (track.getPath().endsWith("ogg")) {
                        // The cast assumes an Ogg file yields a Vorbis comment tag; a
                        // ClassCastException here is caught just below like any other artwork
                        // failure.
                        VorbisCommentTag vorbisCommentTag = (VorbisCommentTag) tag;
                        vorbisCommentTag.deleteArtworkField();
                        vorbisCommentTag.setArtworkField(jpegBytes, artwork.getMimeType());
                    } else if (track.getPath().endsWith("m4a")) {
                        Mp4Tag mp4Tag = (Mp4Tag) tag;
                        mp4Tag.deleteArtworkField();
                        mp4Tag.setField(mp4Tag.createArtworkField(artwork.getBinaryData()));
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }
            }
            // Writes to tagFile, which is the original on writable pre-API-30 storage and the
            // private copy otherwise.
            audioFile.commit();
            // When the mediaId is set, coverPath is the same albumthumbs file that loadArtwork and readSong
            // read first. Deleting it after the commit makes later loads fall back to the artwork
            // just embedded in the file.
            File file = new File(coverPath);
            if (file.exists()) {
                file.delete();
            }
            int sdk = Build.VERSION.SDK_INT;
            // Before API 30 a copy exists only when the original was not writable; it is pushed
            // back through the document tree, and failure returns -2 even though the copy already
            // holds the new tags.
            if (sdk < Build.VERSION_CODES.R && !canWrite && copied) {
                new StorageHelper(appContext);
                if (!StorageHelper.copyFileToTree(appContext, path, fileFullPath)) {
                    return -2;
                }
            }
            if (sdk >= Build.VERSION_CODES.R) {
                // On API 30 and above the mediaId field is parsed as a MediaStore audio id. A value
                // that is not a whole number throws NumberFormatException, which the final catch
                // turns into -1 after the tags were already committed to the private copy.
                long mediaId = Long.parseLong(track.getMediaId());
                // The copyToUri result only decides whether success is logged; the method still
                // returns 0 when writing back fails.
                if (copyToUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId), fileFullPath)) {
                    Logger.log(track.getArtist(), track.getTitle(), track.getPath());
                }
            } else {
                Logger.log(track.getArtist(), track.getTitle(), track.getPath());
            }
            // Removing the private copy happens only on this success path; the copy is created
            // under the same name for every file, so a later save overwrites it.
            file = new File(fileFullPath);
            if (file.exists()) {
                file.delete();
            }
            return 0;
        } catch (CannotReadException cannotReadException) {
            Logger.log(cannotReadException.getLocalizedMessage());
            BaseActivity.logEvent("SaveTag CannotReadException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), cannotReadException.getLocalizedMessage());
            return -1;
        } catch (TagException tagException) {
            BaseActivity.logEvent("SaveTag TagException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), tagException.getLocalizedMessage());
            return -1;
        } catch (InvalidAudioFrameException invalidAudioFrameException) {
            BaseActivity.logEvent("SaveTag InvalidAudioFrameException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), invalidAudioFrameException.getLocalizedMessage());
            return -1;
        } catch (IOException ioException) {
            BaseActivity.logEvent("SaveTag IOException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), ioException.getLocalizedMessage());
            return -1;
        } catch (CannotWriteException cannotWriteException) {
            BaseActivity.logEvent("SaveTag CannotWriteException");
            Logger.log();
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), cannotWriteException.getLocalizedMessage());
            return -1;
        } catch (ReadOnlyFileException readOnlyFileException) {
            BaseActivity.logEvent("SaveTag ReadOnlyFileException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), readOnlyFileException.getLocalizedMessage());
            return -1;
        } catch (OutOfMemoryError outOfMemoryError) {
            BaseActivity.logEvent("SaveTag OutOfMemoryException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), outOfMemoryError.getLocalizedMessage());
            return -1;
        } catch (Exception exception) {
            BaseActivity.logEvent("SaveTag UknownException");
            Logger.log(track.getArtist(), track.getTitle(), track.getPath(), exception.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Replaces the content behind the given URI with the bytes of the source file; it returns
     * false for a null URI or an IOException and true otherwise.
     */
    public static Boolean copyToUri(Uri treeUri, String source) {
        if (treeUri != null) {
            ContentResolver contentResolver = appContext.getContentResolver();
            // Mode "rwt" opens for read and write and truncates, so a shorter source leaves no old
            // bytes at the end of the target.
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(treeUri, "rwt")) {
                // The whole file is held in memory, sized by its length cast to int, so a file is
                // read into a single array in one pass.
                byte[] bytes = new byte[(int) new File(source).length()];
                FileInputStream fileInputStream = new FileInputStream(source);
                try {
                    fileInputStream.read(bytes);
                } finally {
                    fileInputStream.close();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
                fileOutputStream.write(bytes);
                // Closing the descriptor here and again at the end of the try block is harmless,
                // since close on a ParcelFileDescriptor can be called more than once.
                descriptor.close();
                fileOutputStream.close();
                return Boolean.TRUE;
            } catch (IOException e) {
                Logger.log(e.getLocalizedMessage());
            }
        }
        return Boolean.FALSE;
    }
}
