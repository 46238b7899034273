/*
 * Thin wrapper that holds an ImageView so a URL can be handed to Glide later. Glide.with(view)
 * ties the load to the lifecycle around that view, and into() replaces any earlier request for the
 * same view.
 */
package tasks;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a cover image from its URL into an ImageView, with Glide. Without animation the view keeps
 * a BitmapDrawable, which the autotag row holder reads back on a click.
 */
public final class CoverDownloadTask {
    public final ImageView imageView;

    public CoverDownloadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Starts loading the first URL; the image shows once it has arrived. */
    public void execute(String... urls) {
        // Only urls[0] is used, and a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        Glide.with(imageView).load(urls[0]).dontAnimate().into(imageView);
    }
}
