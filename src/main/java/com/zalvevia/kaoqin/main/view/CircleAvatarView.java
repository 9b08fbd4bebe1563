/*
 * Circular avatar view with two modes. In image mode it draws like an ordinary ImageView. In text
 * mode it fills a circle in a color picked at random from COLORS and centers white text over it,
 * sized in sp.
 */
package com.zalvevia.kaoqin.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.Random;

public class CircleAvatarView extends ImageView {
	public static final int AVATAR_TYPE_IMAGE = 0;
	public static final int AVATAR_TYPE_TEXT = 1;
	private static final String[] COLORS = { "#BD081C", "#f94877", "#FFA500",
			"#6FB536", "#005A5F", "#4285F4" };// 饱和度大、又鲜艳

	private Paint mCirclePaint;
	private Paint mTextPaint;
	private String mText;
	private float textSize = 15;
	private int mAvatarType = AVATAR_TYPE_IMAGE;

	public CircleAvatarView(Context context) {
		super(context);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		init();
	}

	public CircleAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		init();
	}

	public CircleAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		init();
	}

	/**
	 * The color is chosen once per instance, uniformly from the six entries, so the same view
	 * keeps its color across redraws.
	 */
	private void init() {
		mCirclePaint.setColor(Color.parseColor(COLORS[new Random()
				.nextInt(COLORS.length)]));
		mTextPaint.setColor(Color.WHITE);
	}

	public void setText(String text) {
		mText = text;

		invalidate();
	}

	/**
	 * Doesn't invalidate; the new size, read as sp, applies at the next draw.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * Also doesn't invalidate; unknown types draw nothing.
	 */
	public void setAvatarType(int type) {
		mAvatarType = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (mAvatarType) {
		case AVATAR_TYPE_IMAGE:
			super.onDraw(canvas);
			break;
		// The radius is half the width, so the circle fills a square view.
		case AVATAR_TYPE_TEXT:
			// 绘制圆形头像背景
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
					mCirclePaint);

			// 绘制文字
			mTextPaint.setTextSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
							.getDisplayMetrics()));
			// x centers the measured width; y is (height + |ascent + descent|) / 2, so height 100,
			// ascent -30 and descent 8 give (100 + 22) / 2 = 61.
			float textWidth = mTextPaint.measureText(mText, 0, mText.length());
			canvas.drawText(mText, (getWidth() - textWidth) / 2,
					(getHeight() + Math.abs(mTextPaint.ascent() + mTextPaint.descent())) / 2,
					mTextPaint);
			break;
		}
	}
}
