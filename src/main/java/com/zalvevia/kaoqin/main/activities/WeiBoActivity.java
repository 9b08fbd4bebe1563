/*
 * Shows a paged, filterable feed of posts fetched with postToServer, whose replies come back
 * through handleServerData keyed by request code. Pull-to-refresh and load-more both wait one
 * second on a worker thread and then post to the handler. The handler sets pageIndex and isSame
 * (append rather than replace) before calling getWeiBo. A category pick from the header popup and
 * a reload result do the same reset to page 1. Praise taps change the post and its button at once
 * and only then tell the server, while the shared position field links an opened detail screen to
 * the post updated when its result comes back.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.WeiBoAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkWeiBo;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.DrawableCenterButton;
import com.zalvevia.kaoqin.main.view.SuperListView;
import com.zalvevia.kaoqin.main.widget.WeiBoPopManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表的微博动态
 */
@SuppressWarnings("unchecked")
public class WeiBoActivity extends HRBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SuperListView.OnRefreshListener, SuperListView.OnLoadMoreListener {

    /**
     * Request codes passed to postToServer and matched again in handleServerData to tell the three
     * kinds of reply apart.
     */
    private static final int REQUEST_CODE_GET_WEIBO = 0;
    private static final int REQUEST_CODE_ADD_PRAISE = 1;
    private static final int REQUEST_CODE_DELETE_PRAISE = 2;

    /**
     * REFRESH_DATA and LOAD_DATA are handler message codes; RELOAD_DATA is instead the activity
     * request code given to the add-post popup and matched in onActivityResult.
     */
    private static final int REFRESH_DATA = 1000;
    private static final int RELOAD_DATA = 1;
    private static final int LOAD_DATA = 2000;

    private TextView mWeiBoType;
    private SuperListView mWeiBoListView;
    private Button mAddWeiBo;
    private List<WorkWeiBo> mWeiBoList;
    private WeiBoAdapter mWeiBoAdapter;

    /**
     * pageIndex is the 1-based page asked for next, hasNextPage comes from the last successful
     * reply, and isSame true means the reply is appended to mWeiBoList while false means it
     * replaces it.
     */
    private int pageIndex = 1;
    private boolean hasNextPage = false;
    private boolean isSame = false;
    /**
     * Filter sent with each request and set from the type popup in onClick; null selects every
     * post.
     */
    private String category = null;
    /**
     * Row last touched, either a list position from onItemClick or the praise button's tag;
     * onActivityResult uses it to find which post to update.
     */
    private int position = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts over from page 1 and replaces the list; the refresh indicator closes as
                // soon as the request is sent, not when the reply arrives.
                case REFRESH_DATA:
                    pageIndex = 1;
                    isSame = false;
                    getWeiBo();
                    mWeiBoListView.onRefreshComplete();
                    break;
                case LOAD_DATA:
                    // pageIndex advances before the request, so the next page is asked for; a
                    // failed load takes it back. A refresh resets it to 1.
                    pageIndex += 1;
                    isSame = true;
                    getWeiBo();
                    mWeiBoListView.onLoadMoreComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo);
        mWeiBoListView = (SuperListView) findViewById(R.id.lv_weibo);
        mWeiBoListView.setRefresh(true);
        mWeiBoListView.setLoadMore(true);
        mWeiBoListView.setAutoLoadMore(true);
        mWeiBoListView.setOnRefreshListener(this);
        mWeiBoListView.setOnLoadListener(this);
        mWeiBoListView.setOnItemClickListener(this);
        mWeiBoType = (TextView) findViewById(R.id.header_tv_select_wbtype);
        mWeiBoType.setOnClickListener(this);
        findViewById(R.id.header_btn_left).setOnClickListener(this);
        mAddWeiBo = (Button) findViewById(R.id.header_btn_add_weibo);
        mAddWeiBo.setOnClickListener(this);
        // First load uses page 1, no category and isSame false, so the reply replaces the
        // still-empty list and creates the adapter.
        getWeiBo();
    }

    private void getWeiBo() {
        try {
            JSONObject object = new JSONObject();
            // With category null, JSONObject.put removes the key, so the request for all posts
            // carries only the page.
            object.put("category", category);
            object.put("page", pageIndex);
            // The request is asynchronous: its result arrives in handleServerData under
            // REQUEST_CODE_GET_WEIBO and is handled with whatever pageIndex and isSame hold at
            // that moment.
            postToServer(API.GET_WEIBO, object, REQUEST_CODE_GET_WEIBO, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case REQUEST_CODE_GET_WEIBO:
                    try {
                        if (jsonObject.getString("status_code").equals("00")) {
                            int currPage = jsonObject.getInt("currPage");
                            int totalPage = jsonObject.getInt("totalPage");
                            // More pages exist only while the current one is below the total:
                            // currPage 2 of 3 gives true, 3 of 3 gives false, and onLoadMore then
                            // stops asking.
                            if (currPage < totalPage) {
                                hasNextPage = true;
                            } else {
                                hasNextPage = false;
                            }
                            JSONArray array = jsonObject.getJSONArray("data");
                            List<WorkWeiBo> workWeiBos = getWeiBoList(array);
                            // An empty page clears the shown list only on a fresh load; on an
                            // append the list stays as it was and pageIndex keeps its advanced
                            // value.
                            if (workWeiBos == null || workWeiBos.size() == 0) {
                                MessageUtil.showMsg(this, "未查询到相关数据");
                                if (!isSame && mWeiBoAdapter != null) {
                                    mWeiBoAdapter.clean();
                                }
                                return;
                            }
                            // Appending adds to the same list object the adapter already holds; a
                            // fresh load swaps in the new list, which refresh then hands to the
                            // adapter.
                            if (isSame) {
                                mWeiBoList.addAll(workWeiBos);
                            } else {
                                mWeiBoList = workWeiBos;
                            }
                            // The adapter and its button listener are built once, on the first
                            // non-empty reply; later replies only call refresh.
                            if (mWeiBoAdapter == null) {
                                mWeiBoAdapter = new WeiBoAdapter(this, mWeiBoList);
                                mWeiBoListView.setAdapter(mWeiBoAdapter);
                                mWeiBoAdapter.setOnButtonClickListener(new WeiBoAdapter.onButtonClickListener() {

                                    @Override
                                    public void onButtonClick(View v, WorkWeiBo weiBo) {
                                        switch (v.getId()) {
                                            case R.id.weibo_add_comments:
                                                if (weiBo != null) {
                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("WEIBO", weiBo);
                                                    intent.putExtras(bundle);
                                                    HRUtils.openActivityWithData(intent, WeiBoActivity.this, WeiBoDetailActivity.class);
                                                }
                                                break;
                                            // Optimistic toggle: count, flag and icon change
                                            // locally first and the server request follows. For
                                            // example, count 4 with has_praised 1 becomes 3 with
                                            // has_praised 0, and the delete request is sent.
                                            case R.id.weibo_add_praise:
                                                try {
                                                    // The button's tag supplies the position stored in
                                                    // the shared field.
                                                    position = (int) v.getTag();
                                                    JSONObject object = new JSONObject();
                                                    object.put("dynamic_id", weiBo.id);
                                                    // 表示当前已经赞过此条微博
                                                    if (weiBo.has_praised == 1) {
                                                        weiBo.praise_count--;
                                                        weiBo.has_praised = 0;
                                                        ((DrawableCenterButton) v).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.weibo_unlike_icon), null, null, null);
                                                        postToServer(API.DELETE_WEIBO_PRAISE, object, REQUEST_CODE_DELETE_PRAISE, null);
                                                    } else {
                                                        weiBo.praise_count++;
                                                        weiBo.has_praised = 1;
                                                        ((DrawableCenterButton) v).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.weibo_like_icon), null, null, null);
                                                        postToServer(API.ADD_WEIBO_PRAISE, object, REQUEST_CODE_ADD_PRAISE, null);
                                                    }
                                                    ((DrawableCenterButton) v).setText(weiBo.praise_count == 0 ? "赞" : String.valueOf(weiBo.praise_count));
                                                    v.startAnimation(AnimationUtils.loadAnimation(WeiBoActivity.this, R.anim.praise_scale));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                });
                            } else {
                                mWeiBoAdapter.refresh(mWeiBoList);
                            }
                        } else if (isSame) {
                            pageIndex -= 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Praise replies are read but never change the local count or icon, so a failed
                // request leaves the optimistic change in place.
                case REQUEST_CODE_ADD_PRAISE:
                    try {
                        jsonObject.getString("status_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_DELETE_PRAISE:
                    try {
                        jsonObject.getString("status_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // A failed GET on an append undoes the page step; fresh loads already sit at page 1.
            if (requestCode == REQUEST_CODE_GET_WEIBO && isSame) {
                pageIndex -= 1;
            }
            handleException(classSimpleName);
        }
    }

    @Override
    public void onRefresh() {
        // The one-second wait runs off the main thread; the handler then does the reload on the UI
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
        // Loads only when the last reply reported more pages; otherwise the footer closes right
        // away with a no-more message.
        if (hasNextPage) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            }).start();
        } else {
            mWeiBoListView.onLoadMoreComplete();
            MessageUtil.showMsg(this, "没有更多了...");
        }
    }

    /**
     * Returns null for a null or empty array, which the caller treats like an empty page. A key
     * missing from an item leaves that field at its WorkWeiBo default, and images stays unset when
     * its array is empty. A JSONException stops parsing and returns the items built so far.
     */
    private List<WorkWeiBo> getWeiBoList(JSONArray array) {
        List<WorkWeiBo> weiBos = null;
        if (array != null && array.length() != 0) {
            try {
                weiBos = new ArrayList<WorkWeiBo>();
                int lenght = array.length();
                for (int i = 0; i < lenght; i++) {
                    JSONObject object = array.getJSONObject(i);
                    WorkWeiBo weiBo = new WorkWeiBo();
                    if (object.has("id")) weiBo.id = object.getInt("id");
                    if (object.has("send_range")) weiBo.send_range = object.getString("send_range");
                    if (object.has("device_type")) weiBo.device_type = object.getString("device_type");
                    if (object.has("type")) weiBo.type = object.getString("type");
                    if (object.has("content")) weiBo.content = object.getString("content");
                    if (object.has("user_name")) weiBo.user_name = object.getString("user_name");
                    if (object.has("send_time")) weiBo.send_time = object.getString("send_time");
                    if (object.has("work_address")) weiBo.work_address = object.getString("work_address");
                    if (object.has("work_y")) weiBo.work_y = object.getString("work_y");
                    if (object.has("work_x")) weiBo.work_x = object.getString("work_x");
                    if (object.has("user_id")) weiBo.user_id = object.getInt("user_id");
                    if (object.has("praise_count")) weiBo.praise_count = object.getInt("praise_count");
                    if (object.has("comment_count")) weiBo.comment_count = object.getInt("comment_count");
                    if (object.has("has_praised")) weiBo.has_praised = object.getInt("has_praised");
                    if (object.has("head_image")) weiBo.head_image = object.getString("head_image");
                    if (object.has("images")) {
                        JSONArray imageArray = object.getJSONArray("images");
                        if (imageArray != null && imageArray.length() != 0) {
                            int size = imageArray.length();
                            String[] images = new String[size];
                            for (int ii = 0; ii < size; ii++) {
                                images[ii] = imageArray.getString(ii);
                            }
                            weiBo.images = images;
                        }
                    }
                    weiBos.add(weiBo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return weiBos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_left:
                onBackPressed();
                break;
            // Each popup choice maps to a category string and restarts at page 1 with replacement,
            // so the new filter never mixes with pages loaded under the old one.
            case R.id.header_tv_select_wbtype:
                WeiBoPopManager.selectWBType(mWeiBoType, new WeiBoPopManager.OnWeiBoTypeClickListener() {

                    @Override
                    public void onWeiBoTypeClick(View v, String text) {
                        mWeiBoType.setText(text);
                        switch (v.getId()) {
                            case R.id.weibo_type_all:
                                category = null;
                                break;
                            case R.id.weibo_type_all_log:
                                category = "report";
                                break;
                            case R.id.weibo_type_my_log:
                                category = "mine_report";
                                break;
                            case R.id.weibo_type_staff_log:
                                category = "organ_report";
                                break;
                            case R.id.weibo_type_all_share:
                                category = "share";
                                break;
                            case R.id.weibo_type_my_share:
                                category = "mine_share";
                                break;
                        }
                        pageIndex = 1;
                        isSame = false;
                        getWeiBo();
                    }
                });
                break;
            case R.id.header_btn_add_weibo:
                // RELOAD_DATA comes back as the request code in onActivityResult, where a true
                // REFRESH extra reloads page 1.
                WeiBoPopManager.addWeiBo(this, mAddWeiBo, RELOAD_DATA);
                break;
        }
    }

    @Override
    //点击微博，跳转到详细信息
    public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
        SuperListView listView = (SuperListView) parent;
        // The item for this list position; a null item opens nothing.
        WorkWeiBo weiBo = (WorkWeiBo) listView.getItemAtPosition(_position);
        if (weiBo == null) {
            return;
        }
        this.position = _position;
        Intent intent = new Intent(this, WeiBoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEIBO", weiBo);
        intent.putExtras(bundle);
        // Request code 100 is what onActivityResult matches to copy the detail screen's counts
        // back.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent carries no result data, so nothing is updated for either request code.
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            int viewPosition = position;
            // position is treated as one ahead of its index in mWeiBoList, so tapping position 3
            // updates mWeiBoList.get(2); the field itself stays decremented afterwards.
            position -= 1;
            // Each extra defaults to the current value, so a missing extra leaves that field
            // unchanged.
            mWeiBoList.get(position).has_praised = data.getIntExtra("has_praised", mWeiBoList.get(position).has_praised);
            mWeiBoList.get(position).comment_count = data.getIntExtra("comment_count", mWeiBoList.get(position).comment_count);
            mWeiBoList.get(position).praise_count = data.getIntExtra("praise_count", mWeiBoList.get(position).praise_count);
            WorkWeiBo weiBo = mWeiBoList.get(position);
            // The unshifted position, less the first visible one, finds the on-screen child row.
            // Only rows currently laid out exist as children, so a null view is skipped and the
            // list shows the new counts the next time it binds that row.
            View convertView = mWeiBoListView.getChildAt(viewPosition - mWeiBoListView.getFirstVisiblePosition());
            if (convertView != null) {
                WeiBoAdapter.ViewHolder holder = (WeiBoAdapter.ViewHolder) convertView.getTag();
                if (holder != null) {
                    holder.weibo_add_comments.setText(weiBo.comment_count == 0 ? "评论" : String.valueOf(weiBo.comment_count));
                    holder.weibo_add_praise.setText(weiBo.praise_count == 0 ? "赞" : String.valueOf(weiBo.praise_count));
                    if (weiBo.has_praised == 1) {
                        holder.weibo_add_praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.weibo_like_icon), null, null, null);
                    } else {
                        holder.weibo_add_praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.weibo_unlike_icon), null, null, null);
                    }
                }
            }
        } else if (requestCode == RELOAD_DATA) {
            boolean isNeedLoad = data.getBooleanExtra("REFRESH", false);
            if (isNeedLoad) {
                // A new post reloads page 1, replacing the list, and the list scrolls to position
                // 1.
                pageIndex = 1;
                isSame = false;
                getWeiBo();
                mWeiBoListView.setSelection(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stores the leave time as a formatted timestamp under refresh_time before closing.
        PreferencesUtil.setValue("refresh_time", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
        super.onBackPressed();
    }
}
