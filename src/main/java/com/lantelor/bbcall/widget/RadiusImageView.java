package com.lantelor.bbcall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @ClassName: RadiusImageView
 * @Description: 圆角ImageView，背景和图片都裁成圆角矩形
 */
public class RadiusImageView extends ImageView {

	/** 圆角半径6dp */
	private static final float RADIUS_DP = 6f;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final float radius;

	public RadiusImageView(Context context) {
		this(context, null);
	}

	public RadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
