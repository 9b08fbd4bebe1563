/*
 * Lists users grouped by first letter and lets an operator remove a user's WeChat binding, phone
 * binding or both. onCreate sets up the views and requests the user list under
 * REQUEST_CODE_CONTACTS. handleServerData fills contactsList, gives each entry its index letter
 * through updateData, sorts it and creates or refreshes the adapter, whose unbind callback opens
 * showUnbindDialog. The side bar jumps the list to a letter, the search box narrows it through
 * filterData, and tapping a row opens ProfileActivity for that user. Unbind replies come back
 * under REQUEST_CODE_UNBIND and only show a message.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.DeviceUsersAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号解绑
 */
public class AccountUnbindActivity extends HRBaseActivity {
    public static String TAG = AccountUnbindActivity.class.getSimpleName();

    private DeviceUsersAdapter adapter;
    /**
     * Full list from the last successful load; filterData reads it, and an empty filter hands this
     * same list object to the adapter.
     */
    private List<WorkContacts> contactsList = new ArrayList<WorkContacts>();

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ClearEditText mClearEditText;
    private ListView sortListView;
    /**
     * Letter overlay the side bar shows while it is touched.
     */
    private TextView dialog;
    private SideBar sideBar;

    /**
     * Request codes that tell handleServerData which reply it is handling.
     */
    private static final int REQUEST_CODE_CONTACTS = 0;
    private static final int REQUEST_CODE_UNBIND = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unbind);
        initHeader("账号解绑");
        initViews();

        // Loads the user list with no parameters; the reply arrives in handleServerData.
        postParams(API.DEVICE_USERS_LIST, null, REQUEST_CODE_CONTACTS, null);
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar can be touched before the list loads, when there is no adapter; if
                // the adapter returns -1 for the letter the list is not moved.
                if (adapter != null) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.contacts_lvconcacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkContacts contacts = (WorkContacts) adapter.getItem(position);
                Intent intent = new Intent();
                // The tapped user's user_id goes to ProfileActivity under the key USER_ID.
                intent.putExtra("USER_ID", contacts.user_id);
                HRUtils.openActivityWithData(intent, AccountUnbindActivity.this, ProfileActivity.class);
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框输入值的改变来过滤搜索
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

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccessful, int reqCode) {
        if (isSuccessful) {
            try {
                // For either request a status other than "00" shows the server's message, and any
                // exception, such as a missing key, is only printed.
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (reqCode) {
                        case REQUEST_CODE_CONTACTS:
                            // Cleared first so a reload replaces the list instead of appending to
                            // it.
                            contactsList.clear();
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // A null or empty data array leaves the list empty, and the adapter is
                            // still created or refreshed, so the screen shows no rows.
                            if (!(dataArray == null || dataArray.length() == 0)) {
                                contactsList.addAll(ParseJsonUtil.getList(dataArray, WorkContacts.class));
                            }
                            // Each contact gets its sortLetters before the list is sorted and
                            // handed to the adapter.
                            updateData(contactsList);

                            // 根据a-z进行排序源数据
                            Collections.sort(contactsList, pinyinComparator);
                            // The adapter is built on the first load only, and its unbind callback
                            // is attached once; later loads pass it the new list.
                            if (adapter == null) {
                                adapter = new DeviceUsersAdapter(this, contactsList);
                                sortListView.setAdapter(adapter);
                                adapter.setOnUnbindClickListener(new DeviceUsersAdapter.OnUnbindClickListener() {
                                    @Override
                                    public void onUnbindClick(int user_id) {
                                        showUnbindDialog(user_id);
                                    }
                                });
                            } else {
                                adapter.updateListView(contactsList);
                            }
                            break;

                        case REQUEST_CODE_UNBIND:
                            // A successful unbind only shows a message; the user list is not
                            // requested again.
                            MessageUtil.showMsg(this, "操作成功");
                            break;
                    }
                } else {
                    MessageUtil.showMsg(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handleException(classSimpleName);
        }
    }

    /**
     * 解绑对话框
     * @param user_id
     */
    private void showUnbindDialog(final int user_id) {
        // All three buttons post to UNBIND_USER_DEVICE and differ only in bind_type: "wx,device"
        // removes both bindings, "wx" the WeChat one and "device" the phone one; any button press
        // also closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请选择解绑类型");
        builder.setNeutralButton("解除全部", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", user_id);
                    object.put("bind_type", "wx,device");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postToServer(API.UNBIND_USER_DEVICE, object, REQUEST_CODE_UNBIND, null);
            }
        });
        builder.setPositiveButton("解除微信绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", user_id);
                    object.put("bind_type", "wx");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postToServer(API.UNBIND_USER_DEVICE, object, REQUEST_CODE_UNBIND, null);
            }
        });
        builder.setNegativeButton("解除手机绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", user_id);
                    object.put("bind_type", "device");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postToServer(API.UNBIND_USER_DEVICE, object, REQUEST_CODE_UNBIND, null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 为ListView填充数据
     *
     * @param list
     */
    @SuppressLint("DefaultLocale")
    private void updateData(List<WorkContacts> list) {
        // Changes contacts in place, setting sortLetters to the upper-case first letter of the
        // spelling from characterParser, or "#" when that letter is not A to Z; a spelling "zhang"
        // gives "Z", one starting with "1" gives "#".
        for (WorkContacts contact : list) {
            // Only the first character of the spelling is used. An empty name has none and goes
            // under "#".
            String spelling = characterParser.getSelling(contact.user_name);
            String sortKey = spelling.isEmpty() ? "#" : spelling.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortKey.matches("[A-Z]")) {
                // sortKey is already upper case here, so this leaves it as it is.
                contact.sortLetters = sortKey.toUpperCase();
            } else {
                contact.sortLetters = "#";
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Keeps contacts whose user_name, or mobile when present, contains the filter text as a
        // case-sensitive substring, then sorts and shows them.
        List<WorkContacts> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // With an empty filter the full contactsList itself is used, so the sort below
            // reorders that list in place.
            filterDateList = contactsList;
        } else {
            filterDateList.clear();
            for (WorkContacts sortModel : contactsList) {
                // Contacts without a mobile are matched on the name alone, so contains is never
                // called on a null mobile.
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

        // 列表数据尚未加载时没有适配器
        if (adapter != null) {
            // Text typed before the list loads is dropped, and the first load shows the full list
            // without applying it.
            adapter.updateListView(filterDateList);
        }
    }
}
