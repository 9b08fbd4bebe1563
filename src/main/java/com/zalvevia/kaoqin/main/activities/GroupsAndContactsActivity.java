/*
 * Browses an organization tree. Each screen lists the child departments and users of one organ id
 * fetched from the server, and tapping a department opens another instance of this activity for
 * that child. The reply is flattened into groupsContactsItemList in this order: a title row, its
 * departments, then a title row and its users. Departments are also copied into groupsList for the
 * edit screen. The search box filters that flat list in memory. Admins get a header button that
 * opens EditGroupActivity, and when it returns REFRESH the level is fetched again.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.GroupContactAdapter;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.GroupsContactsItem;
import com.zalvevia.kaoqin.main.entity.WorkGroups;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsAndContactsActivity extends HRBaseActivity{

	/**
	 * Request code for postToServer, matched again in handleServerData.
	 */
	private static final int REQUEST_CODE_ORGAN_USER = 0;
	/**
	 * Activity-result code for EditGroupActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_REFRESH = 1000;
	private TextView titleTv;
	private ClearEditText filter_edit;
	private ListView groupContactLv;
	private List<GroupsContactsItem> groupsContactsItemList = new ArrayList<GroupsContactsItem>();
	private ArrayList<WorkGroups> groupsList = new ArrayList<WorkGroups>();
	/**
	 * The organId the server returns for the listed level. It is passed to the edit screen as
	 * PARENT_ID and stays null until the first reply.
	 */
	private String parent_id;
	private GroupContactAdapter groupContactAdapter;
	private static final String TITLE = "title";
	private static final String ORGAN_ID = "organ_id";
	/**
	 * -1000 means no organ id was passed in. The request then goes out with a null body.
	 */
	private int organ_id;
	private static final String GROUP_NAME = "部门";
	private static final String CONTACT_NAME = "联系人";
	/**
	 * Reusable buffer for filter results, cleared before each non-empty query.
	 */
	private List<GroupsContactsItem> searchList = new ArrayList<GroupsContactsItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		
		organ_id = getIntent().getIntExtra(ORGAN_ID, -1000);
		String title = getIntent().getStringExtra(TITLE);
		titleTv = (TextView) findViewById(R.id.header_title);
		if (TextUtils.isEmpty(title)) {
			title = "公司";
		}
		titleTv.setText(title);
		
		// isAdmin is a nullable Integer, and only the value 1 shows the edit button. INVISIBLE
		// keeps the button's space in the header.
		findViewById(R.id.header_right).setVisibility(HRApp.mSysUser.isAdmin != null && HRApp.mSysUser.isAdmin.intValue() == 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupsAndContactsActivity.this, EditGroupActivity.class);
				// Hands the edit screen this level's departments, the shown title and parent_id,
				// so it works on the same level.
				intent.putExtra("GROUP", groupsList);
				intent.putExtra("TITLE", titleTv.getText().toString().trim());
				intent.putExtra("PARENT_ID", parent_id);
				// The result comes back through onActivityResult with REQUEST_CODE_REFRESH.
				startActivityForResult(intent, REQUEST_CODE_REFRESH);
				
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// No adapter exists before the first reply, so typing does nothing until then.
				if (groupContactAdapter != null) {
					if (TextUtils.isEmpty(s)) {
						// An empty query restores the full list, title rows included.
						groupContactAdapter.refresh(groupsContactsItemList);
					}else{
						// Matching is a case-sensitive substring test on the name, and also on the
						// mobile number when one exists. Title rows stay only if the query appears
						// in their label, and their counts still show the full totals.
						searchList.clear();
						for (GroupsContactsItem item : groupsContactsItemList) {
							// Items without a mobile are tested on the name alone, so contains is
							// never called on a missing mobile.
							if (TextUtils.isEmpty(item.mobile)) {
								if (item.itemTypeName.contains(s)) {
									searchList.add(item);
								}
							}else{
								if (item.itemTypeName.contains(s) || item.mobile.contains(s)) {
									searchList.add(item);
								}
							}
						}
						
						groupContactAdapter.refresh(searchList);
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		groupContactLv = (ListView) findViewById(R.id.lv_group_contacts);
		groupContactLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Title rows are neither groups nor contacts, so tapping them does nothing.
				GroupsContactsItem item = (GroupsContactsItem) parent.getItemAtPosition(position);
				if (item.itemType == GroupContactAdapter.TYPE_GROUP) {//部门
					Intent intent = new Intent();
					intent.putExtra(ORGAN_ID, item.id);
					intent.putExtra(TITLE,
							item.itemTypeName);
					// Opens a new instance of this activity for the child department, so the back
					// stack follows the path down the tree.
					HRUtils.openActivityWithData(
							intent,
							GroupsAndContactsActivity.this,
							GroupsAndContactsActivity.class);
				}else if (item.itemType == GroupContactAdapter.TYPE_CONTACT) {
					Intent intent = new Intent();
					intent.putExtra("USER_ID", item.id);
					HRUtils.openActivityWithData(intent, GroupsAndContactsActivity.this, ProfileActivity.class);
				} 
			}
		});
		
		getOrganAndUsers(organ_id);
	}
	
	private void getOrganAndUsers(int organ_id){
		JSONObject object = null;
		if (organ_id != -1000) {
			object = new JSONObject();
			try {
				object.put(ORGAN_ID, organ_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Both lists are cleared before posting so a refresh does not append duplicates.
		// handleServerData refills them when the reply arrives.
		groupsContactsItemList.clear();
		groupsList.clear();
		
		postToServer(API.CHILD_ORGAN_AND_USERS, object, REQUEST_CODE_ORGAN_USER, null);
	}
		
	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		
		if (isSuccess) {
			try {
				String status_code = jsonObject.getString("status_code");
				// "00" means success. Any other code shows the server's message instead.
				if (status_code.equals("00")) {
					switch (requestCode) {
					case REQUEST_CODE_ORGAN_USER:
						
						JSONObject data = jsonObject.getJSONObject("data");
						// getString throws if organId is missing, and the catch below then skips
						// the rest of the reply.
						parent_id = data.getString("organId");
						
						//部门数据
						JSONArray organList = data.getJSONArray("organList");
						if (organList != null && organList.length() != 0) {
							int organLength = organList.length();
							// The title row carries the section count. For example, 3 departments
							// give a "部门" row with count 3, followed by three group rows.
							GroupsContactsItem title = new GroupsContactsItem();
							title.itemType = GroupContactAdapter.TYPE_TITLE;
							title.itemTypeName = GROUP_NAME;
							title.itemTypeCount = organLength;
							groupsContactsItemList.add(title);
							
							for (int m = 0; m < organLength; m++) {
								JSONObject organJson = organList.getJSONObject(m);
								GroupsContactsItem organ = new GroupsContactsItem();
								organ.itemType = GroupContactAdapter.TYPE_GROUP;
								WorkGroups group = new WorkGroups();
								// Fields missing from a department keep their defaults. id and
								// parent_id are written to both the row and its WorkGroups copy.
								if (organJson.has("id")) {
									organ.id = organJson.getInt("id");
									group.id = organJson.getInt("id");
								}
								if (organJson.has("organ_name")) {
									organ.itemTypeName = organJson.getString("organ_name");
									group.organ_name = organJson.getString("organ_name");
								}
								if (organJson.has("parent_id")) {
									organ.parent_id = organJson.getInt("parent_id");
									group.parent_id = organJson.getInt("parent_id");
								}
								
								groupsContactsItemList.add(organ);
								groupsList.add(group);
							}
						}
						
						//联系人数据
						JSONArray userList = data.getJSONArray("userList");
						if (userList != null && userList.length() != 0) {
							int userLength = userList.length();
							GroupsContactsItem title = new GroupsContactsItem();
							title.itemType = GroupContactAdapter.TYPE_TITLE;
							title.itemTypeName = CONTACT_NAME;
							title.itemTypeCount = userLength;
							groupsContactsItemList.add(title);
							
							// Users have no separate list. They live only in the flat list, with
							// the fields the adapter shows.
							for (int n = 0; n < userLength; n++) {
								JSONObject userJson = userList.getJSONObject(n);
								GroupsContactsItem user = new GroupsContactsItem();
								user.itemType = GroupContactAdapter.TYPE_CONTACT;
								if (userJson.has("id")) {
									user.id = userJson.getInt("id");
								}
								if (userJson.has("user_name")) {
									user.itemTypeName = userJson.getString("user_name");
								}
								if (userJson.has("email")) {
									user.email = userJson.getString("email");
								}
								if (userJson.has("mobile")) {
									user.mobile = userJson.getString("mobile");
								}
								if (userJson.has("head_image")) {
									user.head_image = userJson.getString("head_image");
								}
								
								groupsContactsItemList.add(user);
							}
						}
						
						// The first reply creates the adapter over groupsContactsItemList itself.
						// Later replies pass the refilled list to refresh.
						if (groupContactAdapter == null) {
							groupContactAdapter = new GroupContactAdapter(GroupsAndContactsActivity.this, groupsContactsItemList);
							groupContactLv.setAdapter(groupContactAdapter);
						}else{
							groupContactAdapter.refresh(groupsContactsItemList);
						}
						
						break;
					default:
						break;

					}
				} else {
					String message = jsonObject.getString("message");
					MessageUtil.showMsg(this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// isSuccess false means the request itself failed, and the base class handles it by
			// class name.
			handleException(classSimpleName);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 //判断结果码
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_REFRESH) {
				// data is read only after RESULT_OK. A REFRESH of true refetches the level this
				// screen shows.
				boolean refresh = data.getBooleanExtra("REFRESH", false);
				if (refresh) {//刷新数据
					getOrganAndUsers(organ_id);
				}
			}
		}
	}
}
