package zennonex.photo.frame.fluffyheart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adserver.AdsServer;
import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.AppController;
import zennonex.photo.frame.fluffyheart.MitUtils.LoadMakSekure;
import zennonex.photo.frame.fluffyheart.util.AppConstants;

public class TestSupport {

    /** The media store of a phone of the app's time: deleting the entry of a _data path deletes that file. */
    public static class MediaStoreProvider extends FileProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // selectionArgs[0] is taken as the file path; the result is 1 only when the file was
            // actually removed.
            return new File(selectionArgs[0]).delete() ? 1 : 0;
        }
    }

    /** A phone with storage and a media store: external storage mounted, the app's folder returned. */
    public static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the media store authority so the app's deletes reach the provider
        // above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
    }

    /** Writes a JPEG of the given size into the app's folder, as a saved creation. */
    public static File writeImage(String name, int width, int height) throws IOException {
        File folder = mountStorage();
        // mkdirs does nothing when the folder already exists, so repeated writes share it.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The port of the ads service URL that libMakSekure gives the app. */
    public static int adsServicePort() {
        // Only the port is taken; the app keeps using the host and path of the same URL.
        return Uri.parse(new LoadMakSekure(RuntimeEnvironment.getApplication()).ZennonexAdsService()).getPort();
    }

    /** Starts the ads service stand-in where the app looks for it, with the ads of the given data folder. */
    public static AdsServer startAdsServer(String dataDir) throws IOException {
        return new AdsServer(adsServicePort(), Path.of(dataDir));
    }

    /** Counts the app's Volley requests as they finish (answered or failed); call before they are sent. */
    public static AtomicInteger countFinishedRequests() {
        AtomicInteger finished = new AtomicInteger();
        // The listener stays on the shared queue and is never removed, so it also counts later
        // requests in the same test.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.incrementAndGet());
        return finished;
    }

    /** Idles the main looper (where Glide, Volley and AsyncTask deliver) until the condition holds, 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        // This is a wall-clock deadline: idling advances the fake clock, but network threads need
        // real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advancing 20 ms also runs delayed posts that are due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // Fails the test once 10 s of real time pass without the condition.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                // Gives background threads real time to progress between idle rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
