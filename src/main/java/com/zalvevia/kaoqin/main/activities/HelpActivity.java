/*
 * Shows a help index loaded from the bundled help.json asset. A background thread reads the file
 * and posts its text to a main-thread Handler, which builds a flat list of category and title rows
 * and binds it to the list view. The JSON must hold five named sections, and initDataSource
 * flattens each into a category row followed by its items, in a fixed order. Tapping a title row
 * opens HelpBrowserActivity with that row's title and URL, while category rows ignore taps.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.BaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity {
	private static final String CHARSET = "UTF-8";
	private static final int MSG_LOAD_SUCCEEDED = 0;
	/**
	 * Sent when the asset stream is null. The handler only dismisses the dialog for this message.
	 */
	private static final int MSG_LOAD_FAILED = MSG_LOAD_SUCCEEDED + 1;
	private ListView mListView;
	private ProgressDialog mDialog;
	private List<HelpBean> helpBeanList;
	private HelpAdapter mHelpAdapter;

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread. It
	 * dismisses the progress dialog for any message and parses only on success.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            switch (msg.what) {
                case MSG_LOAD_SUCCEEDED:
                    String json = (String) msg.obj;
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object != null) {
                                // A fresh list is built on each load. getJSONObject throws if any
                                // of the five sections is missing, and the catch then leaves
                                // nothing bound, so the list stays empty.
                                helpBeanList = new ArrayList<HelpActivity.HelpBean>();
                                initDataSource(object.getJSONObject("admin"));
                                initDataSource(object.getJSONObject("faq_web"));
                                initDataSource(object.getJSONObject("faq_app"));
                                initDataSource(object.getJSONObject("ios"));
                                initDataSource(object.getJSONObject("android"));
                                mHelpAdapter = new HelpAdapter(HelpActivity.this, helpBeanList);
                                mListView.setAdapter(mHelpAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		initHeader(getResources().getString(R.string.menu_help));

		mListView = (ListView) findViewById(R.id.help_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpBean helpBean = (HelpBean) parent.getItemAtPosition(position);
                // Category rows and missing items return early, so only title rows open the
                // browser.
                if (helpBean == null || helpBean.type == HelpBean.TYPE_CATEGORY) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("TITLE", helpBean.title);
                intent.putExtra("URL", helpBean.url);
                HRUtils.openActivityWithData(intent, HelpActivity.this, HelpBrowserActivity.class);
            }
        });
		
		fetchHelp();
	}

	private void fetchHelp() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加载...");
		mDialog.show();
		
		new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // If opening or reading the asset throws, the exception is only printed and no
                    // message is sent.
                    Message msg = mHandler.obtainMessage();
                    inputStream = getAssets().open("help.json");
                    if (inputStream != null) {
                        // The whole asset is read as UTF-8 text on the worker thread. Parsing
                        // waits for the main thread.
                        String json = IOUtils.toString(inputStream, CHARSET);
                        msg.what = MSG_LOAD_SUCCEEDED;
                        msg.obj = json;
                    } else {
                        msg.what = MSG_LOAD_FAILED;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // closeQuietly accepts a null stream and swallows errors on close.
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }).start();
	}

	/**
	 * Appends one category row, then one title row per item. For example, a section with 2 items
	 * adds 3 rows. A missing title, items or url throws JSONException and stops the whole load.
	 */
	private void initDataSource(JSONObject object) throws JSONException {
		String category = object.getString("title");
		HelpBean helpBeanCategory = new HelpBean();
		helpBeanCategory.type = HelpBean.TYPE_CATEGORY;
		helpBeanCategory.title = category;
		helpBeanList.add(helpBeanCategory);
		JSONArray items = object.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject HelpBeanObject = items.getJSONObject(i);
			HelpBean helpBeanTitle = new HelpBean();
			helpBeanTitle.type = HelpBean.TYPE_TITLE;
			helpBeanTitle.title = HelpBeanObject.getString("title");
			helpBeanTitle.url = HelpBeanObject.getString("url");
			helpBeanList.add(helpBeanTitle);
		}
	}

	/**
	 * type picks the row layout, and url is set only on title rows.
	 */
	public static class HelpBean{
		public static final int TYPE_CATEGORY = 0x000;
		public static final int TYPE_TITLE = TYPE_CATEGORY + 1;
		public int type;
		public String title;
		public String url;
	}

	public static class HelpAdapter extends BaseAdapter {
		private List<HelpBean> helpBeans;
		private LayoutInflater mInflater;
		
		public HelpAdapter(Context context, List<HelpBean> helpBeans) {
			this.helpBeans = helpBeans;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return helpBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return helpBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no separate ids, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpBean helpBean = helpBeans.get(position);
			View view = null;
			if (helpBean.type == HelpBean.TYPE_CATEGORY) {
				view = mInflater.inflate(R.layout.item_help_category, parent, false);
				TextView category = (TextView) view.findViewById(R.id.item_help_category);
				category.setText(helpBean.title);
			}else if(helpBean.type == HelpBean.TYPE_TITLE){
				view = mInflater.inflate(R.layout.item_help_title, parent, false);
				TextView title = (TextView) view.findViewById(R.id.item_help_title);
				title.setText(helpBean.title);
			}

			return view;
		}
	}
}
