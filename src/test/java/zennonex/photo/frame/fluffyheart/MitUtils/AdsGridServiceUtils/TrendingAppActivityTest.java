/*
 * Robolectric tests of TrendingAppActivity against an AdsServer bound to the port the app reads
 * its ads service from. They cover the grid showing ads with names and icons, a tap posting a
 * click and opening the store, the privacy and back buttons, and the download count posted only
 * once. They also check that no request goes out while offline, and that an empty or non-JSON
 * answer leaves the grid hidden. Each test starts its own server, and stopServer frees the port
 * afterwards. launchAndWait registers the finished-request counter before the activity starts, so
 * requests sent during launch are counted.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdsServer;
import zennonex.photo.frame.fluffyheart.MitUtils.AppLinkUtils;
import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TrendingAppActivityTest {
    /**
     * Package name under which the server keys download and click counts; AdsLoaderTest uses it
     * too.
     */
    static final String APP = "zennonex.photo.frame.fluffyheart";
    AdsServer server;

    @After
    public void stopServer() {
        // The field is null when a test has already stopped its server and cleared it, so the
        // server is not stopped twice.
        if (server != null) server.stop();
    }

    /**
     * requests is how many Volley requests must finish before returning: 2 on a first launch, and
     * 1 on a later launch within the same test, because the download count has already been posted
     * by then.
     */
    private TrendingAppActivity launchAndWait(int requests) {
        AtomicInteger finished = TestSupport.countFinishedRequests();
        TrendingAppActivity activity = Robolectric.setupActivity(TrendingAppActivity.class);
        TestSupport.idleUntil(() -> finished.get() >= requests);
        return activity;
    }

    @Test
    public void gridShowsTypeFourAdsWithTheirIcons() throws Exception {
        server = TestSupport.startAdsServer("stubs/server/adserver");
        TrendingAppActivity activity = launchAndWait(2);
        GridView grid = activity.findViewById(R.id.ads_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Icons load asynchronously, so the wait covers both rows being laid out and both icon
        // views holding a drawable before names and sizes are read.
        TestSupport.idleUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.appicon)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.appicon)).getDrawable() != null);
        assertEquals("Love Photo Frame", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_grid_appname)).getText().toString());
        // The accented name checks that non-ASCII text from the server's answer reaches the view
        // intact.
        assertEquals("Birthday Fête Photo Frame", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_grid_appname)).getText().toString());
        assertEquals(48, ((ImageView) grid.getChildAt(1).findViewById(R.id.appicon)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void tapCountsTheClickAndOpensTheStorePrivacyAndBackWork() throws Exception {
        server = TestSupport.startAdsServer("stubs/server/adserver");
        TrendingAppActivity activity = launchAndWait(2);
        GridView grid = activity.findViewById(R.id.ads_gridview);
        TestSupport.idleUntil(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestSupport.idleUntil(() -> server.clickCount(APP, "zennonex.photo.frame.birthday") == 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppLinkUtils.STORE_URL + "zennonex.photo.frame.birthday", store.getDataString());

        // The privacy and back buttons need no network, so their results are read at once without
        // idling.
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(AppLinkUtils.PRIVACY_POLICY_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadCountIsPostedOncePerInstall() throws Exception {
        server = TestSupport.startAdsServer("stubs/server/adserver");
        launchAndWait(2);
        assertEquals(1, server.downloadCount(APP));
        // The second launch finishes only one request and the count stays at 1, which shows the
        // download is posted only on the first launch.
        launchAndWait(1);
        assertEquals(1, server.downloadCount(APP));
    }

    @Test
    public void withoutConnectionShowsNoInternetAndAsksNothing() throws Exception {
        server = TestSupport.startAdsServer("stubs/server/adserver");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is exactly what ConnectivityReceiver.isConnected treats as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TrendingAppActivity activity = Robolectric.setupActivity(TrendingAppActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        // No request is expected, so there is nothing to wait for; the fixed pause gives any stray
        // request time to reach the server before its count is read.
        Thread.sleep(300);
        assertEquals(0, server.downloadCount(APP));
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
    }

    @Test
    public void successZeroOrMalformedAnswerLeavesTheGridHidden() throws Exception {
        File data = Files.createTempDirectory("ads").toFile();
        // The data folder holds a single ad row, so the server answers successfully, yet the grid
        // must still stay hidden.
        Files.write(new File(data, "ads.tsv").toPath(), "Other\tother.app\tother.png\t3\n".getBytes());
        server = TestSupport.startAdsServer(data.getPath());
        TrendingAppActivity activity = launchAndWait(2);
        assertEquals(1, server.downloadCount(APP));
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        // Stopped and cleared here so the malformed server can bind the same port and the @After
        // hook skips it.
        server.stop();
        server = null;

        // A plain JDK HttpServer on the same loopback port answers every path with status 200 and
        // a body that is not JSON; asked counts the requests that reach it.
        HttpServer malformed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestSupport.adsServicePort()), 0);
        AtomicInteger asked = new AtomicInteger();
        malformed.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "<html>not json".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        malformed.start();
        try {
            // Only one request is awaited, since this test's first launch already posted the
            // download count.
            activity = launchAndWait(1);
            assertEquals(1, asked.get());
            assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress.
            malformed.stop(0);
        }
    }
}
