/*
 * Shows employees' face-authentication records from the server in a list grouped by the first
 * pinyin letter of each name, with a name search box and a side letter bar that jumps to a group.
 * onCreate builds the views and calls fetchList, and handleServerData turns the list response into
 * contactsList, assigns section letters in updateData, sorts it, and creates or refreshes the
 * adapter. A row can be granted or denied directly through submitResult, or opened in
 * FaceApprovalDetailActivity; for the detail path the tapped row's widgets and position are kept
 * in fields so that onActivityResult can update that one row through refreshStatus. Picking a
 * status in the header popup fetches the list again with that auth_status.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.FaceUsersAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.FaceUser;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.sortlistview.CharacterParser;
import com.zalvevia.kaoqin.main.view.sortlistview.ClearEditText;
import com.zalvevia.kaoqin.main.view.sortlistview.PinyinComparator;
import com.zalvevia.kaoqin.main.view.sortlistview.SideBar;
import com.zalvevia.kaoqin.main.widget.FaceStatusPopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceApprovalActivity extends HRBaseActivity implements View.OnClickListener
{
    public static String   TAG                 = FaceApprovalActivity.class.getSimpleName();

    /**
     * 联系人输入框
     */
    private ClearEditText  mClearEditText;

    /**
     * 字符转拼音
     */
    private CharacterParser characterParser;
    /**
     * Full, unfiltered result of the latest list response; handleServerData clears and refills it,
     * and filterData always filters from it.
     */
    private List<FaceUser> contactsList        = new ArrayList<FaceUser>();

    /**
     * 根据拼音进行排序
     */
    private PinyinComparator pinyinComparator;

    private SideBar        sideBar;
    private TextView       dialog;
    private FaceUsersAdapter   adapter;
    private ListView       sortListView;
    private TextView       mTvStatus;

    /**
     * REQUEST_CODE_CONTACTS and REQUEST_CODE_FACE tell server responses apart in handleServerData,
     * while REQUEST_CODE_DETAIL is only used as the startActivityForResult code for the detail
     * screen.
     */
    private static final int   REQUEST_CODE_CONTACTS  = 0;
    private static final int   REQUEST_CODE_FACE      = 1;
    private static final int   REQUEST_CODE_DETAIL    = 2;
    
    /**
     * Copied from the detail screen's STATUS result extra, or -1 when that extra is absent, in
     * which case refreshStatus matches neither case and only hides the buttons.
     */
    private int                faceStatus             = 0; // 面容认证状态 1：通过 2：未通过

    /**
     * Widgets and position of the row whose image was last opened, captured in onImage;
     * refreshStatus needs them set before a detail result arrives.
     */
    private Button adapterGrant;
    private Button adapterDeny;
    private TextView adapterStatus;
    private int adapterPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_approval);
        initViews();
        // The first load passes a null auth_status because no status has been chosen in the header
        // yet.
        fetchList(null);
    }

    private void initViews()
    {
        // 实例化中文转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // 该字母首次出现的位置
                if(adapter==null) return;
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 is treated as "no row in this section", so the list does not scroll.
                if (position != -1)
                {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.contacts_lvconcacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
                FaceUser contacts = (FaceUser) adapter.getItem(position);
                // Rows without an id are not opened; the id must also be a plain integer string,
                // because Integer.parseInt throws on anything else.
                if (!TextUtils.isEmpty(contacts.id))
                {
                    Intent intent = new Intent();
                    intent.putExtra("USER_ID", Integer.parseInt(contacts.id));
                    HRUtils.openActivityWithData(intent, FaceApprovalActivity.this, ProfileActivity.class);
                }
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mTvStatus = (TextView) findViewById(R.id.header_tv_select_status);

        findViewById(R.id.header_tv_select_status).setOnClickListener(this);
        findViewById(R.id.header_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_btn_left:
                onBackPressed();
                break;
            case R.id.header_tv_select_status:
                // The chosen label is shown at once, and the list is fetched again with the
                // popup's auth_status; the response comes back through the REQUEST_CODE_CONTACTS
                // branch.
                FaceStatusPopManager.selectFaceStatus(mTvStatus, new FaceStatusPopManager.OnFaceStatusClickListener() {
                    @Override
                    public void OnFaceStatusClick(View v, String text, String auth_status)
                    {
                        mTvStatus.setText(text);
                        fetchList(auth_status);
                    }
                });
                break;
            default:
                break;
        }
    }
    
    /**
     * 获取员工面容列表
     */
    private void fetchList(String auth_status)
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("auth_status", auth_status);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        postToServer(API.FACE_APPROVAL_LIST, params, REQUEST_CODE_CONTACTS, null);
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String TAG, Boolean success, int requestCode)
    {
        if (success)
        {
            try
            {
                // Only status_code "00" counts as success; any other code shows the server's
                // message, and a missing key or malformed data throws into the catch below.
                if (jsonObject.getString("status_code").equals("00"))
                {
                    switch (requestCode)
                    {
                        case REQUEST_CODE_CONTACTS:
                            // Cleared first so each list response replaces the previous rows
                            // rather than adding to them.
                            contactsList.clear();
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array != null && array.length() != 0)
                            {
                                contactsList.addAll(ParseJsonUtil.getList(array, FaceUser.class));
                            }
                            // Section letters are filled in before sorting, so each row already
                            // carries its letter when the list is grouped.
                            updateData(contactsList);
                            // 根据a-z进行排序源数据
                            Collections.sort(contactsList, pinyinComparator);

                            // The adapter and its listener are set up only once; later responses,
                            // such as after a status change, just hand the new list to
                            // updateListView.
                            if (adapter == null)
                            {
                                adapter = new FaceUsersAdapter(this, contactsList);
                                sortListView.setAdapter(adapter);
                                adapter.setOnFaceHandleListener(new FaceUsersAdapter.OnFaceHandleListener() {
                                    @Override
                                    public void onGrant(String id)
                                    {
                                        // 1 means granted and 2 means denied, the same codes
                                        // refreshStatus and the detail screen use; on success this
                                        // path only shows a toast and does not change the row's
                                        // text.
                                        submitResult(1, id);
                                    }

                                    @Override
                                    public void onDeny(String id)
                                    {
                                        submitResult(2, id);
                                    }

                                    @Override
                                    public void onImage(int position, TextView tvStatus, Button btnGrant, Button btnDeny)
                                    {
                                        // These are kept so that, when the detail screen returns a
                                        // decision, only this row is updated instead of reloading
                                        // the whole list.
                                        adapterGrant = btnGrant;
                                        adapterDeny = btnDeny;
                                        adapterStatus = tvStatus;
                                        adapterPosition = position;
                                        // The position indexes the adapter's current list, which
                                        // after filtering may hold fewer rows than contactsList,
                                        // so the item is read from the adapter.
                                        FaceUser item = adapter.getList().get(position);
                                        Intent intent = new Intent(FaceApprovalActivity.this, FaceApprovalDetailActivity.class);
                                        intent.putExtra("URL", item.face_auth_image);
                                        intent.putExtra("ID", item.id);
                                        intent.putExtra("STATUS", item.face_auth_status);
                                        // The detail screen enables its grant and deny buttons
                                        // only when STATUS is "0", and it returns the decision to
                                        // onActivityResult.
                                        startActivityForResult(intent, REQUEST_CODE_DETAIL);
                                    }
                                });
                            }
                            else
                            {
                                adapter.updateListView(contactsList);
                            }
                            break;
                        case REQUEST_CODE_FACE:
                            MessageUtil.showMsg(this, "操作成功");
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    MessageUtil.showMsg(this, jsonObject.getString("message"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception's class name is passed on as the label for handleException.
                handleException(e.getClass().getSimpleName());
            }
        }
        else
        {
            // The request itself failed, so the TAG supplied by the caller is passed to
            // handleException.
            handleException(TAG);
        }
    }
    
    /**
     * 提交审核结果
     */
    private void submitResult(int status, String id)
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("auth_status", status);
            params.put("user_id", id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        postToServer(API.HANDLE_USER_FACE, params, REQUEST_CODE_FACE, null);
    }
    
    /**
     * Hides the row's buttons in every case, then writes the new status into both the row's model
     * and its label; updating the model keeps the row showing the right status when the list is
     * redrawn.
     */
    private void refreshStatus()
    {
        adapterGrant.setVisibility(View.INVISIBLE);
        adapterDeny.setVisibility(View.INVISIBLE);
        switch (faceStatus)
        {
            case 1:
                adapter.getList().get(adapterPosition).face_auth_status = "1";
                adapterStatus.setText("认证通过");
                break;
            case 2:
                adapter.getList().get(adapterPosition).face_auth_status = "2";
                adapterStatus.setText("认证未通过");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if (data != null)
            {
                // -1 is the default when the detail screen sends no STATUS.
                faceStatus = data.getIntExtra("STATUS", -1);
                refreshStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("DefaultLocale")
    private void updateData(List<FaceUser> contacts)
    {
        for (FaceUser contact : contacts)
        {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(contact.user_name);
            // Only the first pinyin character decides the section. For example, a name whose
            // pinyin begins with "z" goes under "Z", and digits, symbols or an empty name go
            // under "#".
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]"))
            {
                contact.sortLetters = sortString.toUpperCase();
            }
            else
            {
                contact.sortLetters = "#";
            }
        }

    }

    /**
     * With an empty filter the full contactsList is shown again; otherwise a new list holds only
     * the matches, so contactsList itself is never trimmed.
     */
    private void filterData(String filterStr)
    {
        // 列表尚未加载时无需过滤
        if (adapter == null)
        {
            return;
        }
        List<FaceUser> filterDateList = new ArrayList<FaceUser>();

        if (TextUtils.isEmpty(filterStr))
        {
            filterDateList = contactsList;
        }
        else
        {
            filterDateList.clear();
            for (FaceUser sortModel : contactsList)
            {
                String name = sortModel.user_name;
                // Matching is a plain, case-sensitive substring test on the name as stored, not on
                // its pinyin; for example "张" matches "张三", but "zhang" does not.
                if (name.contains(filterStr))
                {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }
}
