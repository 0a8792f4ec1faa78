/*
 * Robolectric test of the ads grid on MainActivity. It starts an AdsServer on the port the app
 * reads its ads service from, launches the activity, and waits for two Volley requests to finish.
 * It then checks that the grid lists two ads in server order and that one download was posted.
 * Last, it checks that tapping the second ad posts a click for that package and opens its store
 * page.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdsServer;
import zennonex.photo.frame.fluffyheart.MitUtils.AppLinkUtils;
import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.TestSupport;
import zennonex.photo.frame.fluffyheart.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsLoaderTest {

    @Test
    public void mainScreenShowsTypeThreeAdsAndCountsTheirClicks() throws Exception {
        AdsServer server = TestSupport.startAdsServer("stubs/server/adserver");
        try {
            // The listener must be registered before setupActivity, because requests sent during
            // launch would otherwise go uncounted and the wait below would never end.
            AtomicInteger finished = TestSupport.countFinishedRequests();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            TestSupport.idleUntil(() -> finished.get() >= 2);
            assertEquals(1, server.downloadCount(TrendingAppActivityTest.APP));
            GridView grid = activity.findViewById(R.id.ads_gridview);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("zennonex.photo.frame.love", ((AdItem) grid.getAdapter().getItem(0)).getPackageName());
            assertEquals("zennonex.photo.frame.flower", ((AdItem) grid.getAdapter().getItem(1)).getPackageName());

            // Grid children exist only after a layout pass, so the tap waits until both rows are
            // laid out.
            TestSupport.idleUntil(() -> grid.getChildCount() == 2);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            // The click is posted asynchronously, so the looper is idled until the server has seen
            // it rather than asserting straight away.
            TestSupport.idleUntil(() -> server.clickCount(TrendingAppActivityTest.APP, "zennonex.photo.frame.flower") == 1);
            assertEquals(AppLinkUtils.STORE_URL + "zennonex.photo.frame.flower",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Stopped in finally so that a failed assertion still frees the port for the next
            // test.
            server.stop();
        }
    }
}
