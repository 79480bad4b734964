/*
 * Starts PaperServer on the port of the app's server_url, so the app's own requests reach it.
 * Tests use two helpers: showsLoadedImage checks what Glide put into an ImageView, and waitFor
 * polls a condition while driving the main looper.
 */
package com.galvovex.nantongfabu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import paperserver.PaperServer;

/**
 * Starts the paper's stand-in server on stubs/data, or another data folder, at the app's server_url, and lets the app's
 * main looper and background fetches run.
 */
public final class StubServer {

    public static PaperServer start() throws IOException {
        // A relative path, so tests must run with the project folder as the working directory.
        return start(Paths.get("stubs/data"));
    }

    public static PaperServer start(Path data) throws IOException {
        // getPort gives -1 when server_url names no port, so the url needs an explicit one.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        return new PaperServer(data, port);
    }

    /**
     * Whether Glide has put a downloaded image into the view, at the end of its cross-fade or not.
     */
    public static boolean showsLoadedImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        // During a cross-fade layer 1 holds the new image.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable;
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds, each moving the main looper's clock on 50 ms and sleeping 10 ms of
        // real time so the executor thread can finish a fetch; a wait thus ends after about 10 s
        // of sleep plus the work.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition that never held fails the test at the caller's wait.
        assertTrue(condition.getAsBoolean());
    }
}
