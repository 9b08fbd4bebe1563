/*
 * Lets the user page through local image files and delete them, then returns the remaining paths
 * to the caller. initData binds the imagesPaths list and starting position from the intent to the
 * pager, and onPageSelected keeps the position field on the visible page. A confirmed delete
 * removes the file on a worker thread, then the handler, on the main thread, drops the path from
 * the shared list and refreshes the count and pager. Both back and deleting the last image end in
 * setDataAndFinish.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.adapter.ImageBrowserAdapter;
import com.zalvevia.kaoqin.main.base.BaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.ScrollViewPager;
import com.zalvevia.kaoqin.main.widget.CommonDialog;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;

import java.io.File;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	public final static String TAG = ImageBrowserActivity.class.getSimpleName();
	private static String TITLE = "图片查看";
	private Button mBtnDelete;
	private TextView mPosition, mTotal;
	private LoadingDialog loadingDialog;
	/**
	 * Zero-based index of the shown page; the on-screen counter shows it plus one.
	 */
	private int position;// 图片下标
	private ScrollViewPager scrollViewPager;
	private List<String> mImagesPath = null;
	private ImageBrowserAdapter browserAdapter;
	private static final int DELETE_IMAGE = 0;

	/**
	 * Created with the activity on the main thread, so DELETE_IMAGE is handled there, where views
	 * and the adapter may be touched after the worker's file delete.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DELETE_IMAGE:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// remove(Object) drops the first entry equal to the current page's path, and
					// does so whether or not the file delete succeeded.
					mImagesPath.remove(mImagesPath.get(position));
					// With no images left there is nothing to show, so the screen closes and
					// returns the empty list.
					if (mImagesPath.size() == 0) {
						setDataAndFinish();
					} else {
						mTotal.setText(String.valueOf(mImagesPath.size()));
						if (browserAdapter != null) {
							browserAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		initHeader(TITLE);
		initViews();
		initData();
	}

	private void initViews() {
		scrollViewPager = (ScrollViewPager) findViewById(R.id.image_browser);
		scrollViewPager.setOnPageChangeListener(this);
		mBtnDelete = (Button) findViewById(R.id.btn_image_delete);
		mBtnDelete.setOnClickListener(this);
		mPosition = (TextView) findViewById(R.id.tv_image_position);
		mTotal = (TextView) findViewById(R.id.tv_image_total);
	}

	private void initData() {
		mImagesPath = getIntent().getStringArrayListExtra("imagesPaths");
		position = getIntent().getIntExtra("position", -1);
		browserAdapter = new ImageBrowserAdapter(this, mImagesPath);
		scrollViewPager.setAdapter(browserAdapter);
		scrollViewPager.setCurrentItem(position, false);
		mPosition.setText(String.valueOf(position + 1));
		mTotal.setText(String.valueOf(mImagesPath.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_image_delete:
				CommonDialog dialog = new CommonDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("确定删除?");
				dialog.setOnOKClickListener(new CommonDialog.onOKClickListener() {
					@Override
					public void onOKClick() {
						loadingDialog = new LoadingDialog(ImageBrowserActivity.this);
						loadingDialog.show();
						// Only the file is touched off the main thread; the list is changed later,
						// in the handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String path = mImagesPath.get(position);
								File file = new File(path);
								if (file != null) {
									file.delete();
								}
								handler.sendEmptyMessage(DELETE_IMAGE);
							}
						}).start();

					}
				});
				dialog.show();
				break;
		}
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

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with the current list, so the caller sees any deletions.
		setDataAndFinish();
	}

	// 返回剩余的图片路径并关闭页面
	private void setDataAndFinish() {
		Intent data = new Intent();
		WorkPointData point_data = new WorkPointData();
		point_data.photos = mImagesPath;
		data.putExtra("point_data", point_data);
		setResult(RESULT_OK, data);
		HRUtils.closeActivity(this);
	}
}
