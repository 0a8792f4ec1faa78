/*
 * Robolectric tests of MainActivity's editing canvas. They cover adding ShapeViews to
 * canvas_layout, each with the next stand image in turn, while ImageUtils.shapeStyles stays in
 * step with the canvas. They also cover deleting, colouring, dragging and fading a shape, Done
 * handing the canvas bitmap to FinalActivity, and the buttons that open My Creations and Trending
 * Apps. Each test launches a fresh activity, and addShape returns the canvas's last child, which
 * is the shape just added.
 */
package zennonex.photo.frame.fluffyheart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.ShapeUtils.ShapeView;
import zennonex.photo.frame.fluffyheart.TestSupport;
import zennonex.photo.frame.fluffyheart.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    RelativeLayout canvas;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        canvas = activity.findViewById(R.id.canvas_layout);
    }

    private ShapeView addShape() {
        activity.findViewById(R.id.btn_addShape).performClick();
        // Idles once so that work posted by the add finishes before the new child is read.
        TestSupport.idleUntil(() -> true);
        return (ShapeView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static Bitmap shapeBitmap(ShapeView shape) {
        // A shape's picture is the background of its ImageView, not its source drawable.
        return ((BitmapDrawable) shape.getImageView().getBackground()).getBitmap();
    }

    @Test
    public void addShapeShowsNextStandImageAndDeleteRemovesIt() {
        ShapeView first = addShape();
        ShapeView second = addShape();
        assertEquals(2, canvas.getChildCount());
        assertEquals(2, ImageUtils.shapeStyles.size());
        assertNotEquals(first.getId(), second.getId());
        // Stand bitmaps are 300 wide; the centre pixel at 150,150 differs between the first and
        // second shapes, which shows the next image was used.
        assertEquals(300, shapeBitmap(first).getWidth());
        assertNotEquals(shapeBitmap(first).getPixel(150, 150), shapeBitmap(second).getPixel(150, 150));
        // Entry 1 of shapeStyles holds the very bitmap and ImageView of the second shape, so
        // changes made through either stay in step.
        assertSame(shapeBitmap(second), ImageUtils.shapeStyles.get(1).getOriginalBitmap());
        assertSame(second.getImageView(), ImageUtils.shapeStyles.get(1).getImageView());

        first.findViewById(R.id.del).performClick();
        assertEquals(1, canvas.getChildCount());
        assertSame(second, canvas.getChildAt(0));
        assertEquals(1, ImageUtils.shapeStyles.size());
        // After the first shape is deleted, the remaining entry's view id matches the surviving
        // shape, so the list and the canvas are pruned together.
        assertEquals(second.getId(), ImageUtils.shapeStyles.get(0).getViewId());
    }

    @Test
    public void standImagesComeRoundAgainAfterTheThird() {
        Bitmap first = shapeBitmap(addShape());
        addShape();
        addShape();
        // The fourth shape's centre pixel matches the first's, so the stand images repeat every
        // three shapes.
        assertEquals(first.getPixel(150, 150), shapeBitmap(addShape()).getPixel(150, 150));
    }

    @Test
    public void swatchColoursTheLastShape() {
        addShape();
        ShapeView last = addShape();
        LinearLayout colorPanel = activity.findViewById(R.id.color_panel);
        // Child 3 of the colour panel is expected to be the blue swatch; its colour is stored as
        // the ImageView's tag and applied as a colour-matrix filter on the background.
        colorPanel.getChildAt(3).performClick();
        assertEquals(activity.getColor(R.color.swatch_blue), last.getImageView().getTag());
        assertTrue(last.getImageView().getBackground().getColorFilter() instanceof ColorMatrixColorFilter);
    }

    @Test
    public void dragMovesAndOpacityFadesTheShape() {
        ShapeView shape = addShape();
        int left = ((RelativeLayout.LayoutParams) shape.getLayoutParams()).leftMargin;
        long t = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The move goes 30 px right and 20 px down from the down point, and leftMargin must grow
        // by exactly 30, so a drag moves the shape by the raw touch delta.
        shape.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 120, 0));
        assertEquals(left + 30, ((RelativeLayout.LayoutParams) shape.getLayoutParams()).leftMargin);

        shape.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opacity_panel).getVisibility());
        ((SeekBar) activity.findViewById(R.id.opacity_seekbar)).setProgress(100);
        // Seekbar progress 100 becomes background alpha 100 unchanged, not rescaled.
        assertEquals(100, shape.getImageView().getBackground().getAlpha());
    }

    @Test
    public void doneOpensFinalScreenWithTheCanvasBitmap() {
        ShapeView shape = addShape();
        activity.findViewById(R.id.btn_done).performClick();
        // Done hides the shape's delete handle as INVISIBLE, which keeps its space in the layout,
        // before the next screen starts.
        assertEquals(View.INVISIBLE, shape.findViewById(R.id.del).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());

        FinalActivity finalActivity = Robolectric.buildActivity(FinalActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) finalActivity.findViewById(R.id.img_next)).getDrawable()).getBitmap();
        // Width is checked positive first, so the size equality below cannot pass as a trivial 0 =
        // 0; the shown bitmap must match the canvas size exactly.
        assertTrue(canvas.getWidth() > 0);
        assertEquals(canvas.getWidth(), shown.getWidth());
        assertEquals(canvas.getHeight(), shown.getHeight());
    }

    @Test
    public void buttonsOpenMyCreationsAndTrendingApps() {
        activity.findViewById(R.id.btn_myCreations).performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_trendingApps).performClick();
        assertEquals(TrendingAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
