/*
 * Binds a list of work posts to list rows: an avatar, optional name, type, text, time-and-device
 * line and address, a grid of up to nine pictures, and comment and praise buttons. getView reuses
 * rows through a ViewHolder stored in each row's tag and loads pictures asynchronously through the
 * shared ImageLoader, all with one set of display options. Tapping a picture opens
 * ImageRecordActivity with the post's picture URLs and the tapped index. Tapping comment or praise
 * goes to the listener set by setOnButtonClickListener. refresh and clean swap or empty the list
 * and redraw.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.activities.ImageRecordActivity;
import com.zalvevia.kaoqin.main.entity.WorkWeiBo;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.DrawableCenterButton;

import java.util.ArrayList;
import java.util.List;

public class WeiBoAdapter extends BaseAdapter {
	private Context mContext;
	private List<WorkWeiBo> mWeiBoList;
	/**
	 * Built once in the constructor and shared by avatar and grid loads: the view is reset before
	 * loading, images are cached in memory and on disk, scaled exactly to the view, decoded as
	 * RGB_565 (two bytes per pixel instead of four), rotated by EXIF data and faded in over 300
	 * ms.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read only at click time, so it may be set before or after rows are bound; button taps do
	 * nothing while it is null.
	 */
	private onButtonClickListener buttonClickListener;
	
	public WeiBoAdapter(Context context,List<WorkWeiBo> WeiBoList) {
		mContext = context;
		mWeiBoList = WeiBoList;
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Swaps the list reference without copying and redraws; a later clean empties whatever list
	 * was passed here.
	 */
	public void refresh (List<WorkWeiBo> weiBoList) {
		mWeiBoList = weiBoList;
		notifyDataSetChanged();
	}
	/**
	 * Empties the current list in place, which is the same object the caller handed to the
	 * constructor or to refresh.
	 */
	public void clean () {
		mWeiBoList.clear();
		notifyDataSetChanged();
	}

	public void setOnButtonClickListener(onButtonClickListener _buttonClickListener) {
		buttonClickListener = _buttonClickListener;
	}
	
	@Override
	public int getCount() {
		return mWeiBoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns Object, so callers must cast to WorkWeiBo.
		return mWeiBoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever refresh changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row does the seventeen findViewById lookups; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_weibo, parent, false);
			holder.weibo_avatar = (ImageView) convertView
					.findViewById(R.id.weibo_avatar);
			holder.weibo_username = (TextView) convertView
					.findViewById(R.id.weibo_username);

			holder.weibo_type = (TextView) convertView
					.findViewById(R.id.weibo_type);
			holder.weibo_content = (TextView) convertView
					.findViewById(R.id.weibo_content);

			holder.imageOne = (ImageView) convertView
					.findViewById(R.id.image_one);
			holder.imageTwo = (ImageView) convertView
					.findViewById(R.id.image_two);
			holder.imageThree = (ImageView) convertView
					.findViewById(R.id.image_three);
			holder.imageFour = (ImageView) convertView
					.findViewById(R.id.image_four);
			holder.imageFive = (ImageView) convertView
					.findViewById(R.id.image_five);
			holder.imageSix = (ImageView) convertView
					.findViewById(R.id.image_six);
			holder.imageSeven = (ImageView) convertView
					.findViewById(R.id.image_seven);
			holder.imageEight = (ImageView) convertView
					.findViewById(R.id.image_eight);
			holder.imageNine = (ImageView) convertView
					.findViewById(R.id.image_nine);

			holder.weibo_tips = (TextView) convertView
					.findViewById(R.id.weibo_tips);
			holder.weibo_address = (TextView) convertView
					.findViewById(R.id.weibo_address);
			
			holder.weibo_add_praise = (DrawableCenterButton) convertView
					.findViewById(R.id.weibo_add_praise);
			holder.weibo_add_comments = (DrawableCenterButton) convertView
					.findViewById(R.id.weibo_add_comments);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WorkWeiBo weiBo = mWeiBoList.get(position);
		if (weiBo != null) {
			// A null or empty head_image shows the default avatar with no load. Otherwise the
			// listener below shows the default while loading and after a failure, and sets the
			// bitmap on success.
			if (TextUtils.isEmpty(weiBo.head_image)) {
				holder.weibo_avatar
						.setImageResource(R.drawable.weibo_avatar_default);
			} else {
				imageLoader.displayImage(weiBo.head_image, holder.weibo_avatar,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								((ImageView) view)
										.setImageResource(R.drawable.weibo_avatar_default);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								((ImageView) view)
										.setImageResource(R.drawable.weibo_avatar_default);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(loadedImage);
							}

							// A cancelled avatar load leaves the view as it is.
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			// Each optional text view is made visible again when it has a value, because a
			// recycled row may still be hidden from an earlier post with an empty field.
			if (TextUtils.isEmpty(weiBo.user_name)) {
				holder.weibo_username.setVisibility(View.GONE);
			} else {
				holder.weibo_username.setVisibility(View.VISIBLE);
				holder.weibo_username.setText(weiBo.user_name);
			}
			if (TextUtils.isEmpty(weiBo.type)) {
				holder.weibo_type.setVisibility(View.GONE);
			} else {
				holder.weibo_type.setVisibility(View.VISIBLE);
				holder.weibo_type.setText(weiBo.type);
			}
			if (TextUtils.isEmpty(weiBo.content)) {
				holder.weibo_content.setVisibility(View.GONE);
			} else {
				holder.weibo_content.setVisibility(View.VISIBLE);
				holder.weibo_content.setText(weiBo.content);
			}
			// The tips line needs both fields: send_time "09:30" and device_type "Android" give
			// "09:30 来自Android", and if either is empty the line is hidden.
			if (TextUtils.isEmpty(weiBo.send_time)
					|| TextUtils.isEmpty(weiBo.device_type)) {
				holder.weibo_tips.setVisibility(View.GONE);
			} else {
				holder.weibo_tips.setVisibility(View.VISIBLE);
				holder.weibo_tips.setText(weiBo.send_time + " 来自"+weiBo.device_type);
			}
			// 工作微博地址
			if(TextUtils.isEmpty(weiBo.work_address)) {
				holder.weibo_address.setVisibility(View.GONE);
			} else {
				holder.weibo_address.setVisibility(View.VISIBLE);
				holder.weibo_address.setText(weiBo.work_address);
			}
			
			// With no pictures, all nine cells are hidden so none from a recycled row stays on
			// screen.
			if (weiBo.images == null || weiBo.images.length == 0) {
				holder.imageOne.setVisibility(View.GONE);
				holder.imageTwo.setVisibility(View.GONE);
				holder.imageThree.setVisibility(View.GONE);
				holder.imageFour.setVisibility(View.GONE);
				holder.imageFive.setVisibility(View.GONE);
				holder.imageSix.setVisibility(View.GONE);
				holder.imageSeven.setVisibility(View.GONE);
				holder.imageEight.setVisibility(View.GONE);
				holder.imageNine.setVisibility(View.GONE);
			} else {
				int len = weiBo.images.length;
				// Only nine cells exist, so a post with 12 pictures shows the first nine, while a
				// tap still hands all twelve URLs to the viewer.
				if (len > 9) {
					len = 9;
				}
				// Each cell's tag is its index in images; HandleImageClick reads it as the picture
				// to open first.
				holder.imageOne.setTag(0);
				holder.imageTwo.setTag(1);
				holder.imageThree.setTag(2);
				holder.imageFour.setTag(3);
				holder.imageFive.setTag(4);
				holder.imageSix.setTag(5);
				holder.imageSeven.setTag(6);
				holder.imageEight.setTag(7);
				holder.imageNine.setTag(8);
				
				// A fresh listener per cell captures this row's post and replaces any listener
				// left from the post a recycled row showed before. Hidden cells get one too, but
				// they cannot be tapped while gone.
				holder.imageOne.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageTwo.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageThree.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageFour.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageFive.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageSix.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageSeven.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageEight.setOnClickListener(new HandleImageClick(weiBo));
				holder.imageNine.setOnClickListener(new HandleImageClick(weiBo));
				
				// Each branch marks the first len cells visible and the rest gone, then starts one
				// load per visible cell in index order. Because MyImageLoaderListener hides a cell
				// as its load starts and shows it again only when a bitmap arrives, a cell marked
				// visible here may stay hidden.
				if (len == 1) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.GONE);
					holder.imageThree.setVisibility(View.GONE);
					holder.imageFour.setVisibility(View.GONE);
					holder.imageFive.setVisibility(View.GONE);
					holder.imageSix.setVisibility(View.GONE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
				} else if (len == 2) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.GONE);
					holder.imageFour.setVisibility(View.GONE);
					holder.imageFive.setVisibility(View.GONE);
					holder.imageSix.setVisibility(View.GONE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
				} else if (len == 3) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.GONE);
					holder.imageFive.setVisibility(View.GONE);
					holder.imageSix.setVisibility(View.GONE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
				} else if (len == 4) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.GONE);
					holder.imageSix.setVisibility(View.GONE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
				} else if (len == 5) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.VISIBLE);
					holder.imageSix.setVisibility(View.GONE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[4],
							holder.imageFive, options,
							new MyImageLoaderListener());
				} else if (len == 6) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.VISIBLE);
					holder.imageSix.setVisibility(View.VISIBLE);
					holder.imageSeven.setVisibility(View.GONE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[4],
							holder.imageFive, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[5], holder.imageSix,
							options, new MyImageLoaderListener());
				} else if (len == 7) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.VISIBLE);
					holder.imageSix.setVisibility(View.VISIBLE);
					holder.imageSeven.setVisibility(View.VISIBLE);
					holder.imageEight.setVisibility(View.GONE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[4],
							holder.imageFive, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[5], holder.imageSix,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[6],
							holder.imageSeven, options,
							new MyImageLoaderListener());
				} else if (len == 8) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.VISIBLE);
					holder.imageSix.setVisibility(View.VISIBLE);
					holder.imageSeven.setVisibility(View.VISIBLE);
					holder.imageEight.setVisibility(View.VISIBLE);
					holder.imageNine.setVisibility(View.GONE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[4],
							holder.imageFive, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[5], holder.imageSix,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[6],
							holder.imageSeven, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[7],
							holder.imageEight, options,
							new MyImageLoaderListener());
				} else if (len == 9) {
					holder.imageOne.setVisibility(View.VISIBLE);
					holder.imageTwo.setVisibility(View.VISIBLE);
					holder.imageThree.setVisibility(View.VISIBLE);
					holder.imageFour.setVisibility(View.VISIBLE);
					holder.imageFive.setVisibility(View.VISIBLE);
					holder.imageSix.setVisibility(View.VISIBLE);
					holder.imageSeven.setVisibility(View.VISIBLE);
					holder.imageEight.setVisibility(View.VISIBLE);
					holder.imageNine.setVisibility(View.VISIBLE);

					imageLoader.displayImage(weiBo.images[0], holder.imageOne,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[1], holder.imageTwo,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[2],
							holder.imageThree, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[3],
							holder.imageFour, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[4],
							holder.imageFive, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[5], holder.imageSix,
							options, new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[6],
							holder.imageSeven, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[7],
							holder.imageEight, options,
							new MyImageLoaderListener());
					imageLoader.displayImage(weiBo.images[8],
							holder.imageNine, options,
							new MyImageLoaderListener());
				}
			}
			// A zero count shows a label instead of a number: comment_count 0 shows "评论", 5 shows
			// "5". praise_count works the same with "赞".
			holder.weibo_add_comments.setText(weiBo.comment_count == 0?"评论":String.valueOf(weiBo.comment_count));
			holder.weibo_add_praise.setText(weiBo.praise_count == 0?"赞":String.valueOf(weiBo.praise_count));
			// Both buttons carry the row position as their tag, so the listener can read the row
			// from the button view it receives.
			holder.weibo_add_comments.setTag(position);
			holder.weibo_add_praise.setTag(position);
			// Only has_praised equal to 1 shows the liked icon; any other value shows the unliked
			// one, drawn to the left of the text.
			if(weiBo.has_praised == 1){
				holder.weibo_add_praise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.weibo_like_icon), null, null, null);
			}else{
				holder.weibo_add_praise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.weibo_unlike_icon), null, null, null);
			}
			// Both buttons pass the same post, so the listener tells comment from praise by the
			// button view.
			holder.weibo_add_comments.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(buttonClickListener != null) {
						buttonClickListener.onButtonClick(v,weiBo);
					}
				}
			});
			holder.weibo_add_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener != null) {
						buttonClickListener.onButtonClick(v,weiBo);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Click handler for one grid cell, bound to the post shown in that row when it was last bound.
	 */
	class HandleImageClick implements View.OnClickListener {
		WorkWeiBo weiBo;
		public HandleImageClick(WorkWeiBo _weiBo) {
			weiBo = _weiBo;
		}
		
		@Override
		public void onClick(View v) {
			// Copies every URL, not just the nine shown, so the viewer can page through all of
			// them.
			int lenght = weiBo.images.length;
			ArrayList<String> imageUrls = new ArrayList<String>();
			for (int i = 0; i < lenght; i++) {
				imageUrls.add(weiBo.images[i]);
			}
			// The tag set in getView is the tapped cell's index, 0 for the first cell through 8
			// for the ninth.
			int position = (Integer)v.getTag();
			Intent intent = new Intent();
			intent.putStringArrayListExtra("IMAGEURLS", imageUrls);
			intent.putExtra("POSITION", position);
			// mContext is cast to Activity here, so the adapter must be built with an Activity
			// context for picture taps to work.
			HRUtils.openActivityWithData(intent, (Activity)mContext, ImageRecordActivity.class);
		}
	}
	
	/**
	 * Grid cell listener. The cell is hidden while loading and on failure or cancel, and shown
	 * only once a bitmap arrives, so a grid cell is never left blank or broken. A cancel because
	 * the recycled cell went to another image leaves the cell to that image's load.
	 */
	class MyImageLoaderListener implements ImageLoadingListener{

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// getLoadingUriForView is null only when no newer load is bound to this cell.
			if (view != null && imageLoader.getLoadingUriForView((ImageView) view) == null) {
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (view != null) {
				// Reveals the cell that onLoadingStarted hid, then shows the decoded bitmap.
				view.setVisibility(View.VISIBLE);
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			if (view != null) {
				// A failed picture keeps its cell hidden, so the grid shows only the pictures that
				// loaded.
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Runs as each load begins and undoes the VISIBLE that getView set just before. The
			// cell then appears only through onLoadingComplete.
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Callback for the comment and praise buttons. btn is the tapped button, whose tag holds the
	 * row position, and weiBo is that row's post.
	 */
	public interface onButtonClickListener {
		void onButtonClick(View btn, WorkWeiBo weiBo);
	}
	
	/**
	 * Stored in each row's tag so the seventeen view lookups run once per inflated row instead of
	 * on every bind.
	 */
	public class ViewHolder {
		public ImageView weibo_avatar;
		public TextView weibo_username;
		public TextView weibo_type;
		public TextView weibo_content;
		public ImageView imageOne;
		public ImageView imageTwo;
		public ImageView imageThree;
		public ImageView imageFour;
		public ImageView imageFive;
		public ImageView imageSix;
		public ImageView imageSeven;
		public ImageView imageEight;
		public ImageView imageNine;
		public TextView weibo_tips;
		public TextView weibo_address;
		
		public DrawableCenterButton weibo_add_praise;
		public DrawableCenterButton weibo_add_comments;
	}

}
