package com.zalvevia.kaoqin.main.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览的ImageView, created in code by the image pagers and from the face detail layout.
 */
public class PhotoView extends ImageView {

    /**
     * Plain ImageView. The three constructors let it be built in code and inflated from layouts.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
