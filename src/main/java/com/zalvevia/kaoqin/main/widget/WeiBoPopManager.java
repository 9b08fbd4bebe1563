/*
 * Static helpers that pop up a menu just below an anchor view: one lists post types to filter by,
 * the other offers two kinds of new post. Both use a single static PopupWindow, so calling either
 * while a popup is open closes and clears it instead of opening a second one. Each menu item first
 * dismisses and nulls the window, so the next call starts fresh. selectWBType hands the chosen
 * label string to the caller's listener, while addWeiBo opens WeiBoAddActivity for a result with a
 * type extra.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.activities.WeiBoAddActivity;

public class WeiBoPopManager {

	/**
	 * The only popup open across both methods; null whenever none is showing.
	 */
	private static PopupWindow mWindow;

	/**
	 * Receives the clicked menu view and the label text from string resources, not an id.
	 */
	public interface OnWeiBoTypeClickListener {
		void onWeiBoTypeClick(View view, String type);
	}

	// 选择微博类型
	public static void selectWBType(final View anchor,
			final OnWeiBoTypeClickListener onWeiBoTypeClickListener) {
		// Works as a toggle: a second call while the popup shows only closes it.
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
			mWindow = null;
		} else {
			final View contentView = LayoutInflater.from(anchor.getContext())
					.inflate(R.layout.pop_select_weibo_type, null);
			contentView.findViewById(R.id.weibo_type_all).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							// A null listener is allowed; the popup still closes and nothing is
							// reported.
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_all));
						}
					});
			contentView.findViewById(R.id.weibo_type_all_share)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_all_share));
						}
					});
			contentView.findViewById(R.id.weibo_type_all_log)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_all_log));
						}
					});
			contentView.findViewById(R.id.weibo_type_my_share)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_my_share));
						}
					});
			// This item reports the weibo_type_depart_log string.
			contentView.findViewById(R.id.weibo_type_staff_log)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_depart_log));
						}
					});
			contentView.findViewById(R.id.weibo_type_my_log).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							if (onWeiBoTypeClickListener != null)
								onWeiBoTypeClickListener
										.onWeiBoTypeClick(
												v,
												anchor.getContext()
														.getString(
																R.string.weibo_type_my_log));
						}
					});
			// Full screen width, height of the content.
			mWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mWindow.setContentView(contentView);
			// A background drawable is set together with outside touch and focus, so taps outside
			// and the back key close the popup.
			mWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			mWindow.setOutsideTouchable(true);
			mWindow.setFocusable(true);
			// The anchor's parent must be a View, because of this cast.
			View parent = (View) anchor.getParent();
			// showAsDropDown measures from the anchor's bottom, so this offset moves the popup
			// down by half the parent's height minus half the anchor's height. For example, a
			// parent 120 px tall with an 80 px anchor gives 60 - 40 = 20, which puts the popup at
			// the parent's bottom edge when the anchor is centered in it.
			int yoff = (parent.getHeight() / 2) - (anchor.getHeight() / 2);
			mWindow.showAsDropDown(anchor, 0, yoff);
		}
	}

	// 添加微博
	public static void addWeiBo(final Activity activity, final View anchor,
			final int requestCode) {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
			mWindow = null;
		} else {
			final View contentView = LayoutInflater.from(anchor.getContext())
					.inflate(R.layout.pop_add_weibo, null);
			contentView.findViewById(R.id.pop_add_log).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							Intent intent = new Intent(activity,
									WeiBoAddActivity.class);
							// The log item sends weibo_type 1 and the share item sends 2.
							intent.putExtra("weibo_type", 1);
							activity.startActivityForResult(intent,
									requestCode);
							// Called straight after starting the activity so the slide animation
							// applies to that transition.
							activity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
			contentView.findViewById(R.id.pop_add_share).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mWindow.dismiss();
							mWindow = null;
							Intent intent = new Intent(activity,
									WeiBoAddActivity.class);
							intent.putExtra("weibo_type", 2);
							activity.startActivityForResult(intent,
									requestCode);
							activity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
			// Unlike the type menu, this popup wraps its content in both directions.
			mWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mWindow.setContentView(contentView);
			mWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			mWindow.setOutsideTouchable(true);
			mWindow.setFocusable(true);
			View parent = (View) anchor.getParent();
			int yoff = (parent.getHeight() / 2) - (anchor.getHeight() / 2);
			mWindow.showAsDropDown(anchor, 0, yoff);
		}
	}
}
