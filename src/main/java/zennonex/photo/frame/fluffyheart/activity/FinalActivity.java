/*
 * Shows the finished picture held in ImageUtils.cachedBitmap and offers save, share and
 * set-as-wallpaper actions on it, plus a banner ad when a network is available. Save and wallpaper
 * each show a confirmation dialog first. After confirming a save, the code asks for storage
 * permissions through the base activity, and only the granted callback with code 200 passes the
 * bitmap to ImageTaskHelper. Share writes the bitmap to a PNG in the app's external pictures
 * folder and sends a FileProvider URI through a chooser. The bitmap is read once in onCreate, so
 * every action uses the image that was cached when the screen opened.
 */
package zennonex.photo.frame.fluffyheart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.standlib.imagetasklib.task.ImageTaskHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.util.AppConstants;
import zennonex.photo.frame.fluffyheart.util.ImageUtils;

public class FinalActivity extends RuntimePermissionsActivity implements View.OnClickListener {


    ImageView nextButton;
    RelativeLayout imageContainer;
    LinearLayout saveButton, shareButton, wallpaperButton;


    /**
     * Reference to the cached bitmap, taken once in onCreate; all three actions read this field.
     */
    Bitmap bitmap;
    AdView adView;
    Activity activity;
    /**
     * Built with the app folder name and share text; performAction takes a bitmap and an action
     * code string.
     */
    ImageTaskHelper imageTask;

    private final String simpleName = FinalActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen settings are applied before super.onCreate and setContentView,
        // because window features cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        bindViews();

        // Null when no image was cached; share then shows "Image Not Found" and the preview stays
        // as laid out.
        bitmap = ImageUtils.cachedBitmap;

        activity = this;

        // The banner is requested only when a network is connected or connecting; the listener
        // below only logs load results.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // Created before any click can reach the dialogs, because both the save and wallpaper
        // paths call performAction on it.
        imageTask = new ImageTaskHelper(this, AppConstants.FOLDER_NAME, AppConstants.SHARE_TEXT);

        try {
            showPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                // "1" saves the image
                imageTask.performAction(bitmap, "1");
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Must run after setContentView. nextButton gets no click listener; it only shows the preview
     * image.
     */
    private void bindViews() {
        adView = (AdView) findViewById(R.id.adView);

        imageContainer = (RelativeLayout) findViewById(R.id.rel_img);
        saveButton = (LinearLayout) findViewById(R.id.btn_save);
        shareButton = (LinearLayout) findViewById(R.id.btn_share);
        wallpaperButton = (LinearLayout) findViewById(R.id.btn_setWall);
        nextButton = (ImageView) findViewById(R.id.img_next);

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_save:

                // Same shared dialog layout as the delete dialog, with the checkbox hidden;
                // confirming does not save yet, it only starts the permission request.
                AlertDialog.Builder builderSave = new AlertDialog.Builder(FinalActivity.this, R.style.AlertNativeStyle);

                LayoutInflater inflaterSave = LayoutInflater.from(FinalActivity.this);
                final View dialogSaveView = inflaterSave.inflate(R.layout.native_dialoglayout, null);

                final CheckBox chkSaveAlert = (CheckBox) dialogSaveView.findViewById(R.id.chk_deletecreation);

                TextView txtSaveAlertTitle = (TextView) dialogSaveView.findViewById(R.id.txt_titleAlert);
                TextView txtSaveAlertMsg = (TextView) dialogSaveView.findViewById(R.id.txt_titleMessage);
                txtSaveAlertTitle.setText(R.string.native_confirmationtitle);
                txtSaveAlertMsg.setText(R.string.native_savemessage);

                chkSaveAlert.setVisibility(View.GONE);

                LinearLayout.LayoutParams paramsSave = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // Margins are pixel values, so the indent varies with screen density.
                paramsSave.leftMargin = 35;
                paramsSave.topMargin = 2;
                paramsSave.bottomMargin = 2;

                txtSaveAlertTitle.setLayoutParams(paramsSave);
                txtSaveAlertMsg.setLayoutParams(paramsSave);


                builderSave.setView(dialogSaveView);
                // Not cancelable, so only SAVE or CANCEL can close it.
                builderSave.setCancelable(false);
                builderSave.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The permission result arrives later through onPermissionGranted, so the
                        // dialog can be dismissed right away.
                        requestStoragePermission();
                        dialog.dismiss();
                    }
                });
                builderSave.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSave.show();//show alert
                break;

            // Unlike save, the wallpaper path asks for no permission before calling the helper.
            case R.id.btn_setWall:

                AlertDialog.Builder builderWall = new AlertDialog.Builder(FinalActivity.this, R.style.AlertNativeStyle);

                LayoutInflater inflaterWall = LayoutInflater.from(FinalActivity.this);
                final View dialogWallView = inflaterWall.inflate(R.layout.native_dialoglayout, null);

                final CheckBox chkWallAlert = (CheckBox) dialogWallView.findViewById(R.id.chk_deletecreation);

                TextView txtWallAlertTitle = (TextView) dialogWallView.findViewById(R.id.txt_titleAlert);
                TextView txtWallAlertMsg = (TextView) dialogWallView.findViewById(R.id.txt_titleMessage);
                txtWallAlertTitle.setText(R.string.native_confirmationtitle);
                txtWallAlertMsg.setText(R.string.native_wallpapermessage);
                chkWallAlert.setVisibility(View.GONE);
                LinearLayout.LayoutParams paramsWall = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                paramsWall.leftMargin = 35;
                paramsWall.topMargin = 2;
                paramsWall.bottomMargin = 2;

                txtWallAlertTitle.setLayoutParams(paramsWall);
                txtWallAlertMsg.setLayoutParams(paramsWall);
                chkWallAlert.setLayoutParams(paramsWall);

                builderWall.setView(dialogWallView);
                builderWall.setCancelable(false);
                builderWall.setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Exceptions from the helper are logged, and the dialog is still dismissed
                        // afterwards.
                        try {
                            // "3" sets the image as wallpaper
                            imageTask.performAction(bitmap, "3");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builderWall.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderWall.show();//show alert
                break;

            case R.id.btn_share:
                // The URI is null when the bitmap is null or writing the file failed, and the
                // toast covers both cases.
                Uri uri = createShareUri(bitmap);
                if (uri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } else {
                    Toast.makeText(FinalActivity.this, "Image Not Found", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    private void showPreview() {
        try {
            if (ImageUtils.cachedBitmap != null) {
                nextButton.setImageBitmap(ImageUtils.cachedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to a PNG named from the current millisecond time, which gives a different
     * name on each call, then returns a FileProvider content URI for it. It returns null for a
     * null bitmap or on an IOException.
     */
    public Uri createShareUri(Bitmap bitmap) {
        Uri uri = null;
        if (bitmap == null) return uri;

        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value 90;
                // try-with-resources closes the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            }
            // The authority must match the manifest's FileProvider, as it does for sharing in
            // CreationViewActivity.
            uri = FileProvider.getUriForFile(FinalActivity.this, "zennonex.photo.frame.fluffyheart.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity, and finish() is called again
        // after it.
        super.onBackPressed();
        finish();
    }


    /**
     * Asks for both external storage permissions under code 200, which onPermissionGranted matches
     * to start the save.
     */
    public void requestStoragePermission() {
        requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }


}
