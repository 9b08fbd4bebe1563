/*
 * Loading runs once the contacts permission is held, either at once or from the permission
 * callback, and ends with one CHECK_EXIST_MOBILE request. Both server replies come back through
 * handleServerData, told apart by request code, and each sets the isAdded and addIndex flags on
 * the shared phoneContacts list before the adapter is refreshed from it. An insert keeps its
 * contact in addingContact between the click and the reply.
 */
package com.zalvevia.kaoqin.main.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.PhoneContactsAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.util.CursorUtil;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.sortlistview.CharacterParser;
import com.zalvevia.kaoqin.main.view.sortlistview.PinyinComparator;
import com.zalvevia.kaoqin.main.view.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加员工: the phone's contacts, sorted by pinyin with a letter side bar. The numbers already
 * registered (CHECK_EXIST_MOBILE) show as added; the add button sends INSERT_USER with the chosen
 * number. The 手工添加成员 row opens AddContactsManually to add someone by hand.
 */
public class AddContactsActivity extends HRBaseActivity {
	private static final String TITLE = "添加员工";
	/**
	 * Request codes that tell the two server calls and the permission request apart in the
	 * callbacks.
	 */
	private static final int REQUEST_CODE_EXIST_MOBILE = 1000;
	private static final int REQUEST_CODE_INSERT_USER = 2000;
	private static final int REQUEST_CODE_READ_CONTACTS = 3000;
	private ListView mPhoneList;
	private PhoneContactsAdapter adapter;
	/**
	 * The list passed to the adapter; each load clears and refills it in place, then calls refresh
	 * with it.
	 */
	private List<WorkContacts> phoneContacts = new ArrayList<>();
	/**
	 * The contact whose insert awaits the server reply; its selected_mobile is the number sent.
	 */
	private WorkContacts addingContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		initHeader(TITLE);
		findViewById(R.id.tv_add_contacts_manually).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HRUtils.openActivity(AddContactsActivity.this, AddContactsManually.class);
			}
		});
		mPhoneList = (ListView) findViewById(R.id.lv_add_contacts_phone);
		adapter = new PhoneContactsAdapter(this, phoneContacts);
		adapter.setOnAddClickListener(new PhoneContactsAdapter.OnAddClickListener() {
			@Override
			public void addClick(View view) {
				// The clicked view's tag is taken as the row's index into phoneContacts, so it has
				// to follow the sorted order of that list.
				chooseMobile(phoneContacts.get((Integer) view.getTag()));
			}
		});
		mPhoneList.setAdapter(adapter);
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The letter's position in the adapter; -1 leaves the list where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mPhoneList.setSelection(position);
				}
			}
		});
		// Before API 23 the permission is granted at install, so contacts load at once; later
		// versions ask first and load from onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);
		} else {
			loadPhoneContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read and requestCode is not checked, as READ_CONTACTS is the
		// one permission this screen asks for.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhoneContacts();
		} else {
			MessageUtil.showMsg(this, "没有读取通讯录的权限");
		}
	}

	/**
	 * Reads the phone's numbers, one row per contact with up to two numbers, then asks the server
	 * which of them are registered already.
	 */
	private void loadPhoneContacts() {
		// Keyed by CONTACT_ID so the several number rows of one contact merge into one entry, kept
		// in the order the cursor first meets them.
		Map<String, WorkContacts> contacts = new LinkedHashMap<>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mobile = mobileOf(CursorUtil.getString(cursor, Phone.NUMBER));
				String id = CursorUtil.getString(cursor, Phone.CONTACT_ID);
				WorkContacts contact = contacts.get(id);
				if (contact == null) {
					contact = new WorkContacts();
					String name = CursorUtil.getString(cursor, Phone.DISPLAY_NAME);
					contact.user_name = TextUtils.isEmpty(name) ? mobile : name;
					contact.mobile = mobile;
					contacts.put(id, contact);
				} else if (TextUtils.isEmpty(contact.mobile2) && !mobile.equals(contact.mobile)) {
					contact.mobile2 = mobile;
				}
			}
			cursor.close();
		}
		phoneContacts.clear();
		phoneContacts.addAll(contacts.values());
		CharacterParser characterParser = CharacterParser.getInstance();
		JSONArray mobiles = new JSONArray();
		for (WorkContacts contact : phoneContacts) {
			// The first character of getSelling's result, upper-cased, is the sort letter;
			// anything outside A to Z goes under "#".
			String sortString = characterParser.getSelling(contact.user_name).substring(0, 1).toUpperCase();
			contact.sortLetters = sortString.matches("[A-Z]") ? sortString : "#";
			// Both numbers of a contact are sent, so the existence check can match either one.
			mobiles.put(contact.mobile);
			if (!TextUtils.isEmpty(contact.mobile2)) {
				mobiles.put(contact.mobile2);
			}
		}
		// Sorted before the refresh, so the shown order and the row indexes used by the add button
		// are the sorted ones.
		Collections.sort(phoneContacts, new PinyinComparator());
		adapter.refresh(phoneContacts);
		// With no contacts there is nothing to check, so the message shows and no request is sent.
		if (mobiles.length() == 0) {
			MessageUtil.showMsg(this, "手机通讯录中没有联系人");
			return;
		}
		try {
			postToServer(API.CHECK_EXIST_MOBILE, new JSONObject().put("mobiles", mobiles), REQUEST_CODE_EXIST_MOBILE, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The digits of a phone book number, without the country code 86.
	 */
	private static String mobileOf(String number) {
		String mobile = number == null ? "" : number.replaceAll("\\D", "");
		// Non-digits are stripped and a 13-digit number starting with 86 loses that prefix: "+86
		// 139 1234 5678" becomes "8613912345678", then "13912345678". Other numbers are kept
		// whole.
		return mobile.length() == 13 && mobile.startsWith("86") ? mobile.substring(2) : mobile;
	}

	/**
	 * A contact with two numbers asks which one to add.
	 */
	private void chooseMobile(final WorkContacts contact) {
		// A contact with one number is added straight away, with no dialog.
		if (TextUtils.isEmpty(contact.mobile2)) {
			insertUser(contact, contact.mobile);
			return;
		}
		final String[] mobiles = {contact.mobile, contact.mobile2};
		new AlertDialog.Builder(this).setTitle("选择添加的号码").setItems(mobiles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, 0 for mobile and 1 for mobile2.
				insertUser(contact, mobiles[which]);
			}
		}).show();
	}

	private void insertUser(WorkContacts contact, String mobile) {
		// Stored for the INSERT_USER reply, which marks whichever contact was stored last.
		addingContact = contact;
		contact.selected_mobile = mobile;
		try {
			JSONObject object = new JSONObject();
			object.put("user_name", contact.user_name);
			object.put("mobile", mobile);
			postToServer(API.INSERT_USER, object, REQUEST_CODE_INSERT_USER, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the contact added, striking through the number that is registered.
	 */
	private static void markAdded(WorkContacts contact, String mobile) {
		contact.isAdded = true;
		// addIndex 1 means the first number is registered and 2 the second; a mobile matching
		// neither also gives 2.
		contact.addIndex = mobile.equals(contact.mobile) ? 1 : 2;
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccessful, int reqCode) {
		if (isSuccessful) {
			try {
				// "00" is success; any other code shows the server's message and changes nothing.
				if (jsonObject.getString("status_code").equals("00")) {
					switch (reqCode) {
						case REQUEST_CODE_EXIST_MOBILE:
							// data is taken as an array of registered numbers; each one is
							// compared with both numbers of every contact.
							JSONArray exist = jsonObject.getJSONArray("data");
							for (int i = 0; i < exist.length(); i++) {
								for (WorkContacts contact : phoneContacts) {
									// Contacts already marked are skipped, so when both numbers
									// are registered the first match found in data sets addIndex.
									if (!contact.isAdded && (exist.getString(i).equals(contact.mobile) || exist.getString(i).equals(contact.mobile2))) {
										markAdded(contact, exist.getString(i));
									}
								}
							}
							break;
						case REQUEST_CODE_INSERT_USER:
							MessageUtil.showMsg(this, "添加成功");
							markAdded(addingContact, addingContact.selected_mobile);
							break;
					}
					adapter.refresh(phoneContacts);
				} else {
					MessageUtil.showMsg(this, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handleException(classSimpleName);
		}
	}
}
