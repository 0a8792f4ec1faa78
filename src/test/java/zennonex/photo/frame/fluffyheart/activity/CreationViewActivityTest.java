/*
 * Robolectric tests of CreationViewActivity, reached as a user would reach it. openViewer fills My
 * Creations through CreationActivityTest.open, taps a row, and builds the viewer from the intent
 * that tap started. The tests cover the one-based page counter following swipes, image loading and
 * the back button. They also cover sharing the current file as a content URI, and deleting pages
 * until none are left and the viewer finishes.
 */
package zennonex.photo.frame.fluffyheart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.TestSupport;
import zennonex.photo.frame.fluffyheart.util.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CreationViewActivityTest {

    /** Opens My Creations on that many images and taps the one at position, as a person would. */
    private static CreationViewActivity openViewer(int images, int position) throws Exception {
        CreationActivity creations = CreationActivityTest.open(images);
        CreationActivityTest.row(creations, position).performClick();
        Intent intent = shadowOf(creations).getNextStartedActivity();
        // Building the viewer from the captured intent keeps its position and filepath extras
        // exactly as CreationActivity sent them.
        return Robolectric.buildActivity(CreationViewActivity.class, intent).setup().get();
    }

    private static String counter(CreationViewActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.lbl_count)).getText().toString();
    }

    @Test
    public void counterFollowsSwipesImageLoadsAndBackCloses() throws Exception {
        CreationViewActivity viewer = openViewer(3, 0);
        assertEquals("1/3", counter(viewer));
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        ImageView image = pager.getChildAt(0).findViewById(R.id.imgRow);
        // The page image loads asynchronously, so the wait ends once imgRow has a drawable.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        // The preview view's drawable must hold no bitmap once the page image has loaded.
        assertNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.imgPreview)).getDrawable()).getBitmap());

        // Passing false skips the scroll animation so the counter updates at once; page index 2
        // shows as 3/3.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", counter(viewer));
        viewer.findViewById(R.id.img_backfullgallery).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareSendsTheCurrentImageThroughTheFileProvider() throws Exception {
        CreationViewActivity viewer = openViewer(2, 1);
        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConstants.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is a content URI under the app's file provider authority, not a file path.
        assertEquals("zennonex.photo.frame.fluffyheart.provider", uri.getAuthority());

        String[] paths = viewer.getIntent().getStringArrayExtra("filepath");
        // Reading through the content resolver and comparing with the file's bytes shows the URI
        // maps to the page being viewed, paths[1], not the first one.
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(Path.of(paths[1])), in.readAllBytes());
        }
    }

    @Test
    public void deleteConfirmsRemovesThePageAndClosesAfterTheLast() throws Exception {
        CreationViewActivity viewer = openViewer(2, 0);
        String[] paths = viewer.getIntent().getStringArrayExtra("filepath");
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());
        // Deleting the first of two pages leaves one page, counted as 1/1, and removes only that
        // file.
        assertEquals("1/1", counter(viewer));
        assertFalse(new File(paths[0]).exists());
        assertTrue(new File(paths[1]).exists());

        // Deleting the only remaining page also finishes the viewer.
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        assertTrue(viewer.isFinishing());
        assertFalse(new File(paths[1]).exists());
    }
}
