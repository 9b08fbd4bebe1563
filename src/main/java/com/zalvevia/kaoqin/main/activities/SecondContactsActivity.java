/*
 * Shows the work contact list sorted by pinyin, with a letter side bar, text filtering and
 * tap-to-dial. onCreate posts a task that reads a cached list from the user's file path and then
 * messages the handler. A missing or empty cache makes the handler request contacts from the
 * server; otherwise initViews builds the screen. A successful server reply replaces contactsList
 * and also calls initViews. Inside initViews, updateData gives each contact a sort letter, the
 * list is sorted with PinyinComparator, and filterData later gives the adapter filtered, sorted
 * lists.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.adapter.ContactsAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.view.sortlistview.CharacterParser;
import com.zalvevia.kaoqin.main.view.sortlistview.ClearEditText;
import com.zalvevia.kaoqin.main.view.sortlistview.PinyinComparator;
import com.zalvevia.kaoqin.main.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondContactsActivity extends HRBaseActivity {
	private static final String TITLE = "通讯录";
	private static final int INIT_DATA_SUCCESS = 1;
	public static String TAG = SecondContactsActivity.class.getSimpleName();
	public static final int REQUEST_CODE_CONTACTS = 0;

	private List<WorkContacts> contactsList;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactsAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * The Handler is created with no Looper argument, so it uses the thread that builds the
	 * activity; the posted load and the INIT_DATA_SUCCESS message therefore run on that thread, in
	 * that order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_SUCCESS:
				if (contactsList == null || contactsList.size() == 0) {
					postParams(API.GET_CONTACTS_URL, null,
							REQUEST_CODE_CONTACTS, "正在加载...");
				} else {
					initViews();
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initHeader(TITLE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The cached object is cast to ArrayList; a null result leads to the server
				// request in the handler.
				contactsList = (ArrayList<WorkContacts>) FileUtil
						.loadObjectFromFile(Consts
								.USER_FILE_PATH(SecondContactsActivity.this)
								+ "contacts");
				mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);

			}
		});

	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 设置右侧触摸监听
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.contacts_lvconcacts);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WorkContacts vo = (WorkContacts) adapter.getItem(position);
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Uri uri = Uri.parse("tel:" + vo.mobile);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		// Sort letters must be set before sorting and before the adapter is built, because
		// sections are looked up by them.
		updateData(contactsList);
		Collections.sort(contactsList, pinyinComparator);
		adapter = new ContactsAdapter(this, contactsList);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@SuppressLint("DefaultLocale")
	private void updateData(List<WorkContacts> contacts) {
		// The first pinyin character, upper-cased, becomes the section letter; a pinyin starting
		// with "z" gets Z, and one starting with a digit gets #.
		for (WorkContacts vo : contacts) {
			String pinyin = characterParser.getSelling(vo.user_name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式,判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				vo.sortLetters = sortString.toUpperCase();
			} else {
				vo.sortLetters = "#";
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新listView
	 * 
	 */
	private void filterData(String filterStr) {
		List<WorkContacts> filterDateList = new ArrayList<WorkContacts>();
		// An empty filter shows the full list, so the sort below reorders contactsList itself.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contactsList;
		} else {
			filterDateList.clear();
			for (WorkContacts sortModel : contactsList) {
				String name = sortModel.user_name;
				// A contact matches if the name contains the text or its pinyin starts with it;
				// for example, "zh" matches any contact whose pinyin begins with "zh", and this
				// test is case-sensitive as written.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_CONTACTS:
			if (isSuccess) {
				try {
					// Only status_code "00" is parsed: the data array is mapped to WorkContacts,
					// and an empty result shows a notice without building the views.
					if (jsonObject.getString("status_code").equals("00")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						List<WorkContacts> list = ParseJsonUtil.getList(
								jsonArray, WorkContacts.class);
						if (list == null || list.size() == 0) {
							MessageUtil.showMsg(this, "未获取到联系人信息");
						} else {
							this.contactsList = list;
							initViews();
						}
					} else {
						MessageUtil.showMsg(this,
								jsonObject.getString("message"));
					}
				} catch (Exception e) {
					// Any parsing failure shows the same notice as an empty list.
					e.printStackTrace();
					MessageUtil.showMsg(this, "未获取到联系人信息");
				}
			} else {
				handleException(classSimpleName);
			}
		default:
			break;
		}
	}

}
