/*
 * A TextView restyled in code as a badge: the three constructors chain to the last one, and it
 * sets the look after super, so the code wins over any XML attributes. show and hide only switch
 * visibility.
 */
package com.zalvevia.kaoqin.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色角标(未读数/待办数)。
 * Always drawn as white bold text on a red rounded background, whatever the layout says; an empty
 * text gives a small red dot. hide() uses GONE.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Density turns dp into pixels; at density 2 the radius is 16px, the side padding 10px and
        // the minimum size 20px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0xCC, about 80% opaque, over pure red.
        background.setColor(Color.parseColor("#CCFF0000"));
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        // With empty text the 5dp side paddings already make it 10dp wide, so it is a 10dp square
        // whose 8dp corners round it into a dot.
        setMinWidth((int) (10 * density));
        setMinHeight((int) (10 * density));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
