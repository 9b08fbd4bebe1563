/*
 * Shows a read-only, swipeable gallery of images fetched by address through Universal Image
 * Loader, opening at the page given by the POSITION extra. onCreate builds the display options
 * before initData creates the adapter, since every page load reads them. The inner adapter copies
 * the IMAGEURLS list into an array and builds one PhotoView per page on demand, loading its image
 * while a shared loading dialog is shown.
 */
package com.zalvevia.kaoqin.main.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.base.BaseActivity;
import com.zalvevia.kaoqin.main.view.ScrollViewPager;
import com.zalvevia.kaoqin.main.view.photoview.PhotoView;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;

import java.util.List;

public class ImageRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public final static String TAG = ImageRecordActivity.class.getSimpleName();
	private static String TITLE = "图片浏览";
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	private ScrollViewPager scrollViewPager;
	private ImageRecordAdapter browserAdapter;
	private TextView mPosition, mTotal;
	private List<String> mImagesUrls = null;
	/**
	 * position is 0 when the intent has no POSITION; total is fixed at the list size, since
	 * nothing here adds or removes images.
	 */
	private int position = 0, total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_record);
		initHeader(TITLE);

		// Images are cached on disk, decoded as RGB_565 at two bytes per pixel instead of four,
		// turned per their EXIF data and faded in over 300 ms; resetViewBeforeLoading clears a
		// reused view before the new image arrives.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		mImagesUrls = getIntent().getStringArrayListExtra("IMAGEURLS");
		position = getIntent().getIntExtra("POSITION", 0);

		initViews();
		initData();
	}

	private void initViews() {
		scrollViewPager = (ScrollViewPager) findViewById(R.id.image_browser);
		scrollViewPager.setOnPageChangeListener(this);
		mPosition = (TextView) findViewById(R.id.tv_image_position);
		mTotal = (TextView) findViewById(R.id.tv_image_total);
	}

	private void initData() {
		total = mImagesUrls.size();
		browserAdapter = new ImageRecordAdapter(mImagesUrls);
		scrollViewPager.setAdapter(browserAdapter);
		scrollViewPager.setCurrentItem(position, false);
		// Shown page numbers are one-based: opening at position 2 shows 3.
		mPosition.setText(String.valueOf(position + 1));
		mTotal.setText(String.valueOf(total));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		mPosition.setText(String.valueOf(position + 1));
	}

	class ImageRecordAdapter extends PagerAdapter {
		/**
		 * Filled from the list once at construction, so later changes to the caller's list do not
		 * reach the pager.
		 */
		private String[] imageUrls = new String[]{};
		/**
		 * One dialog serves every page: each load start shows it and each completion or failure
		 * dismisses it.
		 */
		private LoadingDialog loadingDialog;

		public ImageRecordAdapter(List<String> _imageUrls) {
			int num = _imageUrls.size();
			imageUrls = new String[num];
			for (int i = 0; i < num; i++) {
				imageUrls[i] = _imageUrls.get(i);
			}
			loadingDialog = new LoadingDialog(ImageRecordActivity.this);
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(ImageRecordActivity.this);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener drives the shared dialog and turns a failure type into a short message
			// shown to the user.
			imageLoader.displayImage(imageUrls[position], photoView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingDialog.show();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "文件读写失败";
							break;
						case DECODING_ERROR:
							message = "图片不能被识别";
							break;
						case NETWORK_DENIED:
							message = "当前无下载权限";
							break;
						case OUT_OF_MEMORY:
							message = "内存溢出";
							break;
						case UNKNOWN:
							message = "未知错误";
							break;
					}
					MessageUtil.showMsg(ImageRecordActivity.this, message);
					loadingDialog.dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingDialog.dismiss();
				}
			});
			// Adding at full width and height makes the PhotoView fill the page.
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged,
			// rebuilding each one instead of reusing it.
			return POSITION_NONE;
		}
	}
}
