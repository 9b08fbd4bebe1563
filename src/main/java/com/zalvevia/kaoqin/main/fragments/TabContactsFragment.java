/*
 * Shows the work contacts as a list sorted by the first pinyin letter of each name, with a side
 * letter bar for jumping and a search box that filters by name or mobile. After the view is
 * created, a posted task loads a cached list from the user's file folder and signals the handler.
 * An empty or missing cache triggers a server request, whose reply reaches handleServerData, which
 * stores the list and builds the views. initViews needs contactsList to hold data, since it tags,
 * sorts and binds that list.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.activities.AddContactsActivity;
import com.zalvevia.kaoqin.main.activities.GroupsAndContactsActivity;
import com.zalvevia.kaoqin.main.activities.ProfileActivity;
import com.zalvevia.kaoqin.main.adapter.ContactsAdapter;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.BaseFragment;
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

public class TabContactsFragment extends BaseFragment {
	public static String TAG = TabContactsFragment.class.getSimpleName();
	private View rootView;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactsAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Sent after the cache load whether or not it found data; handleMessage decides what happens
	 * next.
	 */
	private static final int INIT_DATA_SUCCESS = 1;
	private CharacterParser characterParser;
	/**
	 * Full list the adapter starts with; filterData searches it every time and shows it again when
	 * the text is empty.
	 */
	private List<WorkContacts> contactsList;
	private PinyinComparator pinyinComparator;
	/**
	 * Passed to postToServer and matched again in handleServerData.
	 */
	public static final int REQUEST_CODE_CONTACTS = 0;
	/**
	 * Created only in handleMessage; handleServerData dismisses it and resets it to null.
	 */
	private ProgressDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
		// The add button shows only when isAdmin equals 1, and null or any other value hides it.
		// INVISIBLE keeps its space in the header, while the group link below uses GONE and frees
		// its space.
		rootView.findViewById(R.id.header_btn_right).setVisibility(HRApp.mSysUser.isAdmin != null && HRApp.mSysUser.isAdmin == 1 ? View.VISIBLE : View.INVISIBLE);
		rootView.findViewById(R.id.tv_contacts_go_group).setVisibility(HRApp.mSysUser.isAdmin != null && HRApp.mSysUser.isAdmin == 1 ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.tv_contacts_go_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HRUtils.openActivity(getActivity(), GroupsAndContactsActivity.class);
			}
		});
		rootView.findViewById(R.id.header_btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HRUtils.openActivity(getActivity(), AddContactsActivity.class);
			}
		});
		// Posting lets onCreateView return the inflated view first; the load then runs later on
		// the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty result is handled in handleMessage by asking the server instead.
				contactsList = (ArrayList<WorkContacts>) FileUtil.loadObjectFromFile(Consts.USER_FILE_PATH(getActivity()) + "contacts");
				mHandler.sendEmptyMessage(INIT_DATA_SUCCESS);
			}
		});
		return rootView;
	}

	/**
	 * Wires the letter bar, list and search box, then tags, sorts and binds contactsList, which
	 * must already be non-null.
	 */
	private void initViews() {
		/**
		 * 汉字转换成拼音的类
		 */
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Jumps to the first row for the touched letter; -1 means no contact has that
					// letter, so the list stays put.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		sortListView = (ListView) rootView.findViewById(R.id.contacts_lvconcacts);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WorkContacts mContent = (WorkContacts) adapter.getItem(position);
				Intent intent = new Intent();
				// The profile screen receives the tapped contact's user_id under the USER_ID key.
				intent.putExtra("USER_ID", mContent.user_id);
				HRUtils.openActivityWithData(intent, getActivity(), ProfileActivity.class);
			}
		});
		// 设置每个联系人的排序字母
		updateData(contactsList);

		// Sorts contactsList itself in place, and the adapter is then built on that same list
		// object.
		Collections.sort(contactsList, pinyinComparator);
		adapter = new ContactsAdapter(getActivity(), contactsList);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据姓名拼音首字母设置排序字母
	 */
	@SuppressLint("DefaultLocale")
	private void updateData(List<WorkContacts> contactsList) {
		// The first pinyin character becomes the section letter. Pinyin starting with 'z' gives
		// 'Z', while one starting with '1' fails the [A-Z] test and gets '#'. substring(0, 1)
		// needs pinyin of at least one character.
		for (WorkContacts contactsModel : contactsList) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(contactsModel.user_name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contactsModel.sortLetters = sortString.toUpperCase();
			} else {
				contactsModel.sortLetters = "#";
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Empty text reuses the full list object itself. Otherwise a contact matches when its
		// name, or its mobile if it has one, contains the text, so typing 138 matches every mobile
		// containing those digits.
		List<WorkContacts> filterDateList = new ArrayList<>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contactsList;
		} else {
			filterDateList.clear();
			for (WorkContacts sortModel : contactsList) {
				// Contacts without a mobile are matched on name alone, so contains is never called
				// on a null mobile.
				if (TextUtils.isEmpty(sortModel.mobile)) {
					if (sortModel.user_name.contains(filterStr)) {
						filterDateList.add(sortModel);
					}
				} else {
					if (sortModel.user_name.contains(filterStr) || sortModel.mobile.contains(filterStr)) {
						filterDateList.add(sortModel);
					}
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Built as a field with no looper argument, so it runs on the thread that creates the
	 * fragment. In this class it receives only INIT_DATA_SUCCESS.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_DATA_SUCCESS) {
				// With no cached contacts the server is asked, and the reply arrives in
				// handleServerData; otherwise the list is built straight from the cache.
				if (contactsList == null || contactsList.size() == 0) {
					// dialog is the letter-bar popup view, which stays null until initViews
					// assigns it, so here the progress dialog shows before the first build.
					if (dialog == null) {
						loadingDialog = new ProgressDialog(getActivity());
						loadingDialog.setMessage("加载中...");
						loadingDialog.show();
					}
					postToServer(API.GET_CONTACTS_URL, null, REQUEST_CODE_CONTACTS, "正在加载...");
				} else {
					initViews();
				}
			}
		}
	};

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		// Any pending progress dialog is closed first, whatever the outcome.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		switch (requestCode) {
			case REQUEST_CODE_CONTACTS:
				if (isSuccess) {
					try {
						// Only a status_code of "00" counts as success; any other code shows the
						// server's message field.
						if (jsonObject.getString("status_code").equals("00")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							List<WorkContacts> list = ParseJsonUtil.getList(jsonArray, WorkContacts.class);
							// A null or empty data array leaves the views unbuilt and only shows a
							// notice.
							if (list != null && list.size() != 0) {
								contactsList = list;
								initViews();
							} else {
								MessageUtil.showMsg(getActivity(), "未获取到联系人信息");
							}
						} else {
							MessageUtil.showMsg(getActivity(), jsonObject.getString("message"));
						}
					} catch (Exception e) {
						// JSON errors such as a missing key are only printed, and the screen stays
						// as it was.
						e.printStackTrace();
					}
				} else {
					// Transport failures pass the exception's class name to handleException.
					handleException(classSimpleName);
				}
				break;
			default:
				break;
		}
	}
}
