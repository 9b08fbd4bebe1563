/*
 * Edits the departments under one parent department and saves every change in a single request.
 * Departments passed in through the GROUP extra become type-default rows, each with a snapshot of
 * its name, while rows added with the add button are type-create. Removing a type-create row
 * happens at once, but removing an existing one first asks the server whether deletion is allowed
 * and, on success, moves the row into deletedGroups. saveInfo sorts the rows into create and
 * update lists, then posts all three lists together. Back with pending changes offers to save or
 * discard them.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.EditGroupAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkGroups;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupActivity extends HRBaseActivity implements View.OnClickListener {
	/**
	 * Request codes that route replies in handleServerData.
	 */
	private static final int REQUEST_CODE_DELETE = 1000;
    private static final int REQUEST_CODE_SAVE = 2000;

	/**
	 * Row types: DEFAULT marks a department loaded from the caller, CREATE marks one added on this
	 * screen.
	 */
	private static final int GROUP_TYPE_DEFAULT = 0;
	private static final int GROUP_TYPE_CREATE = 1;
	private TextView titleTv;
	private TextView groupCount;
	private ListView groupsLv;
	private EditGroupAdapter groupAdapter;
	/**
	 * Index of the row whose delete check is pending; the server reply removes that index.
	 */
	private int delPosition;
	// True while a delete check is waiting for its reply; rows stay put until it arrives.
	private boolean deleteChecking;
	private String parent_id;
	/**
	 * The list the adapter shows. createGroups and updateGroups are rebuilt from it by each
	 * saveInfo call, while deletedGroups only grows until a save succeeds.
	 */
	private ArrayList<WorkGroups> originGroups = new ArrayList<>();
	private ArrayList<WorkGroups> createGroups = new ArrayList<>();
	private ArrayList<WorkGroups> deletedGroups = new ArrayList<>();
	private ArrayList<WorkGroups> updateGroups = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		initViews();
		handleEvents();
		initData();
	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.header_title);// 标题
		groupCount = (TextView) findViewById(R.id.tv_edit_group_count);
		groupsLv = (ListView) findViewById(R.id.lv_edit_group_list);
		groupsLv.setItemsCanFocus(true);
	}

	private void handleEvents() {
		findViewById(R.id.header_left).setOnClickListener(this);
		findViewById(R.id.header_right).setOnClickListener(this);
		findViewById(R.id.ll_edit_group_add_group).setOnClickListener(this);
	}

	private void initData() {
		originGroups.clear();
		createGroups.clear();
		deletedGroups.clear();
		updateGroups.clear();
		parent_id = getIntent().getStringExtra("PARENT_ID");
		String title = getIntent().getStringExtra("TITLE");
		titleTv.setText(title);
		groupAdapter = new EditGroupAdapter(this, originGroups);
		groupAdapter.setOnDeleteClickListener(new EditGroupAdapter.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(int position) {
				// No row is deleted while a check is pending, so its reply removes the row checked.
				if (deleteChecking) {
					return;
				}
				delPosition = position;
				// Only existing departments need server approval; new rows were never saved, so
				// they are simply dropped.
				if (originGroups.get(delPosition).type == GROUP_TYPE_DEFAULT) {
					deleteChecking = true;
					checkDelete(originGroups.get(delPosition).id);
				} else {
					originGroups.remove(delPosition);
					refreshCount();
				}
			}
		});
		groupAdapter.setOnEditListener(new EditGroupAdapter.OnEditListener() {
			@Override
			public void onEdit(int position, CharSequence content) {
				// Stores an empty string rather than null, so saveInfo and hasEdit compare strings
				// directly.
				if (TextUtils.isEmpty(content)) {
					originGroups.get(position).organ_name = "";
				} else {
					originGroups.get(position).organ_name = content.toString();
				}
			}
		});
		groupsLv.setAdapter(groupAdapter);

        @SuppressWarnings("unchecked")
        ArrayList<WorkGroups> passedGroups = (ArrayList<WorkGroups>) getIntent().getSerializableExtra("GROUP");
		if (passedGroups != null) {
			for (WorkGroups groups : passedGroups) {
				groups.type = GROUP_TYPE_DEFAULT;
				// The snapshot lets saveInfo and hasEdit tell renamed departments apart from
				// unchanged ones.
				groups.origin_organ_name = groups.organ_name;
				originGroups.add(groups);
			}
		}
		refreshCount();
	}

	private void refreshCount() {
		groupAdapter.refresh(originGroups);
		// Pushes the list to the adapter and shows the row count, for example "部门(3)" for three
		// rows.
		groupCount.setText("部门(" + originGroups.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right:
			saveInfo();
			break;
		case R.id.header_left:
			onBackPressed();
			break;
		case R.id.ll_edit_group_add_group:
			WorkGroups group = new WorkGroups();
			group.type = GROUP_TYPE_CREATE;
			originGroups.add(group);
			refreshCount();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查部门是否允许删除
     */
	private void checkDelete(int organ_id) {
		JSONObject object = new JSONObject();
		try {
			object.put("organ_id", organ_id);
			postToServer(API.CHECK_ORGAN_DELETE, object, REQUEST_CODE_DELETE, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存修改的数据
     */
	private void saveInfo() {
		createGroups.clear();
		updateGroups.clear();

		// All names are checked before anything is sorted, so a single blank or whitespace-only
		// name stops the whole save.
		for (WorkGroups groups : originGroups) {
			if (TextUtils.isEmpty(groups.organ_name) || TextUtils.isEmpty(groups.organ_name.trim())) {
				MessageUtil.showMsg(this, "部门名称不能为空");
				return;
			}
		}

		for (WorkGroups groups : originGroups) {
			if (groups.type == GROUP_TYPE_CREATE) {
				// PARENT_ID must hold a decimal integer, since Integer.parseInt throws on anything
				// else, including null.
				groups.parent_id = Integer.parseInt(parent_id);
				createGroups.add(groups);
			} else {
				// A default row goes into the update list only when its name differs from the
				// snapshot taken in initData.
				if (!groups.origin_organ_name.equals(groups.organ_name)) {
					updateGroups.add(groups);
				}
			}
		}

		// With nothing to send, the screen closes without a request and without setting a result.
		if (createGroups.size() == 0 && updateGroups.size() == 0 && deletedGroups.size() == 0) {
			closeActivity();
		} else {
			JSONObject object = new JSONObject();
			try {
				if (createGroups.size() != 0) {
					JSONArray create = new JSONArray();
					for (WorkGroups group : createGroups) {
						JSONObject json_create = new JSONObject();
						json_create.put("organ_name", group.organ_name);
						json_create.put("parent_id", group.parent_id);
						create.put(json_create);
					}
					object.put("create", create);
				}

				if (updateGroups.size() != 0) {
					JSONArray update = new JSONArray();
					for (WorkGroups group : updateGroups) {
						JSONObject json_update = new JSONObject();
						json_update.put("organ_name", group.organ_name);
						json_update.put("parent_id", group.parent_id);
						json_update.put("id", group.id);
						update.put(json_update);
					}
					object.put("update", update);
				}

				if (deletedGroups.size() != 0) {
					JSONArray delete = new JSONArray();
					for (WorkGroups group : deletedGroups) {
						JSONObject json_delete = new JSONObject();
						json_delete.put("organ_name", group.organ_name);
						json_delete.put("parent_id", group.parent_id);
						json_delete.put("id", group.id);
						delete.put(json_delete);
					}
					object.put("delete", delete);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postToServer(API.SAVE_ORGAN_INFO, object, REQUEST_CODE_SAVE, null);
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if (requestCode == REQUEST_CODE_DELETE) {
			// Cleared for any delete reply, success or failure, so the user can tap delete again.
			deleteChecking = false;
		}
		if (isSuccess) {
			try {
				String statusCode = jsonObject.getString("status_code");
				// The server reports success as status "00"; any other code shows its message and
				// leaves the lists unchanged.
				if (statusCode.equals("00")) {
					switch (requestCode) {
					case REQUEST_CODE_DELETE:
						// Uses delPosition from the delete click checked; no row was deleted since.
						WorkGroups group = originGroups.get(delPosition);
						deletedGroups.add(group);
						originGroups.remove(delPosition);
						refreshCount();
						break;
					case REQUEST_CODE_SAVE:
						Intent intent = new Intent();
						// Setting REFRESH tells the caller to reload its departments.
						intent.putExtra("REFRESH", true);
						setResult(RESULT_OK, intent);
						closeActivity();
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
			handleException(classSimpleName);
		}
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	private boolean hasEdit() {
		boolean isEdit = true;
		for (WorkGroups group : originGroups) {

			// Returns true at the first row that is new, has an empty name or empty snapshot, or
			// has a changed name. New rows have no snapshot, so any added row counts as an edit.
			if (TextUtils.isEmpty(group.origin_organ_name) || TextUtils.isEmpty(group.organ_name)) {
				return isEdit;
			}
			if (!group.origin_organ_name.equals(group.organ_name)) {
				return isEdit;
			}
			if (group.type == GROUP_TYPE_CREATE) {
				return isEdit;
			}
		}
		isEdit = false;
		return isEdit;
	}

	@Override
	public void onBackPressed() {
		// A pending delete counts as unsaved too, even when every remaining row is unchanged.
		if (hasEdit() || deletedGroups.size() != 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您的操作还没有保存,请选择您的操作。")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveInfo();
						}
					}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeActivity();
						}
					}).create().show();
		} else {
			closeActivity();
		}
	}
}
