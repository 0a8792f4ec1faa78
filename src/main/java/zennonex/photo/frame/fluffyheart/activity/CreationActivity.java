/*
 * Shows the image files stored in one folder on external storage as a grid, lets the user open one
 * in a viewer or select several for deletion, and shows ads. Two copies of the folder listing are
 * kept: the `files`, `filePaths` and `fileNames` arrays, filled at once by `loadFiles`, and the
 * adapter's `paths` list, which `ImageScanTask` fills in the background on every `onResume`. A
 * long press switches the screen into selection mode by swapping toolbars. Taps then toggle rows
 * in the adapter's selection set, and delete removes the selected rows by position. Leaving the
 * screen shows an interstitial ad when one has loaded, and closing that ad finishes the activity.
 */
package zennonex.photo.frame.fluffyheart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

public class CreationActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    private final String simpleName = CreationActivity.class.getSimpleName();
    /**
     * Request code for the storage permission request made at the end of `onCreate`; the grant and
     * deny callbacks below ignore it.
     */
    private static final int PERMISSION_REQUEST_CODE = 777;
    /**
     * Preference key read by `confirmDelete`: when it holds true, the selected images are deleted
     * without the confirmation dialog.
     */
    public static final String DELETE_ALERT_PREF = "delete_image_alert";

    /**
     * Only one of these toolbars is visible at a time, and `onBackPressed` uses the selection
     * toolbar's visibility to tell whether selection mode is on.
     */
    RelativeLayout defaultToolbar, selectionToolbar;
    ImageView backDefaultButton, backSelectionButton, deleteButton;
    TextView selectedCountView;

    Activity activity;

    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    TextView emptyView;
    ImageScanTask loadTask;
    /**
     * Parallel arrays rebuilt by `loadFiles`, where index i of each describes the same file;
     * `deleteSelected` and the viewer intent index them by adapter position.
     */
    File[] files;
    String[] filePaths;
    String[] fileNames;
    File storageDir;
    /**
     * Decides whether a tap on a row opens the viewer (false) or toggles the row's selection
     * (true).
     */
    boolean selectionMode = false;

    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Writes to the app's default shared preferences; `apply` saves in the background and does not
     * report failure.
     */
    public static void saveBoolean(Context context, String key, boolean data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Requests a fresh interstitial; it is called once during setup and again after every close,
     * so `isLoaded` shows whether one is ready.
     */
    private void loadInterstitial() {
        AdRequest ar = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(ar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before `setContentView`, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creation);

        // Views must be bound before the ad and grid setup below, which dereference them.
        bindViews();
        activity = this;

        // The banner is only requested when a network is up, but its listener is attached either
        // way.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The interstitial object is always created so that the back handlers can call `isLoaded`.
        // When ads are turned off no load is ever requested, so `isLoaded` stays false and back
        // simply finishes.
        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // Closing the ad finishes the activity, so showing the ad takes the place of the
                // `finish()` call in the back handlers.
                @Override
                public void onAdClosed() {
                    CreationActivity.this.finish();
                    loadInterstitial();
                }
            });
            loadInterstitial();
        }

        try {
            // With no mounted storage `storageDir` stays null, `loadFiles` is skipped and the file
            // arrays stay null.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME);
            }

            // `mkdirs` creates the folder on first use; the listing runs only when the folder
            // exists or was just created.
            if (storageDir != null && (storageDir.exists() || storageDir.mkdirs())) {
                loadFiles();
            }
            // The adapter starts empty whatever the storage state; its rows come from
            // `ImageScanTask` started in `onResume`.
            adapter = new ImageAdapter();

            setupLayoutManager();

            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            requestRuntimePermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no active network at all (a null `NetworkInfo`) and true while
     * connecting as well as when connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * In selection mode the first back press only clears the selection and restores the default
     * toolbar; a later press shows the ad or finishes.
     */
    @Override
    public void onBackPressed() {
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
            return;
        }

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    private void bindViews() {
        adView = (AdView) findViewById(R.id.adView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.txtNoImageSaved);

        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        backDefaultButton = (ImageView) findViewById(R.id.img_backDT);
        backSelectionButton = (ImageView) findViewById(R.id.img_backST);
        selectedCountView = (TextView) findViewById(R.id.txt_selectedST);
        deleteButton = (ImageView) findViewById(R.id.img_deleteST);

        backDefaultButton.setOnClickListener(this);
        backSelectionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Reads the adapter's current count, so call it only after the adapter's path list has
     * changed.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses three columns in portrait and four otherwise. This is set only in `onCreate`, which is
     * where a rotation takes effect.
     */
    private void setupLayoutManager() {
        GridLayoutManager manager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            manager = new GridLayoutManager(getApplicationContext(), 3);
        } else {
            manager = new GridLayoutManager(getApplicationContext(), 4);
        }
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Rebuilds the parallel arrays in the order `listFiles` returns. If `listFiles` returns null,
     * the length access throws, the exception is caught, and the arrays keep their previous
     * contents.
     */
    private void loadFiles() {
        try {
            if (storageDir.isDirectory()) {
                files = storageDir.listFiles();

                filePaths = new String[files.length];
                fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filePaths[i] = files[i].getAbsolutePath();
                    fileNames[i] = files[i].getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come from `paths`; `selectedPositions` holds the adapter position of each selected row,
     * with the value true.
     */
    public class ImageAdapter extends RecyclerView.Adapter {

        List<String> paths = new ArrayList<>();
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        public ImageViewHolder createRow(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_row, parent, false));
        }

        public void bindRow(ImageViewHolder holder, final int position) {
            // Activated state is set on every bind, so a recycled view never keeps the selection
            // state of a row it showed before.
            holder.itemView.setActivated(selectedPositions.get(position, false));
            File f = new File(paths.get(position));
            String absolutePath = f.getAbsolutePath();

            Glide.with(getApplicationContext()).load("file://" + absolutePath).centerCrop()
                    .crossFade().placeholder(R.drawable.preview_creation).into(holder.thumbnail);

            final ImageViewHolder holderFinal = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!selectionMode) {
                            Intent it = new Intent(getApplicationContext(), CreationViewActivity.class);
                            // The viewer gets the whole `filePaths` array from `loadFiles`, the
                            // adapter's row count and the tapped row's current position.
                            it.putExtra("filepath", filePaths);
                            it.putExtra("size", paths.size());
                            it.putExtra("position", holderFinal.getAdapterPosition());
                            startActivity(it);
                        } else {
                            // The position is read from the view at click time rather than the
                            // bound `position`, which is stale after rows are removed without a
                            // rebind.
                            int currentPosition = recyclerView.getChildAdapterPosition(view);
                            toggleItemSelection(currentPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press enters selection mode and selects the pressed row; returning
                    // true consumes the event so no click fires after it.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int longClickPosition = recyclerView.getChildAdapterPosition(view);
                    toggleItemSelection(longClickPosition);
                    return true;
                }
            });
        }

        void addPath(String s) {
            paths.add(s);
        }

        void clearPaths() {
            paths.clear();
        }

        /**
         * `notifyItemRemoved` animates only the removed row; later rows shift down by one
         * position.
         */
        public void removePath(int i) {
            paths.remove(i);
            notifyItemRemoved(i);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        /**
         * A deselected key is deleted rather than set to false, so `size()` stays equal to the
         * number of selected rows. For example, selecting 2 and 5 gives size 2, and toggling 2
         * again leaves size 1.
         */
        public void toggleSelection(int pos) {
            if (selectedPositions.get(pos, false)) {
                selectedPositions.delete(pos);
            } else {
                selectedPositions.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * `SparseBooleanArray` keeps its keys sorted, so positions come back ascending, for
         * example [1, 4, 7].
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> positions = new ArrayList<>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                positions.add(selectedPositions.keyAt(i));
            }
            return positions;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ImageViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.img_rowgallery);
            }
        }

    }

    /**
     * The default back button also leaves selection mode and then acts like the system back key,
     * while the selection toolbar's back button only leaves selection mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backDT:
                if (selectionToolbar.getVisibility() == View.VISIBLE) {
                    adapter.clearSelection();
                    selectionToolbar.setVisibility(View.GONE);
                    defaultToolbar.setVisibility(View.VISIBLE);
                    selectionMode = false;
                }

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }

                break;
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                selectionMode = false;
                break;
            case R.id.img_deleteST:
                confirmDelete();
                break;
        }
    }

    /**
     * An empty selection only shows a toast. Otherwise the stored preference decides between
     * deleting at once and showing a dialog that cannot be cancelled by tapping outside it.
     */
    private void confirmDelete() {
        try {
            if (adapter.getSelectedCount() == 0) {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();
            } else {
                boolean deleteAlert = loadBoolean(getApplicationContext(), DELETE_ALERT_PREF, false);
                if (deleteAlert) {
                    deleteSelected();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CreationActivity.this, R.style.AlertNativeStyle);
                    View view = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView txtAlertTitle = (TextView) view.findViewById(R.id.txt_titleAlert);
                    TextView txtAlertMsg = (TextView) view.findViewById(R.id.txt_titleMessage);
                    txtAlertTitle.setText(R.string.native_confirmationtitle);
                    txtAlertMsg.setText(R.string.native_deletemessage);

                    alertBuilder.setView(view);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                            dialog.dismiss();
                        }
                    });

                    alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the files at the selected positions, looking them up in `files` as last filled by
     * `loadFiles`.
     */
    private void deleteSelected() {
        try {
            List<Integer> positions = adapter.getSelectedPositions();
            // Positions are handled from highest to lowest so that each removal does not shift
            // rows still waiting. With [1, 4], row 4 goes first; removing row 1 first would move
            // the old row 4 to position 3.
            for (int i = positions.size() - 1; i >= 0; i--) {
                int pos = positions.get(i);
                File f = files[pos];
                File fdelete = f.getAbsoluteFile();

                // A file already gone from disk is reported and skipped, and its row stays in the
                // grid.
                if (!fdelete.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found, Toast.LENGTH_SHORT).show();
                    continue;
                }

                deleteMediaFile(getApplicationContext().getContentResolver(), fdelete);

                adapter.removePath(pos);
            }

            String txtMsg = "Delete ";
            txtMsg += positions.size() > 1 ? "photos" : "photo";
            txtMsg += " successfully";
            Toast.makeText(getApplicationContext(), txtMsg, Toast.LENGTH_SHORT).show();

            // Afterwards the arrays are rebuilt from the folder, the empty view is updated and the
            // selection is cleared, which also restores the default toolbar.
            loadFiles();
            updateEmptyView();
            exitSelectionMode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitSelectionMode() {
        try {
            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);
            adapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        String selectedCount = getString(R.string.selected_count, count);
        selectedCountView.setText(selectedCount);
    }

    // Deletes the file's MediaStore entry, trying the canonical path first and then the absolute path.
    public void deleteMediaFile(final ContentResolver resolver, final File file) {
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }

            // Matches rows of the external Files collection whose DATA column equals the path
            // exactly.
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

            // When the canonical path matched no rows, a second delete is tried with the absolute
            // path, but only if that differs, for example when the folder is reached through a
            // symbolic link.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the background refill of the adapter, then rebuilds the parallel arrays at once on
     * the main thread.
     */
    private void reloadImages() {
        loadTask = new ImageScanTask(adapter);
        loadTask.execute();
        loadFiles();
    }

    @Override
    public void onPermissionGranted(int requestCode) {}
    @Override
    public void onPermissionDenied(int requestCode) {}

    @Override
    protected void onResume() {
        super.onResume();
        reloadImages();
    }

    /**
     * The adapter is cleared on the main thread, the folder is listed in the background, each path
     * is handed back and appended on the main thread, and the grid is refreshed once at the end.
     */
    public class ImageScanTask extends AsyncTask<Void, String, Void> {
        File folder;
        ImageAdapter adapter;

        public ImageScanTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // Builds the same folder path as `storageDir` in `onCreate`.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += "/" + AppConstants.FOLDER_NAME + "/";
            folder = new File(path);
            adapter.clearPaths();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // `listFiles` returns null when the folder is missing or unreadable, and the adapter
            // then stays empty.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    publishProgress(f.getAbsolutePath());
                    // Cancellation is checked after each published path, so a cancelled scan stops
                    // early and skips `onPostExecute`.
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Rows are appended without a notify call; `onPostExecute` refreshes the grid once all
            // paths are in.
            adapter.addPath(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Void result) {
            adapter.notifyDataSetChanged();
            updateEmptyView();
            super.onPostExecute(result);
        }
    }
}
