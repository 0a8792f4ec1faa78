/*
 * A sticker overlay inflated from R.layout.shape that shows a bitmap and can be dragged, resized,
 * rotated, recolored, faded and deleted. The constructor installs one touch listener on the body
 * and one each on the scale and rotate handles. These listeners share layoutParams and the offset
 * fields, and they move the shape by rewriting its margins. The view must therefore sit inside a
 * RelativeLayout before it is touched or setLocation runs. The frozen flag turns off the gestures,
 * delete, the opacity button, setColor and setOpacity. Deletion removes the view from its parent
 * and its entry from the shared ImageUtils.shapeStyles list, and toggles the editor panels passed
 * in.
 */
package zennonex.photo.frame.fluffyheart.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import zennonex.photo.frame.fluffyheart.R;
import zennonex.photo.frame.fluffyheart.util.ImageUtils;

public class ShapeView extends RelativeLayout {
	Context context;
	RelativeLayout shapeLayout;
	ImageView clipartView;
	Bitmap shapeBitmap;
	ImageButton deleteButton;
	ImageButton rotateButton;
	ImageButton scaleButton;
	ImageButton opacityButton;
	RelativeLayout holderLayout;
	RelativeLayout.LayoutParams layoutParams;
	ImageView borderImage;
	RelativeLayout parentView;
	LinearLayout colorPanel;
	SeekBar opacitySeekBar;
	LinearLayout opacityPanel;
	LinearLayout clipartPanel;
	LinearLayout layerPanel;
	LinearLayout sizePanel;
	float startRotation;
	/**
	 * Shared by all three gesture handlers with different meanings. For a drag they hold the
	 * finger minus the margin; for scaling, the down position; for rotation, the down vector from
	 * the centre.
	 */
	int touchOffsetX;
	int touchOffsetY;
	int centerX;
	int centerY;
	int imageIdCounter;
	Bitmap sourceBitmap;
	int startLeftMargin;
	int startTopMargin;
	int startWidth;
	int startHeight;
	public LayoutInflater inflater;
	boolean frozen = false;
	/**
	 * Last opacity seek bar progress, written only by the seek bar listener, which mirrors it into
	 * shapeProgressValue.
	 */
	int alpha = 0;
	int shapeProgressValue;

	public int getShapeProgressValue() {
		return shapeProgressValue;
	}

	public void setShapeProgressValue(int shapeProgressValue) {
		this.shapeProgressValue = shapeProgressValue;
	}


	public ShapeView(Context context, Bitmap bitmap, SeekBar opacitySeek, LinearLayout opacityLayout, LinearLayout colorLayout, LinearLayout clipartLayout, LinearLayout layerLayout, LinearLayout sizeLayout) {
		super(context);
		this.context = context;
		this.shapeLayout = this;
		this.shapeBitmap = bitmap;
		this.opacityPanel = opacityLayout;
		this.opacitySeekBar = opacitySeek;
		this.colorPanel = colorLayout;
		this.clipartPanel = clipartLayout;
		this.layerPanel = layerLayout;
		this.sizePanel = sizeLayout;
		touchOffsetX = 0;
		touchOffsetY = 0;
		centerX = 0;
		centerY = 0;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shape, this, true);
		deleteButton = (ImageButton) findViewById(R.id.del);
		rotateButton = (ImageButton) findViewById(R.id.rotate);
		scaleButton = (ImageButton) findViewById(R.id.sacle);
		opacityButton = (ImageButton) findViewById(R.id.opacity);
		borderImage = (ImageView) findViewById(R.id.image);
		// The shape starts at 500x500 px, and the scale handler later resizes these same params.
		layoutParams = new RelativeLayout.LayoutParams(500, 500);
		this.shapeLayout.setLayoutParams(layoutParams);

		clipartView = (ImageView) findViewById(R.id.clipart);
		// The bitmap is set as the background, not the image source. setColor, getOpacity and the
		// seek bar listener all act on this background drawable.
		BitmapDrawable newDraw = new BitmapDrawable(getResources(), this.shapeBitmap);
		clipartView.setBackground(newDraw);

		this.setOnTouchListener(new OnTouchListener() {
			final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}
			});

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Controls reappear on any body touch, even when frozen, because this runs before
				// the frozen check.
				showControls();
				if (frozen) return true;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						shapeLayout.invalidate();

						gestureDetector.onTouchEvent(event);

						shapeLayout.bringToFront();
						shapeLayout.performClick();

						// Keeps the finger's offset from the top-left margin so the shape does not
						// jump its corner under the finger on the next move.
						touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
						touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
						break;

					case MotionEvent.ACTION_MOVE:
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();

						parentView = (RelativeLayout) getParent();

						// A horizontal move is accepted only while at least a third of the width
						// stays inside the parent. For example, with width 300 and parent width
						// 1080, leftMargin must fall between -200 and 980, exclusive. A rejected
						// axis keeps its old margin, and the vertical axis is checked
						// independently.
						if (x - touchOffsetX > -(shapeLayout.getWidth() * 2 / 3)
								&& x - touchOffsetX < (parentView.getWidth() - (shapeLayout.getWidth() / 3))) {
							layoutParams.leftMargin = x - touchOffsetX;
						}

						if (y - touchOffsetY > -(shapeLayout.getHeight() * 2 / 3)
								&& y - touchOffsetY < (parentView.getHeight() - (shapeLayout.getHeight() / 3))) {
							layoutParams.topMargin = y - touchOffsetY;
						}

						layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
						layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
						shapeLayout.setLayoutParams(layoutParams);
						break;
				}

				return true;
			}
		});


		// Gesture detection for scaling using corner button.
		scaleButton.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (frozen) return true;

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				// Rereads the params attached to the view so later writes go to the object the
				// layout actually uses.
				layoutParams = (RelativeLayout.LayoutParams) shapeLayout.getLayoutParams();

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						shapeLayout.invalidate();

						touchOffsetX = x;
						touchOffsetY = y;
						startWidth = shapeLayout.getWidth();
						startHeight = shapeLayout.getHeight();

						startLeftMargin = layoutParams.leftMargin;
						startTopMargin = layoutParams.topMargin;
						break;

					case MotionEvent.ACTION_MOVE:

						// Angle of the drag vector in degrees, mapped from atan2's range of -180
						// to 180 into 0 to 360.
						float rotationAngle = (float)Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));

						if (rotationAngle < 0) {
							rotationAngle = 360 + rotationAngle;
						}

						int dx = x - touchOffsetX;
						int dy = y - touchOffsetY;

						// Projects the drag onto the shape's own axes by subtracting its rotation,
						// so a drag along a rotated edge resizes that edge. For example, with
						// rotation 0 and a drag of dx 30, dy 40, the length is 50 and the angle
						// about 53°. That gives roughly 30 and 40 after truncation, so the width
						// grows by about 60.
						int rotatedDx = (int)(Math.sqrt(dx * dx + dy * dy) * Math.cos(Math.toRadians(rotationAngle - shapeLayout.getRotation())));
						int rotatedDy = (int)(Math.sqrt(dx * dx + dy * dy) * Math.sin(Math.toRadians(rotationAngle - shapeLayout.getRotation())));
						int newWidth = startWidth + 2 * rotatedDx;
						int newHeight = startHeight + 2 * rotatedDy;

						// Each axis ignores sizes of 250 px or less. Size and margin change
						// together, the margin moving by half the growth, so the centre stays put.
						if (newWidth > 250) {
							layoutParams.width = newWidth;
							layoutParams.leftMargin = startLeftMargin - rotatedDx;
						}

						if (newHeight > 250) {
							layoutParams.height = newHeight;
							layoutParams.topMargin = startTopMargin - rotatedDy;
						}

						shapeLayout.setLayoutParams(layoutParams);
						// Fires any long-click listener on every resize step; setColor does the
						// same.
						shapeLayout.performLongClick();
						break;
				}
				return true;
			}
		});

		// Gesture detection for rotating.
		rotateButton.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (frozen) return true;

				layoutParams = (RelativeLayout.LayoutParams) shapeLayout.getLayoutParams();

				// Touch position relative to the parent layout
				parentView = (RelativeLayout) getParent();
				// Converts raw screen coordinates into the parent's frame so they compare directly
				// with the margins.
				int[] parentLocation = new int[2];
				parentView.getLocationOnScreen(parentLocation);
				int x = (int) event.getRawX() - parentLocation[0];
				int y = (int) event.getRawY() - parentLocation[1];

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						shapeLayout.invalidate();

						startRotation = shapeLayout.getRotation();

						// setRotation pivots on the view centre by default, so this margin-based
						// centre stays fixed while rotating.
						centerX = layoutParams.leftMargin + (getWidth() / 2);
						centerY = layoutParams.topMargin + (getHeight() / 2);

						// Y is flipped (centre minus y) so atan2 gives counter-clockwise angles
						// even though screen y grows downward.
						touchOffsetX = x - centerX;
						touchOffsetY = centerY - y;
						break;

					case MotionEvent.ACTION_MOVE:

						int currentX = x - centerX;
						int currentY = centerY - y;

						double startAngle = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
						double angle = Math.toDegrees(Math.atan2(currentY, currentX));
						// The start angle minus the current angle turns a counter-clockwise math
						// angle into clockwise view rotation. The int cast drops fractional
						// degrees. For example, if the finger starts straight up (90°) and moves
						// right (0°), the difference is 90, so a rotation of 10 becomes 100.
						int angleDiff = (int) (startAngle - angle);

						if (angleDiff < 0) {
							angleDiff = 360 + angleDiff;
						}

						float angleRotated = (startRotation + angleDiff) % 360;

						shapeLayout.setRotation(angleRotated);
						break;
				}
				return true;
			}
		});

		// Delete button listener.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (frozen) return;


				parentView = (RelativeLayout) getParent();

				// Notifies any click listener on the parent before the shape is detached.
				parentView.performClick();
				parentView.removeView(shapeLayout);

				ArrayList<ShapeItem> shapes = ImageUtils.shapeStyles;

				// The size is read before removal. A value of 1 means the list held a single
				// entry, so the color panel is shown and the clipart and size panels are hidden.
				int cliSize = ImageUtils.shapeStyles.size();
				if (cliSize == 1){
					colorPanel.setVisibility(View.VISIBLE);
					clipartPanel.setVisibility(View.GONE);
					sizePanel.setVisibility(View.GONE);
				}

				if (shapes.size() != 0) {
					for (int i = 0; i < shapes.size(); i++) {
						// Matches list entries to this shape through the viewId stored in each
						// ShapeItem.
						if (shapes.get(i).getViewId() == shapeLayout.getId()) {
							shapes.remove(i);
						}
					}
				} else {
					shapes.clear();
					Log.e(" ShapeView Else Size", "0");
				}
			}
		});

		//Opacity button listener
		opacityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (frozen) return;

				colorPanel.setVisibility(View.GONE);
				clipartPanel.setVisibility(View.GONE);
				layerPanel.setVisibility(View.GONE);
				sizePanel.setVisibility(View.GONE);
				opacityPanel.setVisibility(View.VISIBLE);


				// Each press installs a new listener on the shared seek bar, so the bar then
				// drives only this shape. Progress goes straight to Drawable.setAlpha, which takes
				// 0 to 255.
				opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						alpha = progress;

						clipartView.getBackground().setAlpha(alpha);
						setShapeProgressValue(alpha);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
			}
		});
	}

	/**
	 * INVISIBLE hides the handles and border but keeps their space, so the layout does not shift;
	 * showControls reverses this.
	 */
	public void hideControls() {
		deleteButton.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.INVISIBLE);
		scaleButton.setVisibility(View.INVISIBLE);
		borderImage.setVisibility(View.INVISIBLE);
		opacityButton.setVisibility(View.INVISIBLE);
	}

	public ImageView getImageView() {
		return clipartView;
	}

	public float getOpacity() {
		// Reports the background drawable's alpha, the same value the seek bar sets.
		return clipartView.getBackground().getAlpha();
	}

	public void setOpacity(int value) {
		if (!frozen) {
			Log.e("freeze", frozen + "");
			clipartView.getDrawable().setAlpha(value);
		}
	}

	public void setColor(int color) {
		if (frozen) return;

		// Each RGB output is the average of the input channels plus the chosen color's component,
		// and alpha is untouched. For example, a grey pixel of 120,120,120 tinted with pure red
		// gives about 119 + 255, clamped to 255, for red, and about 119 for green and blue.
		float[] matrix = {
				0.33f,
				0.33f,
				0.33f,
				0,
				Color.red(color),
				0.33f,
				0.33f,
				0.33f,
				0,
				Color.green(color),
				0.33f,
				0.33f,
				0.33f,
				0,
				Color.blue(color),
				0,
				0,
				0,
				1,
				0};

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

		clipartView.getBackground().setColorFilter(colorFilter);
		// Stores the applied color on the view so it can be read back later.
		clipartView.setTag(color);

		shapeLayout.performLongClick();
	}


	public void setFreeze(boolean freeze) {
		this.frozen = freeze;
	}

	/**
	 * Each call gives the clip view a new id: the layout id plus a counter that then increments.
	 * The first call therefore uses the layout id itself.
	 */
	public void setImageId() {
		clipartView.setId(shapeLayout.getId() + imageIdCounter);
		imageIdCounter++;
	}

	public void setLocation() {
		parentView = (RelativeLayout) getParent();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shapeLayout.getLayoutParams();
		// Places the shape at random margins between 0 and the parent size minus 400. This needs
		// the view attached; a parent smaller than 400 px can yield negative margins.
		layoutParams.topMargin = (int) (Math.random() * (parentView.getHeight() - 400));
		layoutParams.leftMargin = (int) (Math.random() * (parentView.getWidth() - 400));
		shapeLayout.setLayoutParams(layoutParams);
	}

	public void showControls() {
		deleteButton.setVisibility(View.VISIBLE);
		rotateButton.setVisibility(View.VISIBLE);
		scaleButton.setVisibility(View.VISIBLE);
		borderImage.setVisibility(View.VISIBLE);
		opacityButton.setVisibility(View.VISIBLE);
	}

	public interface ShapeListener {
		public void onAction();
	}


}
