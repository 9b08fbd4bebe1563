package com.zalvevia.kaoqin.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左侧图标与文字一起居中的按钮。
 * The content is laid out from the left and the canvas is shifted so that the left drawable, the
 * drawable padding and the text sit together in the middle of the button.
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context) {
        this(context, null);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Left gravity is required: the shift in onDraw assumes the content starts at the left
        // padding.
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        float bodyWidth = getPaint().measureText(getText().toString());
        if (drawableLeft != null) {
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        // Example: an inner width of 200px and a body of 120px shift the content right by 40px.
        // Only a single line of text is measured.
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        canvas.save();
        canvas.translate((innerWidth - bodyWidth) / 2, 0);
        super.onDraw(canvas);
        // Restored so that later drawing is not shifted.
        canvas.restore();
    }
}
