/*
 * Contacts directory. onCreate posts a task that reads a cached contact list from the user file
 * directory, then a Handler message decides whether to show it directly or fetch it from
 * API.GET_CONTACTS_URL, whose reply arrives in handleServerData. initViews is where a list gets
 * displayed: it assigns each contact a section letter, sorts with PinyinComparator, binds
 * ContactsAdapter and wires the side letter bar and the search box. Typing runs filterData, which
 * keeps contacts whose name or mobile contains the text and pushes the sorted subset to the same
 * adapter. The right header button, shown only to admins, opens the add-contact screen.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.sortlistview.CharacterParser;
import com.zalvevia.kaoqin.main.view.sortlistview.ClearEditText;
import com.zalvevia.kaoqin.main.view.sortlistview.PinyinComparator;
import com.zalvevia.kaoqin.main.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录
 */
public class ContactsActivity extends HRBaseActivity {
	// Activity request
	public static final int REQUEST_CODE_CONTACTS = 0;

	private static final String TITLE = "通讯录";
	/**
	 * Message code sent once the cache read has finished.
	 */
	private static final int INIT_DATA_SUCCESS = 1;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactsAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * Comes either from the cache file or from the server reply; initViews sorts it in place.
	 */
	private List<WorkContacts> contactsList;// 联系人信息
	private PinyinComparator pinyinComparator;
	public static String TAG = ContactsActivity.class.getSimpleName();

	/**
	 * Created only when the cache is empty, and dismissed and cleared when a server reply arrives.
	 */
	private ProgressDialog loadingDialog;// 加载框

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_DATA_SUCCESS) {
				// An empty or missing cache triggers a network load; a non-empty cache is shown
				// without contacting the server.
				if (contactsList == null || contactsList.size() == 0) {// 缓存没有数据
					// dialog is the side bar's letter TextView, assigned only in initViews, so on
					// the first load it is still null and the progress dialog is shown.
					if (dialog == null) {
						loadingDialog = new ProgressDialog(
								ContactsActivity.this);
						loadingDialog.setMessage("加载中...");
						loadingDialog.show();
					}
					postParams(API.GET_CONTACTS_URL, null, REQUEST_CODE_CONTACTS, "正在加载...");
				} else {
					initViews();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		//如果是管理员则显示添加联系人按钮
		findViewById(R.id.header_btn_right).setVisibility(HRApp.mSysUser.isAdmin!=null&&HRApp.mSysUser.isAdmin==1?View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.tv_contacts_go_group).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HRUtils.openActivity(ContactsActivity.this,
								GroupsAndContactsActivity.class);
					}
				});
		findViewById(R.id.header_btn_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();

					}
				});
		findViewById(R.id.header_btn_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HRUtils.openActivity(ContactsActivity.this, AddContactsActivity.class);
					}
				});
		// The cache read runs on the main thread through the handler after onCreate returns, and
		// reports back with INIT_DATA_SUCCESS.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				contactsList = (ArrayList<WorkContacts>) FileUtil
						.loadObjectFromFile(Consts.USER_FILE_PATH(ContactsActivity.this) + "contacts");// 从缓存读取

				mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
			}
		});

	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter's current list, so after filtering the position
				// refers to the filtered rows.
				WorkContacts contacts = (WorkContacts) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("USER_ID", contacts.user_id);
				HRUtils.openActivityWithData(intent, ContactsActivity.this,
						ProfileActivity.class);
			}
		});

		// 根据a-z进行排序源数据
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
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

	/**
	 * 绑定分组
	 */
	@SuppressLint("DefaultLocale")
	private void updateData(List<WorkContacts> contacts) {
		for (WorkContacts contact : contacts) {
			// 取得拼音字母组
			String sortString = characterParser.getSelling(contact.user_name)
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				// 此处的字母必须大写,否则排序的时候小写字母的会接在大写位后面
				contact.sortLetters = sortString.toUpperCase();
			} else {
				contact.sortLetters = "#";
			}

		}
	}

	/**
	 * 过滤数据
	 */
	private void filterData(String filterStr) {
		List<WorkContacts> filterDateList = new ArrayList<WorkContacts>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses contactsList itself rather than a copy, so the sort below
			// reorders the main list too.
			filterDateList = contactsList;
		} else {
			filterDateList.clear();
			for (WorkContacts sortModel : contactsList) {
				// Contacts without a mobile number match on name only; others match when the text
				// is a substring of either, e.g. "138" matches mobile 13812345678.
				if (TextUtils.isEmpty(sortModel.mobile)) {
					if (sortModel.user_name.contains(filterStr)) {
						filterDateList.add(sortModel);
					}
				} else {
					if (sortModel.user_name.contains(filterStr)
							|| sortModel.mobile.contains(filterStr)) {
						filterDateList.add(sortModel);
					}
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
		// The loading dialog is closed on every reply, success or failure.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		switch (requestCode) {
		case REQUEST_CODE_CONTACTS:
			if (isSuccess) {
				try {
					// Only status_code "00" counts as success; any other code shows the server's
					// message.
					if (jsonObject.getString("status_code").equals("00")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						List<WorkContacts> list = ParseJsonUtil.getList(
								jsonArray, WorkContacts.class);
						// An empty list keeps the current screen and only shows a toast.
						if (list != null && list.size() != 0) {
							contactsList = list;
							initViews();
						} else {
							MessageUtil.showMsg(this, "未获取到联系人信息");
						}

					} else {
						MessageUtil.showMsg(this,
								jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error ends here with the same toast as an empty list.
					MessageUtil.showMsg(this, "未获取到联系人信息");
				}
			} else {
				handleException(classSimpleName);
			}

			break;

		default:
			break;
		}

	}

}
