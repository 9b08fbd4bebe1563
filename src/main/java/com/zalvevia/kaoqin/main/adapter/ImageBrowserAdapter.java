package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.zalvevia.kaoqin.main.view.photoview.PhotoView;

import java.util.List;

/**
 * 本地图片浏览Adapter: one page per file path. The list is held by reference, so after the caller
 * removes a path from it, notifyDataSetChanged() rebuilds the pages.
 */
public class ImageBrowserAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImagesPath;

    public ImageBrowserAdapter(Context context, List<String> imagesPath) {
        this.mContext = context;
        this.mImagesPath = imagesPath;
    }

    @Override
    public int getCount() {
        return mImagesPath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // A new view is built for every page and none is reused. destroyItem removes it again.
        PhotoView photoView = new PhotoView(mContext);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A file that cannot be decoded leaves the page empty.
        photoView.setImageBitmap(BitmapFactory.decodeFile(mImagesPath.get(position)));
        container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with the addView in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 删除图片后重建所有页面
        return POSITION_NONE;
    }
}
