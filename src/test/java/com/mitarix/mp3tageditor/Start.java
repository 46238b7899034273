package com.mitarix.mp3tageditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.library.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.logging.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.MediaStoreProvider;

/**
 * The start (README): the host's part that boots the app under Robolectric as the launcher would, over
 * the sample files (or -Dmusic=folder) served by the media-store stand-in, with the web stand-in running.
 * Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        TestHost.TAG_LOG.setLevel(Level.WARNING);
        String music = System.getProperty("music");
        MediaStoreProvider.setFolder(music != null ? new File(music) : TestHost.copySamples());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        System.setProperty("mp3tageditor.web.base", TestHost.webBase());
        Application app = RuntimeEnvironment.getApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The user grants what the permission screen asks for.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
                String[] asked = next.getStringArrayExtra("PERMISSIONS");
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                Robolectric.buildActivity(PermissionActivity.class, next).setup().get()
                        .onRequestPermissionsResult(1, asked, granted);
            }
        }
        MainActivity activity = main.get();
        ListView list = activity.findViewById(R.id.lv_songs);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getSupportActionBar().getTitle() + " — " + activity.getSupportActionBar().getSubtitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Track t = (Track) list.getAdapter().getItem(i);
            System.out.println(t.getAlbumId().isEmpty()
                    ? "  " + t.getTitle() + " | " + t.getArtist() + " | " + t.getSubtitle()
                    : "[" + t.getTitle() + "]");
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
