/*
 * Shows the saved images from the app's storage folder in a full-screen swipeable pager with a
 * page counter, a share action, a delete action behind an optional confirmation dialog, and an
 * interstitial ad on leaving. onCreate reads the start position and a path array from the
 * launching intent, lists the folder into the static imageFiles array, and then builds the pager;
 * each page fragment loads one entry of filePaths with Glide. The static imageFiles and filePaths
 * arrays are the shared state: the adapter counts pages from imageFiles, and each page reads
 * filePaths by its index. removePage rebuilds both arrays together, so they keep the same length
 * and order after a delete. Deleting the last remaining page closes the screen.
 */
package zennonex.photo.frame.fluffyheart.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.util.AppConstants;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index of the page to open first, taken from the intent's "position" extra; it picks
     * currentFile and becomes the pager's initial item.
     */
    private static int currentPosition;
    ViewPager viewPager;
    /**
     * Folder listing whose length is both the page count and the counter's total; the pager's
     * current index selects the file to share or delete.
     */
    static File[] imageFiles;
    /**
     * Paths from the intent's "filepath" extra; each page fragment receives this array and loads
     * the entry at its own index.
     */
    static String[] filePaths;
    ImageView shareButton, deleteButton, backButton;
    TextView countLabel;
    File currentFile;
    String[] nameList, pathList;
    /**
     * totalCount comes from the "size" extra; restoredPage holds the page index read back under
     * pageKey when the activity is recreated.
     */
    int totalCount, restoredPage;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Bundle key under which the current pager item is saved and restored.
     */
    String pageKey = "pageno";
    Activity activity;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Last "deleted" toast, kept so that the next delete cancels it before showing a new one and
     * rapid deletes do not queue messages.
     */
    private Toast toast;

    /**
     * Requests a new interstitial; it is called once during setup and again after each close, so a
     * fresh ad can be ready for the next exit.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);

        bindViews();

        activity = this;

        // The banner is requested only while a network is connected or connecting; the listener
        // below only logs the load results.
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

        //interstitial
        interstitialAd = new InterstitialAd(this);
        // The interstitial object always exists, but it gets an ad unit and loads only when the
        // isAdVisible resource is true; otherwise isLoaded stays false and every exit path simply
        // finishes.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing the ad is what ends the activity, so when an ad is loaded it sits
                    // between the back action and leaving the screen.
                    finish();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            loadInterstitialAd();
        }

        Intent in = getIntent();
        if (in != null) {
            // The position chooses the initial page, and the size extra defaults to 0 when it is
            // absent.
            currentPosition = in.getExtras().getInt("position");
            filePaths = in.getStringArrayExtra("filepath");
            totalCount = in.getIntExtra("size", 0);
        }

        try {
            // The folder is resolved only when external storage is mounted; otherwise only a toast
            // is shown. Any exception in this block is caught and logged, so the screen still
            // opens.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                currentFile = new File(Environment.getExternalStorageDirectory()
                        + File.separator + AppConstants.FOLDER_NAME);
            } else {
                Toast.makeText(CreationViewActivity.this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
            }

            /**************** Create Folder ******************/
            boolean folderReady = true;
            // mkdirs also creates missing parent folders; if it fails, folderReady becomes false
            // and the listing is skipped.
            if (!currentFile.exists()) {
                folderReady = currentFile.mkdirs();
            }

            /**************** Get Files From Folder ******************/
            if (folderReady && currentFile.isDirectory()) {
                // Both helper arrays are sized to the listing, and currentFile is then replaced by
                // the file at the start position. A position outside the listing throws, and that
                // exception is caught below.
                imageFiles = currentFile.listFiles();
                nameList = new String[imageFiles.length];
                pathList = new String[imageFiles.length];
                currentFile = imageFiles[currentPosition].getAbsoluteFile();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The adapter is created after imageFiles is set, because getCount reads its length;
            // for example, with position 2 of 7 files, the pager opens on the third page and the
            // counter reads "3/7".
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each newly selected page refreshes the counter; the length check skips the refresh when
        // there are no files.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                try {
                    if (imageFiles.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; it returns
     * false when there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout; it routes
     * the back, share and delete buttons to onClick.
     */
    private void bindViews() {
        adView = (AdView) findViewById(R.id.adView);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pager's current item under pageKey; the null check covers a save that happens
        // before the views were bound.
        if (viewPager != null) {
            outState.putInt(pageKey, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to page 0 when the key is missing.
            restoredPage = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sharefullgallery:
                shareImage();
                break;

            case R.id.btn_deletefullgallery:
                // The preference is stored by CreationActivity; when it is true the image is
                // deleted at once, and when it is false or unset a confirmation dialog is shown
                // first.
                boolean isDelete = CreationActivity.loadBoolean(getApplicationContext(), CreationActivity.DELETE_ALERT_PREF, false);
                if (isDelete) {
                    deleteImage();
                } else {

                    // Reuses the shared dialog layout with its checkbox hidden, so only the title
                    // and the delete message appear.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreationViewActivity.this, R.style.AlertNativeStyle);

                    LayoutInflater inflater = LayoutInflater.from(CreationViewActivity.this);
                    final View dialogView = inflater.inflate(R.layout.native_dialoglayout, null);

                    final CheckBox chkAlert = (CheckBox) dialogView.findViewById(R.id.chk_deletecreation);

                    TextView txtAlertTitle = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView txtAlertMsg = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    txtAlertTitle.setText(R.string.native_confirmationtitle);
                    txtAlertMsg.setText(R.string.native_deletemessage);
                    chkAlert.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    // LayoutParams margins are in pixels, not dp, so the visible indent changes
                    // with screen density.
                    params.leftMargin = 35;
                    params.topMargin = 2;
                    params.bottomMargin = 2;

                    txtAlertTitle.setLayoutParams(params);
                    txtAlertMsg.setLayoutParams(params);
                    chkAlert.setLayoutParams(params);

                    builder.setView(dialogView);
                    // Not cancelable, so only DELETE or CANCEL can close the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteImage();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();//show alert
                }
                break;
            case R.id.img_backfullgallery:
                // Same exit rule as onBackPressed: a loaded ad is shown and its onAdClosed
                // finishes the activity; without a loaded ad the activity finishes directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Takes the file at the pager's current index, wraps it in a content URI through FileProvider,
     * and opens a chooser carrying SHARE_TEXT and the image stream. If the file no longer exists
     * on disk, it shows an error toast and closes the screen.
     */
    private void shareImage() {
        try {
            File currentImageFile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();

            if (currentImageFile.exists()) {
                // The authority string must match the FileProvider declared in the app's manifest,
                // or getUriForFile throws and the outer catch logs it.
                Uri uri = FileProvider.getUriForFile(this, "zennonex.photo.frame.fluffyheart.provider", currentImageFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                try {
                    // If the chooser cannot be started, the failure is logged and nothing else
                    // happens.
                    startActivity(Intent.createChooser(shareIntent, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file's row from MediaStore's external Files table by matching its path in the
     * DATA column. It tries the canonical path first, then the absolute path when nothing matched
     * and the two paths differ, for example through a symbolic link. The method issues no
     * File.delete itself.
     */
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = resolver.delete(uri,
                    MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{canonicalPath});
            // A result of 0 means no row carried the canonical path.
            if (result == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Audio.AudioColumns.DATA
                                    + "=?", new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: remove the MediaStore entry, rebuild the arrays through removePage, then
     * either refresh the counter or close the screen once nothing is left.
     */
    private void deleteImage() {
        try {
            File currentImageFile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (currentImageFile.exists()) {
                deleteFromMediaStore(getContentResolver(), currentImageFile);
                // The position is read before removePage, because removing a page shifts every
                // later entry down by one.
                int position = viewPager.getCurrentItem();

                pagerAdapter.removePage(position);

                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();

                // With pages left, the counter is recomputed; for example, deleting page 3 of 5
                // leaves the former fourth image at index 2, shown as "3/4".
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 1-based "page/total" label; for example, index 0 with 4 files gives "1/4".
     */
    private void updateCounter() {
        int pageNumber = viewPager.getCurrentItem() + 1;
        String cnt = pageNumber + "/" + imageFiles.length;
        countLabel.setText(cnt);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so leaving happens only through finish here or in the
        // interstitial's onAdClosed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * One pager page. It receives its index and the path array through fragment arguments, so both
     * survive recreation by the state adapter, and it loads the matching path into imgRow.
     */
    public static class Fragment_comman extends Fragment {

        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        public static final String FILE_PATH_KEY = "FILE_PATH";
        String[] filePaths;
        private int pageIndex;
        ImageView previewView;

        /**
         * Packs the page index and the path array into the arguments bundle; the array passed in
         * is filePaths as it was when this page was created.
         */
        public static Fragment_comman newInstance(int page, String[] filePath) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, filePath);
            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments is non-null here because newInstance always sets them.
            pageIndex = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.creationview_fragment, container, false);
            ImageView imgRow = (ImageView) rootView.findViewById(R.id.imgRow);
            previewView = (ImageView) rootView.findViewById(R.id.imgPreview);
            try {
                // filePaths is null when the intent carried no "filepath" extra; the page then
                // stays empty.
                if (filePaths != null) {

                    // Both listener callbacks return false, so Glide still places the image or
                    // handles the error itself. On success the preview image is cleared, so
                    // previewView shows content only until the full image is ready.
                    Glide.with(getActivity()).load(filePaths[pageIndex]).crossFade().listener(
                            new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    previewView.setImageBitmap(null);
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            }
                    ).into(imgRow);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }


    }

    /**
     * Builds a new fragment for each position from filePaths and counts pages from imageFiles, so
     * the two static arrays must stay in step.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // fetch fragment
            return Fragment_comman.newInstance(position, filePaths);
        }


        /**
         * Copies every entry except the one at position into new lists for both arrays, so each
         * shrinks by one and keeps its order; for example, removing index 1 from [a, b, c] gives
         * [a, c].
         */
        public void removePage(int position) {
            try {
                List<File> filteredFiles = new ArrayList<File>();
                List<String> filteredPath = new ArrayList<String>();
                // The loop is bounded by imageFiles but also indexes filePaths, so filePaths must
                // be at least as long as imageFiles; a shorter array throws, and neither array is
                // replaced.
                for (int count = 0; count < imageFiles.length; count++) {
                    if (position != count) {
                        filteredFiles.add(imageFiles[count]);
                        filteredPath.add(filePaths[count]);
                    }
                }
                imageFiles = filteredFiles.toArray(new File[filteredFiles.size()]);
                filePaths = filteredPath.toArray(new String[filteredPath.size()]);
                // Tells the pager to recount pages and ask getItemPosition about each page it
                // still holds.
                this.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so after a delete all pages are
            // rebuilt from the updated filePaths instead of keeping the removed image.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count follows imageFiles, so the shrink done in removePage reduces the
            // pager by one page.
            return imageFiles.length;
        }
    }
}
