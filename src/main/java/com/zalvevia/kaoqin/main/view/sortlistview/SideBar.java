/*
 * Draws the 27 LETTERS stacked evenly over the view's height and maps the y of a touch to one of
 * them. choose holds the index under the finger, or -1 for none. onDraw reads it for the
 * highlight, and onTouchEvent reads it to tell whether a letter is new; a release resets it.
 */
package com.zalvevia.kaoqin.main.view.sortlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条 A-Z and "#". Touching or sliding over it reports each newly touched letter to the
 * listener and shows it in the overlay TextView given by setTextView; letting go hides the
 * overlay.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 显示当前字母的TextView */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slice of the height; the text is 80% of a slice, capped at 12
        // scaled pixels so a tall bar keeps small letters.
        float singleHeight = (float) height / LETTERS.length;
        float textSize = Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(textSize);
            // The touched letter is drawn in the highlight colour.
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits half a text size below the slice's middle, which roughly centres
            // the letter in its slice.
            float yPos = singleHeight * i + (singleHeight + textSize) / 2f;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int oldChoose = choose;
        // Example: height 540 and y 100 give 100/540×27 = 5, the letter F. A touch just above the
        // top still truncates to 0, but a y past the bottom, or further above, gives an index out
        // of range, which is ignored below.
        final int touchedIndex = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel clears the highlight and the background and hides the overlay.
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Down and move darken the bar. The listener hears a letter only when the finger
                // enters a new one, not on every move within it.
                setBackgroundColor(0x22000000);
                if (oldChoose != touchedIndex && touchedIndex >= 0 && touchedIndex < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[touchedIndex]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[touchedIndex]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = touchedIndex;
                    invalidate();
                }
                break;
        }
        // Always returns true, so the view keeps getting the moves and the release of every
        // gesture it starts.
        return true;
    }
}
