/*
 * Keeps one static Context and offers static helpers: a permission check, a plain file copy, JPEG
 * thumbnail writes, and delete or overwrite through the document tree. The tree fallbacks go
 * through findDocument, which maps a file path onto a persisted writable tree grant and walks down
 * by name. Any helper that touches the content resolver needs appContext set first, by the
 * constructor or by copyFileToTree.
 */
package app.storage;

import android.content.Context;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * File access for tags and thumbnails: direct, or through the folder the user granted with
 * OPEN_DOCUMENT_TREE (persisted by BaseActivity.onActivityResult).
 */
public final class StorageHelper {

    /**
     * Static and shared: the last constructor call wins, and the static methods read it.
     */
    public static Context appContext;

    public StorageHelper(Context context) {
        appContext = context;
    }

    /**
     * True when no folder grant is persisted and the user was not asked before.
     */
    public static boolean shouldAskForPermission() {
        // Both conditions must hold: any persisted grant, read-only ones included, or the stored
        // asked flag stops the prompt.
        return appContext.getContentResolver().getPersistedUriPermissions().isEmpty()
                && !PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_IsAskedForPermission", false);
    }

    public static boolean canWriteFile(File file) {
        return file.canWrite();
    }

    /**
     * Copies source to target, replacing it. FALSE when either file can't be opened or the copy
     * fails.
     */
    public static Boolean copyFileChannel(String source, String target) {
        // Opening the target with FileOutputStream truncates it, so a shorter source leaves no old
        // tail; both channels close on exit, even on error.
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                // transferTo may move fewer bytes than asked, so the loop resumes from the new
                // offset until size bytes are copied. An empty source skips the loop and returns
                // TRUE with an empty target.
                done += in.transferTo(done, size - done, out);
            }
            return Boolean.TRUE;
        } catch (IOException e) {
            Logger.log(e.getLocalizedMessage());
            return Boolean.FALSE;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, creating the folder first. False on failure.
     */
    public static boolean saveBitmapJpeg(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; a folder that can't be made makes the open
            // below fail, and the method returns false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.log(e.getLocalizedMessage());
            return false;
        }
    }

    public static boolean saveBitmapIfNotNull(String path, Bitmap bitmap) {
        // A null bitmap returns false without touching the disk.
        return bitmap != null && saveBitmapJpeg(path, bitmap);
    }

    /**
     * Deletes the file directly, or else as a document of the granted folder.
     */
    public static boolean deleteFileOrDocument(String path) {
        // The direct delete is tried first; the granted tree is searched only when it fails.
        if (new File(path).delete()) {
            return true;
        }
        DocumentFile document = findDocument(path);
        // False when the path lies outside every writable grant, a path step is missing, or the
        // document delete fails.
        return document != null && document.delete();
    }

    /**
     * Copies source over the file at path through the granted folder (used when the file itself
     * can't be written). False when path lies outside every grant or the copy fails.
     */
    public static boolean copyFileToTree(Context context, String path, String source) {
        // Sets the shared context that findDocument reads.
        appContext = context;
        DocumentFile document = findDocument(path);
        if (document == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(document.getUri(), "wt")) {
            byte[] buffer = new byte[65536];
            int n;
            // Reads in 64 KiB chunks until read returns -1, writing only the n bytes each read
            // filled.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The document for a file path inside one of the persisted folder grants, or null. A tree id
     * "primary:Music" stands for <external storage>/Music; another volume id "XXXX-XXXX:dir" for
     * /storage/XXXX-XXXX/dir.
     */
    private static DocumentFile findDocument(String path) {
        for (UriPermission permission : appContext.getContentResolver().getPersistedUriPermissions()) {
            Uri treeUri = permission.getUri();
            // Read-only grants are skipped, since every caller writes or deletes.
            if (!permission.isWritePermission()) {
                continue;
            }
            // The split limit of 2 keeps any later colons in the path part; "primary:Music/Rock"
            // gives ["primary", "Music/Rock"].
            String[] treeId = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
            String root = "primary".equals(treeId[0]) ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + treeId[0];
            // An id with no path part, or an empty one such as "primary:", maps to the volume root
            // itself.
            if (treeId.length > 1 && !treeId[1].isEmpty()) {
                root = root + "/" + treeId[1];
            }
            // The trailing slash stops root /Music from matching /Music2/a.mp3, and a path equal
            // to the root is not matched.
            if (!path.startsWith(root + "/")) {
                continue;
            }
            DocumentFile document = DocumentFile.fromTreeUri(appContext, treeUri);
            // Walks one name per step. Example: root <external storage>/Music and path <external
            // storage>/Music/Rock/a.mp3 give findFile("Rock") and then findFile("a.mp3"). Once a
            // step is missing, document stays null for the rest.
            for (String name : path.substring(root.length() + 1).split("/")) {
                document = document == null ? null : document.findFile(name);
            }
            // A failed walk does not end the search; the next grant that covers the path is tried.
            if (document != null) {
                return document;
            }
        }
        return null;
    }
}
