/*
 * Draws a vertical picker whose rows come from a WheelAdapter, and turns touches into a change of
 * currentItem plus a pixel remainder, scrollingOffset. Drags go from the GestureDetector straight
 * into doScroll. A fling starts the Scroller, and animationHandler replays its positions into
 * doScroll on every frame. When a fling ends or a drag is released, justify animates the remainder
 * to the nearest row and finishScrolling clears it. currentItem and scrollingOffset are the state
 * every path updates, and onDraw reads both to place the rows.
 */
package com.zalvevia.kaoqin.main.view.datetime.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件. Shows VISIBLE_ITEMS rows of its adapter with the current item in the middle band,
 * followed by the label. Dragging scrolls it, a fling keeps it turning, and when it stops it
 * settles on the nearest item. A cyclic wheel wraps around at both ends. Every change of the
 * current item, by the user or by setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {

    /** 滚动动画时长 */
    private static final int SCROLLING_DURATION = 400;
    /** 小于此值的剩余偏移直接结束 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /** 可见行数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 动画帧间隔(毫秒) */
    private static final int FRAME_DELAY = 10;

    /**
     * Colour of the rows away from the centre, and of the centre row while it is more than half a
     * row out of place.
     */
    private static final int ITEMS_TEXT_COLOR = 0xFF888888;
    /**
     * Colour of the centred current item and of the label.
     */
    private static final int VALUE_TEXT_COLOR = 0xFF000000;
    /**
     * Fill and border lines of the one-row band drawn behind the current item.
     */
    private static final int CENTER_BAND_COLOR = 0x14000000;
    private static final int CENTER_LINE_COLOR = 0xFFCCCCCC;

    /**
     * MESSAGE_SCROLL drives a fling and hands over to justify when it ends; MESSAGE_JUSTIFY drives
     * the settling animation and ends in finishScrolling.
     */
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private WheelAdapter adapter = null;
    private int currentItem = 0;
    private String label;
    private boolean isCyclic = false;
    private int textSize;

    private Paint itemsPaint;
    private Paint valuePaint;
    private Paint bandPaint;

    /**
     * Set on the first drag and cleared only by finishScrolling; onDown checks it to stop a
     * running animation under the finger.
     */
    private boolean isScrollingPerformed;
    /**
     * Pixels the rows are shifted from rest. A positive value moves them down, toward earlier
     * items, and doScroll keeps it within one row.
     */
    private int scrollingOffset;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already applied; each animation frame applies only the difference from it.
     */
    private int lastScrollY;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default text size of 18 density-independent pixels, converted to pixels.
        textSize = (int) (18 * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Without this, a finger held still would become a long press, and the GestureDetector
        // would stop reporting the drag.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);

        itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        bandPaint = new Paint();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * A current item beyond the new adapter's end is kept as it is; the caller moves it.
     */
    public void setAdapter(WheelAdapter adapter) {
        // requestLayout is needed because the measured width depends on the adapter's longest
        // text.
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setLabel(String newLabel) {
        label = newLabel;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        // Only a redraw is needed: cycling changes which rows exist at the ends, not the measured
        // size.
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** 字体大小(像素); the row height follows it. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter is wrapped on a cyclic wheel and ignored otherwise.
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items there is nothing to select, so the call is dropped.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Example on a cyclic wheel with 12 items: -1 becomes 11, and 13 becomes 1.
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        // Listeners hear only real changes, in the order they were added, with the old and new
        // index; currentItem is already updated when they run.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private int getItemHeight() {
        // Each row is two text heights tall, so the five visible rows make the view ten text sizes
        // high.
        return textSize * 2;
    }

    private String getTextItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return null;
        }
        int count = adapter.getItemsCount();
        // Rows past the ends of a non-cyclic wheel come back null, and onDraw leaves them blank.
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        return adapter.getItem(index);
    }

    private int getMaxTextLength() {
        if (adapter == null) {
            return 0;
        }
        // A positive adapter estimate is taken as it is. Otherwise every item is fetched and
        // measured, which costs a pass over the whole adapter.
        int length = adapter.getMaximumLength();
        if (length > 0) {
            return length;
        }
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            String text = adapter.getItem(i);
            if (text != null && text.length() > length) {
                length = text.length();
            }
        }
        return length;
    }

    private float getLabelWidth() {
        return label == null ? 0 : valuePaint.measureText(label);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The paints get the size here as well as in onDraw, because setTextSize only stores the
        // number and measuring needs it.
        itemsPaint.setTextSize(textSize);
        valuePaint.setTextSize(textSize);
        int padding = textSize / 2;
        // Makes room for the longest value in widths of "0", then the label, then three gaps of
        // half the text size; for example, textSize 36 gives 54 px of padding.
        int width = (int) Math.ceil(valuePaint.measureText("0") * getMaxTextLength() + getLabelWidth()) + padding * 3;
        int height = getItemHeight() * VISIBLE_ITEMS;
        // resolveSize lets an exact or at-most size from the parent win over this wish.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemsPaint.setTextSize(textSize);
        valuePaint.setTextSize(textSize);
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        // The band is one row tall and centred vertically, the same slot the current item rests
        // in.
        int top = centerY - itemHeight / 2;
        int bottom = top + itemHeight;

        // 中间选中区域
        bandPaint.setColor(CENTER_BAND_COLOR);
        canvas.drawRect(0, top, getWidth(), bottom, bandPaint);
        bandPaint.setColor(CENTER_LINE_COLOR);
        canvas.drawLine(0, top, getWidth(), top, bandPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, bandPaint);

        float labelWidth = getLabelWidth();
        float labelGap = label == null ? 0 : textSize / 4f;
        // The value column is centred in the width left after the label and its gap, which puts
        // value, gap and label together in the middle of the view.
        float textX = (getWidth() - labelWidth - labelGap) / 2f;
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Shifts the baseline so the box from the text's ascent to its descent is centred on the
        // row's middle y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        // half is 3, so seven rows are drawn: the five visible ones, plus one more at each edge,
        // ready to slide in as scrollingOffset moves them.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextItem(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // Only the centre row gets the value colour, and only while it is less than half a row
            // out of place; past that, every row is grey.
            Paint paint = (i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) ? valuePaint : itemsPaint;
            canvas.drawText(text, textX, y + baselineShift, paint);
        }
        if (label != null) {
            float valueWidth = valuePaint.measureText("0") * getMaxTextLength();
            // Both paints centre their text, so this x is the label's centre: the value column's
            // right edge, then the gap, then half the label's width.
            canvas.drawText(label, textX + valueWidth / 2f + labelGap + labelWidth / 2f,
                    centerY + baselineShift, valuePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter, every touch is swallowed and nothing scrolls.
        if (adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag once the finger is down.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector reports an up as handled when it ends in a fling, which animates and
        // justifies by itself; a plain release is justified here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during an animation stops the Scroller and its pending frames, so the wheel
            // halts under the finger with its offset kept.
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                clearMessages();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the last position minus the new one, so its negation is positive when
            // the finger moves down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling runs in a pixel space where row k sits at k times the row height, starting
            // from where the wheel is now.
            lastScrollY = currentItem * getItemHeight() + scrollingOffset;
            // A non-cyclic fling stays within the span of the item rows; a cyclic one gets bounds
            // as wide as an int allows.
            int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * getItemHeight();
            int minY = isCyclic ? -maxY : 0;
            // Uses half the finger's velocity, negated so that a downward fling moves toward
            // smaller positions, which handleMessage turns into positive offsets.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
            setNextMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each frame advances the Scroller and applies the distance moved since the last
            // frame; the position falls as the offset grows, hence lastScrollY minus currY.
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // 接近终点时直接结束, the scroller may stop a pixel short of it
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            // Frames repeat every FRAME_DELAY ms until the Scroller is done. A finished fling then
            // settles through justify, and a finished settle ends the scroll.
            if (!scroller.isFinished()) {
                animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    private void setNextMessage(int message) {
        // Pending frames are removed first, so only one animation loop runs at a time.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
        }
    }

    /**
     * Moves the rows by delta pixels; whole rows scrolled past become a change of the current
     * item, and the rest stays in scrollingOffset. A non-cyclic wheel stops at its ends.
     */
    private void doScroll(int delta) {
        int count = adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // Division truncates toward zero, so only whole rows count. Example: row height 72,
        // current item 5 and offset 150 give rows 2 and item 3, leaving 6 px.
        int rows = scrollingOffset / itemHeight;
        int pos = currentItem - rows;
        if (isCyclic) {
            // With 12 items, item 0 with rows 1 gives -1, which wraps to 11.
            while (pos < 0) {
                pos += count;
            }
            pos %= count;
        } else if (pos < 0) {
            // At an end the move is cut to what fits: current item 1 with rows 3 becomes rows 1
            // and item 0, and the extra pixels stay in the offset to be clamped below.
            rows = currentItem;
            pos = 0;
        } else if (pos >= count) {
            rows = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            // An unchanged item still needs a redraw for the moved offset; on a change,
            // setCurrentItem redraws.
            invalidate();
        }
        // Takes away the rows now counted in currentItem and keeps the sub-row remainder.
        scrollingOffset = offset - rows * itemHeight;
        if (!isCyclic) {
            // 两端最多拉出半行
            int limit = itemHeight / 2;
            if (currentItem == 0 && scrollingOffset > limit) {
                scrollingOffset = limit;
            } else if (currentItem == count - 1 && scrollingOffset < -limit) {
                scrollingOffset = -limit;
            }
        }
    }

    /** 滚动停止后对齐到最近的一项 */
    private void justify() {
        if (adapter == null) {
            return;
        }
        // The settling animation starts at Scroller position 0, so the frame deltas are measured
        // from there.
        lastScrollY = 0;
        int offset = scrollingOffset;
        int itemHeight = getItemHeight();
        // A positive offset leans toward the previous item and a negative one toward the next; a
        // non-cyclic wheel may go there only if that item exists.
        boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
        if ((isCyclic || canMove) && Math.abs((float) offset) > (float) itemHeight / 2) {
            if (offset < 0) {
                // Past half a row, the target is the neighbour. The extra pixel lets the offset
                // reach a full row despite truncation: with height 72, offset 50 becomes -23, the
                // animation adds 23 for 73, and doScroll moves to the previous item, leaving 1 px.
                offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
            } else {
                offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
            }
        }
        // A remainder of one pixel or less is dropped at once instead of being animated.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            setNextMessage(MESSAGE_JUSTIFY);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        // Drops any pixel left over, so the next drag starts from a zero offset.
        isScrollingPerformed = false;
        scrollingOffset = 0;
        invalidate();
    }
}
