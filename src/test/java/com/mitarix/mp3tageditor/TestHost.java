package com.mitarix.mp3tageditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import standin.MediaStoreProvider;
import standin.WebServer;

/**
 * The host's part of every Robolectric test: a fresh copy of the sample audio files served by the
 * media-store stand-in, the web stand-in running, and the permissions a user would grant.
 */
public class TestHost {
    private static String webBase;
    /** Kept so that its level stays: jaudiotagger logs every frame it reads at INFO. */
    static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    /** Call first in each test (@Before). Returns the folder that holds the copied samples. */
    public static File setUp() {
        TAG_LOG.setLevel(Level.WARNING);
        WriteGrants.denied.clear();
        File folder = copySamples();
        MediaStoreProvider.setFolder(folder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        System.setProperty("mp3tageditor.web.base", webBase());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        return folder;
    }

    /** The device's write grants, where a test asks for them: every media uri but those in denied. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class WriteGrants extends ShadowContextImpl {
        static final Set<Uri> denied = new HashSet<>();

        @Implementation
        protected int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
            return denied.contains(uri) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
    }

    /** The web stand-in's base URL, started once per JVM. */
    public static String webBase() {
        try {
            if (webBase == null) {
                webBase = WebServer.start();
            }
            return webBase;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh temporary copy of stubs/samples. */
    public static File copySamples() {
        try {
            File folder = Files.createTempDirectory("mp3samples").toFile();
            folder.deleteOnExit();
            for (File sample : new File("stubs/samples").listFiles()) {
                File copy = new File(folder, sample.getName());
                Files.copy(sample.toPath(), copy.toPath());
                copy.deleteOnExit();
            }
            return folder;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
