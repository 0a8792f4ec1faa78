/*
 * Robolectric tests of FinalActivity, which shows ImageUtils.cachedBitmap and offers save, set
 * wallpaper and share. Before each launch, every test mounts storage and puts a 64x48 bitmap in
 * that static field, so each size checked later traces back to it. confirm taps a button, checks
 * the custom dialog's message and answers it; answerPermissions replies to the storage permission
 * request. Saving is followed from the permission answer all the way to My Creations listing the
 * file.
 */
package zennonex.photo.frame.fluffyheart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.TestSupport;
import zennonex.photo.frame.fluffyheart.util.AppConstants;
import zennonex.photo.frame.fluffyheart.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    FinalActivity activity;
    File folder;

    @Before
    public void launch() {
        folder = TestSupport.mountStorage();
        // Set before setupActivity, since the activity shows it on launch; being static, the field
        // keeps whatever an earlier test left, so each test sets it again.
        ImageUtils.cachedBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        activity = Robolectric.setupActivity(FinalActivity.class);
    }

    /** Taps the button, checks the confirm dialog's message and answers it. */
    private void confirm(int buttonId, int messageId, int answer) {
        activity.findViewById(buttonId).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the txt_titleMessage view of the dialog's custom layout, not
        // from AlertDialog's own message.
        assertEquals(activity.getString(messageId),
                ((TextView) shadowOf(dialog).getView().findViewById(R.id.txt_titleMessage)).getText().toString());
        dialog.getButton(answer).performClick();
        // Idles once so that work posted by the answer runs before the caller checks the result.
        TestSupport.idleUntil(() -> true);
    }

    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 200 is the request code the activity uses when asking for the storage permissions.
        assertEquals(200, request.requestCode);
        // Every requested permission gets the same result, and the activity's callback is then
        // invoked directly, as the system would invoke it.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void showsTheCachedBitmap() {
        // assertSame shows the very bitmap object from the field is displayed.
        assertSame(ImageUtils.cachedBitmap,
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_next)).getDrawable()).getBitmap());
    }

    @Test
    public void saveWithPermissionWritesAnImageThatMyCreationsLists() throws Exception {
        confirm(R.id.btn_save, R.string.native_savemessage, DialogInterface.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Decoding the saved file back to 64x48 shows the cached bitmap was written at its full
        // size.
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());

        // open(0) writes nothing new, so the single row must be the file that was just saved.
        CreationActivity creations = CreationActivityTest.open(0);
        GridView grid = creations.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void saveWithPermissionAlreadyGrantedAsksNothing() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        confirm(R.id.btn_save, R.string.native_savemessage, DialogInterface.BUTTON_POSITIVE);
        // With both permissions already granted, no request is made and the file is written
        // straight away.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, folder.list().length);
    }

    @Test
    public void saveDeniedOrCancelledWritesNothing() {
        // A denied permission and a negative answer must each leave the folder empty; list()
        // returns null if the folder was never created, so that counts as 0.
        confirm(R.id.btn_save, R.string.native_savemessage, DialogInterface.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        confirm(R.id.btn_save, R.string.native_savemessage, DialogInterface.BUTTON_NEGATIVE);
        String[] saved = folder.list();
        assertEquals(0, saved == null ? 0 : saved.length);
    }

    @Test
    public void setWallpaperGivesTheBitmapToTheWallpaperManager() {
        WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        // Checked empty first, so the bitmap seen later can only have come from the activity.
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        confirm(R.id.btn_setWall, R.string.native_wallpapermessage, DialogInterface.BUTTON_POSITIVE);
        Bitmap set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(64, set.getWidth());
        assertEquals(48, set.getHeight());
    }

    @Test
    public void shareSendsAPngOfTheBitmapThroughTheFileProvider() throws Exception {
        activity.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConstants.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("zennonex.photo.frame.fluffyheart.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] png = in.readAllBytes();
            // The first four bytes are the PNG signature, so the shared stream is a PNG encoding
            // of the 64x48 bitmap.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
            Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(64, decoded.getWidth());
            assertEquals(48, decoded.getHeight());
        }
    }

    @Test
    public void shareWithoutACachedBitmapSaysImageNotFound() {
        ImageUtils.cachedBitmap = null;
        // Relaunched after clearing the field, so the new activity starts with no bitmap at all.
        activity = Robolectric.setupActivity(FinalActivity.class);
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
        // No share intent may be started when there is no bitmap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
