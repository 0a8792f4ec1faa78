/*
 * Robolectric tests of CreationActivity, which lists the images saved in the app's folder. They
 * cover the no-image message on an empty folder, a three-column grid with loaded thumbnails, and a
 * tap opening CreationViewActivity at that position. They also cover long-press selection with
 * toggling taps, deletion with and without a confirm dialog, and back. open and row are also used
 * by CreationViewActivityTest and FinalActivityTest, so a change to their waiting affects those
 * tests too.
 */
package zennonex.photo.frame.fluffyheart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    /** Opens My Creations after writing that many more images into its folder, once its grid shows them all. */
    static CreationActivity open(int images) throws Exception {
        // Mounting comes first so that writeImage and the activity both see the same mounted
        // folder and media store provider.
        File folder = TestSupport.mountStorage();
        for (int i = 0; i < images; i++) {
            // Widths 40, 41, 42 and so on give each image distinct dimensions; images only counts
            // new files, so files already in the folder stay.
            TestSupport.writeImage("img_" + i + ".jpg", 40 + i, 30);
        }
        // files counts everything really in the folder, including earlier saves: FinalActivityTest
        // saves one image, then calls open(0) and expects one row. A folder that does not exist
        // counts as 0.
        int files = folder.exists() ? folder.list().length : 0;
        CreationActivity activity = Robolectric.setupActivity(CreationActivity.class);
        // Clears anything started during launch, so later getNextStartedActivity calls see only
        // what the test's own taps start.
        shadowOf(activity).clearNextStartedActivities();
        GridView grid = activity.findViewById(R.id.recycler_view);
        // With no files, the wait ends when the no-image text shows; otherwise it ends when one
        // laid-out child exists per file, since rows exist only after layout.
        TestSupport.idleUntil(() -> files == 0 ? activity.findViewById(R.id.txtNoImageSaved).getVisibility() == View.VISIBLE
                : grid.getChildCount() == files);
        return activity;
    }

    /**
     * getChildAt counts from the first visible row, which matches the adapter position only while
     * the grid is unscrolled.
     */
    static View row(CreationActivity activity, int position) {
        return ((GridView) activity.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private static String selectedText(CreationActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_selectedST)).getText().toString();
    }

    @Test
    public void opensOnEmptyFolderShowingNoImageSaved() throws Exception {
        CreationActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void listsEveryImageWithGlideThumbnailsInThreeColumns() throws Exception {
        CreationActivity activity = open(2);
        GridView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());
        ImageView thumbnail = row(activity, 1).findViewById(R.id.img_rowgallery);
        TestSupport.idleUntil(() -> thumbnail.getDrawable() != null && !(thumbnail.getDrawable() instanceof android.graphics.drawable.GradientDrawable));
    }

    @Test
    public void tapOpensTheViewerAtThatImage() throws Exception {
        CreationActivity activity = open(2);
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreationViewActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 of the two images is sent zero-based with every path; the viewer counts from
        // one, hence 2/2.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(2, intent.getStringArrayExtra("filepath").length);

        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.lbl_count)).getText().toString());
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilBackLeaves() throws Exception {
        CreationActivity activity = open(3);
        // A long press enters selection mode and selects that row; from then on, taps toggle rows
        // instead of opening the viewer.
        row(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_defaulttoolbar).getVisibility());
        assertEquals("1 selected", selectedText(activity));
        row(activity, 2).performClick();
        assertEquals("2 selected", selectedText(activity));
        row(activity, 0).performClick();
        assertEquals("1 selected", selectedText(activity));
        // Taps in selection mode must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The back icon leaves selection mode and restores the default toolbar, after which a tap
        // opens the viewer again.
        activity.findViewById(R.id.img_backST).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_defaulttoolbar).getVisibility());
        row(activity, 1).performClick();
        assertEquals(CreationViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteSelectedConfirmsThenRemovesAndAsksTheMediaStore() throws Exception {
        CreationActivity activity = open(2);
        // With nothing selected, delete shows only a toast and no dialog.
        activity.findViewById(R.id.img_deleteST).performClick();
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());

        row(activity, 0).performLongClick();
        row(activity, 1).performClick();
        activity.findViewById(R.id.img_deleteST).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The always-true condition just idles the main looper once, so work posted by the delete
        // runs before the asserts.
        TestSupport.idleUntil(() -> true);

        assertEquals("Delete photos successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.recycler_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        // TestSupport's media store provider deletes the file at the given path, so an empty
        // folder shows that the deletion reached the media store.
        assertEquals(0, TestSupport.mountStorage().list().length);
    }

    @Test
    public void deleteWithoutAlertPreferenceSkipsTheDialog() throws Exception {
        CreationActivity activity = open(1);
        // Storing true under DELETE_ALERT_PREF turns the confirm dialog off; with one image, the
        // toast uses the singular wording.
        CreationActivity.saveBoolean(activity, CreationActivity.DELETE_ALERT_PREF, true);
        row(activity, 0).performLongClick();
        activity.findViewById(R.id.img_deleteST).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        CreationActivity activity = open(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // onBackPressed only starts finishing; the activity is not destroyed yet.
        assertFalse(activity.isDestroyed());
    }
}
