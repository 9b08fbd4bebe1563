/*
 * A ViewPager with no behaviour of its own: both constructors only pass their arguments to
 * ViewPager.
 */
package com.zalvevia.kaoqin.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
