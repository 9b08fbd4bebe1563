/*
 * Lists carbon-copied leave items from the server page by page, 20 at a time, with
 * pull-to-refresh, automatic load-more and a fallback refresh button. Refresh and load-more wait
 * one second on a background thread, then send a message to handler, which sets page and
 * isLoadMore before calling getCopyList. In handleServerData the reply resets page from the
 * server's currPage and decides whether another page exists. According to isLoadMore it then
 * creates the adapter, appends to it or replaces its data. Tapping an item marks it read on the
 * server and opens its detail screen.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.AboutLeaveDetailActivity;
import com.zalvevia.kaoqin.main.adapter.CarbonCopyAdapter;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.entity.WorkCarbonCopy;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抄送页面
 */
public class CarbonCopyFragment extends BaseFragment implements SuperListView.OnRefreshListener,
        SuperListView.OnLoadMoreListener,AdapterView.OnItemClickListener {

    /**
     * Page size, sent as limit with each list request.
     */
    private static final int LIMIT =20;
    /**
     * Request code of the list query; -REFRESH_DATA (-1000) is reused as the request code for the
     * read mark.
     */
    private static final int REQUEST_CODE_GETCOPY = 0;
    /**
     * Message codes for handler, sent after the one-second delay in onRefresh and onLoadMore.
     */
    private static final int REFRESH_DATA=1000;
    private static final int LOAD_DATA=2000;
    private SuperListView mCopyList;
    private Button mRefresh;
    private CarbonCopyAdapter mAdapter;
    /**
     * Page to request next: bumped before a load-more, rolled back if that fails, and overwritten
     * by currPage on success.
     */
    private int page = 1;
    /**
     * True while a load-more reply is pending, so that the reply appends instead of replacing; the
     * append, empty-page and error branches clear it.
     */
    private boolean isLoadMore = false;
    /**
     * Set from the last successful reply; onLoadMore asks for more only when it is true.
     */
    private boolean hasNextPage = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_carbon_copy, container, false);
        initViews(v);
        // The first page loads as soon as the view exists; mAdapter is still null, so its reply
        // creates the adapter.
        getCopyList();
        return v;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    page=1;
                    isLoadMore=false;
                    getCopyList();
                    // The refresh indicator ends as soon as the request is posted, not when its
                    // reply arrives.
                    mCopyList.onRefreshComplete();
                    break;
                case LOAD_DATA:
                    // page moves forward before the reply; the reply's currPage or the failure
                    // rollback corrects it.
                    page++;
                    isLoadMore=true;
                    getCopyList();
                    mCopyList.onLoadMoreComplete();
                    break;
            }
        }
    };

    private void initViews(View v) {
        mCopyList= (SuperListView) v.findViewById(R.id.lv_copy_list);
        mCopyList.setRefresh(true);
        mCopyList.setLoadMore(true);
        mCopyList.setAutoLoadMore(true);
        mCopyList.setOnRefreshListener(this);
        mCopyList.setOnLoadListener(this);
        mCopyList.setOnItemClickListener(this);

        mRefresh= (Button) v.findViewById(R.id.btn_copy_refresh);
        // Hidden until a query that is not a load-more returns no rows or rows that fail to parse.
        mRefresh.setVisibility(View.GONE);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                isLoadMore=false;
                getCopyList();
            }
        });
    }

    private void getCopyList() {
     try {
         JSONObject jsonObject=new JSONObject();
         jsonObject.put("todo_type","work_leave");
         jsonObject.put("page",page);
         jsonObject.put("limit",LIMIT);
         postToServer(API.GET_CARBON_COPY_LIST, jsonObject, REQUEST_CODE_GETCOPY, null);
     } catch (JSONException e) {
         e.printStackTrace();
     }
    }


    @Override
    public void handleServerData(JSONObject jsonObject,String classSimpleName,Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case REQUEST_CODE_GETCOPY:
                    try {
                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("00")) {
                            // The server's current page replaces the local counter; currPage 2 of
                            // totalPage 3 leaves hasNextPage true, while currPage 3 of 3 sets it
                            // false.
                            page = jsonObject.getInt("currPage");
                            int totalPage = jsonObject.getInt("totalPage");
                            if (totalPage>page){
                                hasNextPage=true;
                            }else {
                                hasNextPage=false;
                            }
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            if (jsonArray!=null&&jsonArray.length()!=0){
                                try {
                                    List<WorkCarbonCopy> workCarbonCopies =ParseJsonUtil.getObjectListAllStringField(jsonArray,WorkCarbonCopy.class);
                                    if (workCarbonCopies!=null){
                                        mRefresh.setVisibility(View.GONE);
                                        // The first rows ever received create the adapter; after
                                        // that, isLoadMore chooses append (load-more) or replace
                                        // (refresh or reload).
                                        if (mAdapter==null){
                                            mAdapter=new CarbonCopyAdapter(getActivity(),workCarbonCopies);
                                            mCopyList.setAdapter(mAdapter);
                                        }else if (isLoadMore){
                                            isLoadMore=false;
                                            mAdapter.addData(workCarbonCopies);
                                        }else {
                                            mAdapter.refreshData(workCarbonCopies);
                                        }
                                    }else {
                                        mRefresh.setVisibility(View.VISIBLE);
                                        MessageUtil.showMsg(getActivity(),"数据查询失败,请重试");
                                    }
                                } catch  (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // An empty page during load-more means the end of the list; the
                                // rows already shown stay.
                                if (isLoadMore){
                                    isLoadMore=false;
                                    MessageUtil.showMsg(getActivity(),"已经到底了...");
                                }else {
                                    // An empty refresh or first load clears the list and shows the
                                    // refresh button.
                                    if (mAdapter!=null){
                                        mAdapter.clearData();
                                    }
                                    MessageUtil.showMsg(getActivity(),"未查询到相关数据");
                                    mRefresh.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A rejected load-more also gives back its page, while a rejected
                            // refresh keeps the rows already shown.
                            if (isLoadMore){
                                isLoadMore=false;
                                page--;
                            }
                            MessageUtil.showMsg(getActivity(),jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The reply body is not inspected; success alone triggers the reload.
                case -REFRESH_DATA:
                    page=1;
                    isLoadMore=false;
                    getCopyList();
                    break;
            }
        }else{
            // A failed load-more takes its page back, so the next one asks for it again.
            if (requestCode==REQUEST_CODE_GETCOPY&&isLoadMore){
                isLoadMore=false;
                page--;
            }
            handleException(classSimpleName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView= (ListView) parent;
        WorkCarbonCopy workCarbonCopy= (WorkCarbonCopy) listView.getItemAtPosition(position);
        // Null items are skipped.
        if (workCarbonCopy!=null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("todo_type", "work_leave");
                jsonObject.put("data_id", workCarbonCopy.data_id);
                // The reply to this read mark reloads page 1 (case -REFRESH_DATA), so the list
                // shows the item as read.
                postToServer(API.CARBON_COPY_LIST_READ,jsonObject,-REFRESH_DATA,null);
                // The detail screen opens right away, without waiting for the read mark's reply.
                Intent i = new Intent();
                i.putExtra("data_id", workCarbonCopy.data_id);
                HRUtils.openActivityWithData(i, getActivity(), AboutLeaveDetailActivity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Without a next page, the load-more indicator ends at once and no request is sent.
        if(hasNextPage){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One-second pause before handler runs the load, on a worker thread so the
                        // UI thread is not blocked.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            }).start();
        }else{
            mCopyList.onLoadMoreComplete();
            MessageUtil.showMsg(getActivity(),"没有了...");
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always proceeds, whatever hasNextPage says, because it restarts from page 1.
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


}
