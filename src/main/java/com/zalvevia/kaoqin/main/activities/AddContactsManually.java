/*
 * Lets a user add members one at a time by name and phone, and lists those the server has
 * accepted. Each dialog submission queues the new contact in insertingContacts when the network is
 * available and posts it to INSERT_USER. handleServerData removes the oldest queued contact for
 * every insert reply and, on status "00", appends it to workContactses and creates or refreshes
 * the list adapter. Replies are matched to contacts by their order alone, not by their content.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.AddedContactsAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.widget.AddContactsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手工添加成员
 */
public class AddContactsManually extends HRBaseActivity {

    /**
     * Holds the contacts awaiting the server reply, oldest first; each reply takes the oldest and
     * appends it on success.
     */
    private List<WorkContacts> insertingContacts = new ArrayList<>();
    /**
     * Contacts the server has confirmed, in reply order; this is the list shown on screen.
     */
    private List<WorkContacts> workContactses = new ArrayList<>();
    private AddedContactsAdapter adapter;

    /**
     * Marks insert replies in handleServerData.
     */
    private final static int REQUEST_CODE_INSERT_USER = 2000;

    private ListView mAddedList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts_manually);
        initHeader("手工添加成员");

        mAddedList = (ListView) findViewById(R.id.lv_add_contacts_manually_list);
        // The add button opens a new AddContactsDialog on every tap.
        findViewById(R.id.tv_add_contacts_manually_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactsDialog dialog = new AddContactsDialog(AddContactsManually.this);
                dialog.setAddClickListener(new AddContactsDialog.AddClickListener() {
                    @Override
                    public void addClick(String name, String phone) {
                        WorkContacts workContact = new WorkContacts();
                        workContact.user_name = name;
                        workContact.mobile = phone;
                        // Without a network no insert goes out, so none waits for a reply.
                        if (NetUtil.isNetworkAvailable(AddContactsManually.this)) {
                            insertingContacts.add(workContact);
                        }

                        // The request is posted whether or not the contact was queued above.
                        insertUser(name, phone);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 插入用户
     *
     * @param user_name
     * @param mobile
     */
    private void insertUser(String user_name, String mobile) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_name", user_name);
            object.put("mobile", mobile);
            // Posting inside the try means a JSONException sends nothing.
            postToServer(API.INSERT_USER, object, REQUEST_CODE_INSERT_USER, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queued contact is removed before success is checked, so a failed or rejected insert also
     * drops its contact and it never reaches the list.
     */
    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccessful, int reqCode) {
        // Each insert reply answers the oldest insert still waiting.
        WorkContacts workContact = reqCode == REQUEST_CODE_INSERT_USER ? insertingContacts.remove(0) : null;
        if (isSuccessful) {
            try {
                // A status other than "00" shows no message here and adds nothing to the list.
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (reqCode) {
                        case REQUEST_CODE_INSERT_USER:
                            MessageUtil.showMsg(this, "添加成功");
                            // The contact is added to the list only after the server confirms its
                            // insert.
                            workContactses.add(workContact);
                            // The adapter is created on the first confirmed insert; until then the
                            // list view has no adapter.
                            if (adapter == null) {
                                adapter = new AddedContactsAdapter(AddContactsManually.this, workContactses);
                                mAddedList.setAdapter(adapter);
                            } else {
                                // Later inserts pass the grown list to the adapter and then ask it
                                // to redraw.
                                adapter.refresh(workContactses);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handleException(classSimpleName);
        }
    }

}
