/*
 * Clips a frame layout's children to a rectangle with one curved edge, shaped by ArcConfig. After
 * a layout pass that reports a change, updateArcShape rebuilds the closed path for the measured
 * size. dispatchDraw then draws the children into an offscreen layer and erases everything outside
 * that path. For the inward shape the same path also becomes the view's outline, so the elevation
 * shadow follows the curve.
 */
package com.zallavia.client.arclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class ArcLayout extends FrameLayout {

	private int height = 0;
	private int width = 0;

	private ArcConfig config;
	private Path arcPath;

	public ArcLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		config = new ArcConfig(context, attrs);
		// Captures the elevation the view has at construction, which updateArcShape later
		// reapplies.
		config.setElevation(ViewCompat.getElevation(ArcLayout.this));
	}

	/**
	 * A quadratic's midpoint is a quarter of start plus twice control plus end. So with height 200
	 * and arc height 20, the outward DIRECTION_LEFT curve reaches y 180 in the middle, while the
	 * inward one runs from y 180 at the corners to y 200 in the middle. Any other direction value
	 * leaves the path empty.
	 */
	private Path createArcPath() {
		float ARC_HEIGHT = config.getArcHeight();

		Path path = new Path();
		int direction = config.getDirection();

		switch (direction) {
		case ArcConfig.DIRECTION_LEFT:
			if (config.isOutward()) {
				path.moveTo(0, 0);
				path.lineTo(0, height);
				path.quadTo(width / 2, height - 2 * ARC_HEIGHT, 0 + width, height);
				path.lineTo(width, 0);
				path.close();
			} else {
				path.moveTo(0, 0);
				path.lineTo(0, height - ARC_HEIGHT);
				path.quadTo(width / 2, height + ARC_HEIGHT, 0 + width, height - ARC_HEIGHT);
				path.lineTo(width, 0);
				path.close();
			}

			break;
		case ArcConfig.DIRECTION_TOP:

			if (config.isOutward()) {
				path.moveTo(0, height);
				path.lineTo(0, 0);
				path.quadTo(width / 2, 2 * ARC_HEIGHT, width, 0);
				path.lineTo(width, height);
				path.close();
			} else {
				path.moveTo(0, ARC_HEIGHT);
				path.quadTo(width / 2, -ARC_HEIGHT, width, ARC_HEIGHT);
				path.lineTo(width, height);
				path.lineTo(0, height);
				path.close();
			}
			break;
		case ArcConfig.DIRECTION_RIGHT:

			if (config.isOutward()) {
				path.moveTo(width, 0);
				path.lineTo(0, 0);
				path.quadTo(2 * ARC_HEIGHT, height / 2, 0, height);
				path.lineTo(width, height);
				path.close();
			} else {
				path.moveTo(width, 0);
				path.lineTo(ARC_HEIGHT, 0);
				path.quadTo(-ARC_HEIGHT, height / 2, ARC_HEIGHT, height);
				path.lineTo(width, height);
				path.close();
			}
			break;
		case ArcConfig.DIRECTION_BOTTOM:

			if (config.isOutward()) {
				path.moveTo(0, 0);
				path.lineTo(width, 0);
				path.quadTo(width - 2 * ARC_HEIGHT, height / 2, width, height);
				path.lineTo(0, height);
				path.close();
			} else {
				path.moveTo(0, 0);
				path.lineTo(width - ARC_HEIGHT, 0);
				path.quadTo(width + ARC_HEIGHT, height / 2, width - ARC_HEIGHT, height);
				path.lineTo(0, height);
				path.close();
			}
			break;
		}
		return path;
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Only layout passes that report a change rebuild the path, which depends on nothing but
		// size and config.
		if (changed) {
			updateArcShape();
		}
	}

	private void updateArcShape() {

		if (config == null) {
			return;
		}

		height = getMeasuredHeight();
		width = getMeasuredWidth();

		// Before the first real measurement the size is zero, so arcPath stays null and drawing
		// stays unclipped.
		if (width <= 0 || height <= 0) {
			return;
		}

		arcPath = createArcPath();
		ViewCompat.setElevation(this, config.getElevation());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Only the inward shape becomes the outline, because setConvexPath needs a convex path
			// and the outward shape dents into the view. The provider reads the arcPath field when
			// asked, so later rebuilt paths are picked up.
			if (!config.isOutward()) {
				ViewCompat.setElevation(this, config.getElevation());
				setOutlineProvider(new ViewOutlineProvider() {
					@Override
					public void getOutline(View view, Outline outline) {
						outline.setConvexPath(arcPath);
					}
				});
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (arcPath == null) {
			super.dispatchDraw(canvas);
			return;
		}

		Paint pain = new Paint();
		pain.setAntiAlias(true);
		pain.setColor(0xffffffff);

		// The offscreen layer limits the mask blend to the children drawn in this call, not to
		// what lies beneath the view.
		int idx = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.dispatchDraw(canvas);

		// 取两层绘制交集。显示上层。
		Path mask = new Path(arcPath);
		// Inverse winding fills everything outside the arc, and DST_OUT clears the layer wherever
		// that fill lands, leaving children only inside the arc. Working on a copy keeps arcPath's
		// own fill type for the outline.
		mask.setFillType(Path.FillType.INVERSE_WINDING);
		pain.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawPath(mask, pain);

		canvas.restoreToCount(idx);
		pain.setXfermode(null);

	};

}
