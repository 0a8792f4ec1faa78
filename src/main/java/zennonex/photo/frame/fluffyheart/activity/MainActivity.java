/*
 * Runs a collage editor. Each add-shape tap loads one of a few numbered images and wraps it in a
 * ShapeView tied to the shared editing panels. It places that view on the canvas layout and
 * records it in ImageUtils.shapeStyles. Colour swatches recolour only the shape added last. Done
 * hides every shape's controls, renders the canvas to a bitmap, parks it in
 * ImageUtils.cachedBitmap and opens FinalActivity. Ad results arrive via onAdsLoaded and fill a
 * grid whose taps report a click and open the store page.
 */
package zennonex.photo.frame.fluffyheart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.AdItem;
import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.AdsLoader;
import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import zennonex.photo.frame.fluffyheart.MitUtils.AppLinkUtils;
import zennonex.photo.frame.fluffyheart.MitUtils.encrypted.NumberedImageLoader;
import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.ShapeUtils.ShapeItem;
import zennonex.photo.frame.fluffyheart.ShapeUtils.ShapeView;
import zennonex.photo.frame.fluffyheart.util.ImageUtils;

public class MainActivity extends AppCompatActivity implements AdsLoader.AdsLoadListener, View.OnClickListener {

    /**
     * Number of images addShape cycles through, giving indices 0 to 2.
     */
    private static final int STAND_IMAGE_COUNT = 3;

    RelativeLayout canvasLayout;
    LinearLayout opacityPanel, colorPanel, clipartPanel, layerPanel, sizePanel;
    SeekBar opacitySeekBar;
    GridView adsGridView;

    NumberedImageLoader imageLoader;
    AdsLoader adsLoader;
    /**
     * The shape added most recently, and the only one the swatches recolour; null until the first
     * add, so swatch taps do nothing before then.
     */
    ShapeView lastShape;
    /**
     * Counts added shapes and picks the next image index.
     */
    int shapeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        canvasLayout = (RelativeLayout) findViewById(R.id.canvas_layout);
        opacityPanel = (LinearLayout) findViewById(R.id.opacity_panel);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
        colorPanel = (LinearLayout) findViewById(R.id.color_panel);
        clipartPanel = (LinearLayout) findViewById(R.id.clipart_panel);
        layerPanel = (LinearLayout) findViewById(R.id.layer_panel);
        sizePanel = (LinearLayout) findViewById(R.id.size_panel);
        adsGridView = (GridView) findViewById(R.id.ads_gridview);

        findViewById(R.id.btn_addShape).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_myCreations).setOnClickListener(this);
        findViewById(R.id.btn_trendingApps).setOnClickListener(this);

        // Takes the colour from the tapped view's background, so each colorPanel child needs a
        // ColorDrawable background or the cast throws ClassCastException.
        View.OnClickListener swatchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastShape != null) {
                    lastShape.setColor(((ColorDrawable) v.getBackground()).getColor());
                }
            }
        };
        // Only direct children of colorPanel get the swatch listener.
        for (int i = 0; i < colorPanel.getChildCount(); i++) {
            colorPanel.getChildAt(i).setOnClickListener(swatchListener);
        }

        // The list is static and outlives this activity, so it is emptied here to drop records
        // left from an earlier instance.
        ImageUtils.shapeStyles.clear();
        imageLoader = new NumberedImageLoader(this);
        // The activity implements AdsLoader.AdsLoadListener, and onAdsLoaded below handles the ad
        // results.
        adsLoader = new AdsLoader(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addShape:
                addShape();
                break;
            case R.id.btn_done:
                done();
                break;
            case R.id.btn_myCreations:
                startActivity(new Intent(this, CreationActivity.class));
                break;
            case R.id.btn_trendingApps:
                startActivity(new Intent(this, TrendingAppActivity.class));
                break;
        }
    }

    private void addShape() {
        // Post-increment makes the first call load index 0, then 1, 2, 0 and so on; with
        // shapeCount at 4 it loads 4 % 3 = 1 and leaves 5.
        Bitmap bitmap = imageLoader.loadImage(shapeCount++ % STAND_IMAGE_COUNT);
        ShapeView shape = new ShapeView(this, bitmap, opacitySeekBar, opacityPanel, colorPanel, clipartPanel, layerPanel, sizePanel);
        // A generated id lets the ShapeItem refer back to this view.
        shape.setId(View.generateViewId());
        canvasLayout.addView(shape);
        shape.setLocation();

        // Records the view id, its image view and the unaltered source bitmap in the shared list.
        ShapeItem item = new ShapeItem();
        item.setViewId(shape.getId());
        item.setImageView(shape.getImageView());
        item.setOriginalBitmap(bitmap);
        ImageUtils.shapeStyles.add(item);
        lastShape = shape;
    }

    private void done() {
        // Every canvas child is cast to ShapeView, so adding any other view type to canvasLayout
        // would throw here.
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            ((ShapeView) canvasLayout.getChildAt(i)).hideControls();
        }
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so the
        // canvas must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Controls were hidden first, so the rendered image holds only the shapes.
        canvasLayout.draw(new Canvas(bitmap));
        // The image reaches FinalActivity through this static field, not through an intent extra.
        ImageUtils.cachedBitmap = bitmap;
        startActivity(new Intent(this, FinalActivity.class));
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdItem> adItems) {
        adsGridView.setAdapter(new AdsGridAdapter(this, R.layout.ads_griditem, adItems));
        // The grid stays hidden until ad results arrive.
        adsGridView.setVisibility(View.VISIBLE);
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = adItems.get(position).getPackageName();
                adsLoader.sendClickCount(packageName);
                AppLinkUtils.openAppLink(MainActivity.this, packageName);
            }
        });
    }
}
