/*
 * Static holders shared across activities: the rendered collage bitmap and the added shape
 * records.
 */
package zennonex.photo.frame.fluffyheart.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

import zennonex.photo.frame.fluffyheart.ShapeUtils.ShapeItem;

public class ImageUtils {
    public static Bitmap cachedBitmap;
    public static ArrayList<ShapeItem> shapeStyles = new ArrayList<>();
}
