/*
 * Shows one work-log post, the names of those who praised it, and its comments in a single
 * ListView. The post row and a praise-names TextView are header views, and CommentAdapter supplies
 * the rows below them. Every server call goes through post(), which sends the id of
 * mWeiBoList.get(0); the replies reach handleServerData by request code. A successful praise or
 * comment change triggers a fresh detail fetch, which replaces the post and the comment list. The
 * post row is redrawn by calling the feed adapter's getView again with the kept header view.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.WeiBoAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkWeiBo;
import com.zalvevia.kaoqin.main.entity.WorkWeiBoComment;
import com.zalvevia.kaoqin.main.entity.WorkWeiBoPraise;
import com.zalvevia.kaoqin.main.widget.AddCommentDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志详情: the post (extra "WEIBO"), drawn by the feed's own adapter as the list's first row,
 * who praised it, and its comments. The post's comment button opens WeiBoAddCommentActivity;
 * tapping a comment replies to it in an AddCommentDialog. Back returns has_praised,
 * comment_count and praise_count to the feed.
 */
public class WeiBoDetailActivity extends HRBaseActivity implements AdapterView.OnItemClickListener {
	private static final String TITLE = "日志详情";

	/**
	 * Request codes for postToServer; they come back to handleServerData.
	 */
	private static final int REQUEST_CODE_DETAIL = 0;
	private static final int REQUEST_CODE_ADD_COMMENT = 1;
	private static final int REQUEST_CODE_PRAISE = 2;
	/**
	 * Used only with startActivityForResult for the add-comment screen, a separate space from the
	 * server request codes above.
	 */
	private static final int ADD_COMMENT = 100;

	/**
	 * Holds exactly one post at index 0, because WeiBoAdapter draws from a list; detail replies
	 * replace that element instead of adding one.
	 */
	private List<WorkWeiBo> mWeiBoList = new ArrayList<WorkWeiBo>();
	private WeiBoAdapter mWeiBoAdapter;
	private View mWeiBoView;
	private TextView mPraises;
	private ListView mListView;
	private List<WorkWeiBoComment> mComments = new ArrayList<WorkWeiBoComment>();
	/**
	 * Reads mComments each time it is called, so assigning a new list and then calling
	 * notifyDataSetChanged is enough to show it.
	 */
	private CommentAdapter mCommentAdapter = new CommentAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		initHeader(TITLE);
		mWeiBoList.add((WorkWeiBo) getIntent().getSerializableExtra("WEIBO"));
		mListView = (ListView) findViewById(R.id.lv_weibo_detail_comments);
		mWeiBoAdapter = new WeiBoAdapter(this, mWeiBoList);
		mWeiBoAdapter.setOnButtonClickListener(new WeiBoAdapter.onButtonClickListener() {
			@Override
			public void onButtonClick(View v, WorkWeiBo weiBo) {
				if (v.getId() == R.id.weibo_add_comments) {
					Intent intent = new Intent(WeiBoDetailActivity.this, WeiBoAddCommentActivity.class);
					intent.putExtra("dynamic_id", weiBo.id);
					startActivityForResult(intent, ADD_COMMENT);
				} else {
					// as in the feed: the post shows the change at once
					weiBo.praise_count += weiBo.has_praised == 1 ? -1 : 1;
					weiBo.has_praised = 1 - weiBo.has_praised;
					// The returned view is discarded, so this relies on the adapter drawing into
					// mWeiBoView, the header row already in the list.
					mWeiBoAdapter.getView(0, mWeiBoView, mListView);
					// The request is chosen after the flip: now praised sends an add, otherwise a
					// delete. On success handleServerData fetches the detail again.
					post(weiBo.has_praised == 1 ? API.ADD_WEIBO_PRAISE : API.DELETE_WEIBO_PRAISE, null, 0, REQUEST_CODE_PRAISE);
				}
			}
		});
		// The post row is built once and kept, so later getView calls can redraw into the same
		// view.
		mWeiBoView = mWeiBoAdapter.getView(0, null, mListView);
		// Header rows are added as not selectable, so taps on the post or the praise line never
		// reach onItemClick.
		mListView.addHeaderView(mWeiBoView, null, false);
		mPraises = (TextView) LayoutInflater.from(this).inflate(R.layout.item_weibo_praises, mListView, false);
		mListView.addHeaderView(mPraises, null, false);
		// Both headers are added before setAdapter.
		mListView.setAdapter(mCommentAdapter);
		mListView.setOnItemClickListener(this);
		post(API.GET_WEIBO_DETAIL, null, 0, REQUEST_CODE_DETAIL);
	}

	/** Sends dynamic_id, and content and reply_user_id when content is given. */
	private void post(String url, String content, int replyUserId, int requestCode) {
		try {
			JSONObject object = new JSONObject();
			object.put("dynamic_id", mWeiBoList.get(0).id);
			if (content != null) {
				object.put("content", content);
				object.put("reply_user_id", replyUserId);
			}
			postToServer(url, object, requestCode, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if (!isSuccess) {
			handleException(classSimpleName);
			return;
		}
		try {
			// Any status_code other than "00" shows the server's message, whichever request it
			// was, and changes nothing.
			if (!jsonObject.getString("status_code").equals("00")) {
				MessageUtil.showMsg(this, jsonObject.getString("message"));
			} else if (requestCode == REQUEST_CODE_DETAIL) {
				JSONObject data = jsonObject.getJSONObject("data");
				// The server's copy replaces the post, so the values returned on back follow the
				// server after each fetch.
				mWeiBoList.set(0, (WorkWeiBo) ParseJsonUtil.getObject(data, WorkWeiBo.class));
				mWeiBoAdapter.getView(0, mWeiBoView, mListView);
				List<WorkWeiBoPraise> praises = ParseJsonUtil.getList(data.getJSONArray("praises"), WorkWeiBoPraise.class);
				// Names are joined with "、": praises by A, B and C give "A、B、C 觉得很赞"; no praises
				// give empty text.
				String names = "";
				for (WorkWeiBoPraise praise : praises) {
					names = names.isEmpty() ? praise.user_name : names + "、" + praise.user_name;
				}
				mPraises.setText(names.isEmpty() ? "" : names + " 觉得很赞");
				mComments = ParseJsonUtil.getList(data.getJSONArray("comments"), WorkWeiBoComment.class);
				mCommentAdapter.notifyDataSetChanged();
			} else {
				if (requestCode == REQUEST_CODE_ADD_COMMENT) {
					MessageUtil.showMsg(this, jsonObject.getString("message"));
				}
				// A successful praise or comment change fetches the whole detail again. Only a new
				// comment also shows the server's message.
				post(API.GET_WEIBO_DETAIL, null, 0, REQUEST_CODE_DETAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 回复评论 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition is used instead of mComments.get(position) because position counts the
		// two header rows; the headers are not selectable, so the item here is a comment.
		final WorkWeiBoComment comment = (WorkWeiBoComment) parent.getItemAtPosition(position);
		AddCommentDialog dialog = new AddCommentDialog(this);
		dialog.setHint(comment.user_name);
		dialog.setOnSendClickListener(new AddCommentDialog.OnSendClickListener() {
			@Override
			public void onSendClick(String content) {
				// The reply goes to the tapped comment's author, whose name is the dialog's hint.
				post(API.ADD_WEIBO_COMMENT, content, comment.user_id, REQUEST_CODE_ADD_COMMENT);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only when the add-comment screen reports REFRESH; a cancel or a missing result
		// leaves the list as it is.
		if (requestCode == ADD_COMMENT && data != null && data.getBooleanExtra("REFRESH", false)) {
			post(API.GET_WEIBO_DETAIL, null, 0, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	public void onBackPressed() {
		// The latest state: the server's copy after a fetch, or the locally toggled praise values
		// if no fetch has finished since.
		WorkWeiBo weiBo = mWeiBoList.get(0);
		Intent intent = new Intent();
		intent.putExtra("has_praised", weiBo.has_praised);
		intent.putExtra("comment_count", weiBo.comment_count);
		intent.putExtra("praise_count", weiBo.praise_count);
		setResult(Activity.RESULT_OK, intent);
		// The result is set before super, which closes the screen.
		super.onBackPressed();
	}

	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WeiBoDetailActivity.this).inflate(R.layout.item_weibo_comment, parent, false);
			}
			WorkWeiBoComment comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.tv_comment_user_name)).setText(comment.user_name);
			((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.reply_user_name == null
					|| comment.reply_user_name.isEmpty() ? comment.content : "回复" + comment.reply_user_name + ":" + comment.content);
			((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(comment.comment_time);
			return convertView;
		}
	}
}
