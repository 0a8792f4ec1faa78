/*
 * Plain record holding one shape's bitmaps, view id, ImageView and alpha, with no logic beyond
 * getters and setters. ShapeView's delete handler finds an entry in ImageUtils.shapeStyles by
 * comparing getViewId() with the shape layout's id. viewId must therefore hold that id for the
 * entry to be removed.
 */
package zennonex.photo.frame.fluffyheart.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ShapeItem {
    /**
     * originalBitmap, clipBitmap and previewBitmap are separate references. Setting one never
     * updates the others.
     */
    Bitmap originalBitmap;
    int viewId;
    ImageView imageView;
    /**
     * Stored as given; nothing here ties it to the ImageView's actual opacity.
     */
    int alpha;
    Bitmap clipBitmap;


    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Bitmap getClipBitmap() {
        return clipBitmap;
    }

    public void setClipBitmap(Bitmap clipBitmap) {
        this.clipBitmap = clipBitmap;
    }



    Bitmap previewBitmap;

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }




    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }
}
