/* Stand-in for the image task library com.standlib.imagetasklib (not served by any registry): action "1" saves
 * a bitmap as a new JPEG in external storage/<folderName>, action "3" sets it as the wallpaper. */
package com.standlib.imagetasklib.task;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTaskHelper {
    private final Activity activity;
    private final String folderName;

    public ImageTaskHelper(Activity activity, String folderName, String shareText) {
        this.activity = activity;
        this.folderName = folderName;
    }

    public void performAction(Bitmap bitmap, String action) {
        try {
            if ("1".equals(action)) {
                File folder = new File(Environment.getExternalStorageDirectory(), folderName);
                folder.mkdirs();
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                Toast.makeText(activity, "Saved to " + folderName, Toast.LENGTH_SHORT).show();
            } else if ("3".equals(action)) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                Toast.makeText(activity, "Wallpaper set", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(activity, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
