/*
 * Lists the user's reward records one server page at a time in a SuperListView that supports
 * pull-to-refresh and automatic load-more. Each gesture starts a thread that sleeps 1.5 s and then
 * sends a message to mHandler. The handler closes the gesture indicator, resets or advances page,
 * sets sameData and calls fetchDataFromServer. The reply reaches handleServerData, which sets
 * hasNextPage for the next onLoadMore and then either replaces the adapter's rows (sameData false)
 * or appends to them (sameData true). page, sameData and hasNextPage are shared state that ties
 * these steps together.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.MyWelfare;
import com.zalvevia.kaoqin.main.view.SuperListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖励详情
 */
public class UserWelfareDetailActivity extends HRBaseActivity implements SuperListView.OnRefreshListener, SuperListView.OnLoadMoreListener {

    /**
     * 控件
     */
    private SuperListView mLvWelfareDetail;

    /**
     * 奖励明细适配器
     */
    private WelfareAdapter mWelfareAdapter;

    /**
     * 获取展示数据的页数
     */
    private int page = 1;
    /**
     * 是否还有下一页
     */
    private boolean hasNextPage = false;
    /**
     * 是否追加到已有数据之后
     */
    private boolean sameData = false;

    /**
     * 服务器请求
     */
    private static final int REQUEST_CODE_WELFARE_DETAIL = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_welfare_detail);
        initHeader("奖励详情");
        mLvWelfareDetail = (SuperListView) findViewById(R.id.lv_welfare_detail);
        mLvWelfareDetail.setRefresh(true);
        mLvWelfareDetail.setLoadMore(true);
        mLvWelfareDetail.setAutoLoadMore(true);
        mLvWelfareDetail.setOnRefreshListener(this);
        mLvWelfareDetail.setOnLoadListener(this);
        // The first fetch runs with page 1 and sameData false, so the first non-empty reply
        // creates the adapter.
        fetchDataFromServer(page);
    }

    /**
     * mHandler tells the two gestures apart by these what values.
     */
    private static final int MSG_REFRESH_COMPLETE = 1;
    private static final int MSG_LOADMORE_COMPLETE = 2;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, which is the main thread. handleMessage can therefore touch the list, while the
     * worker threads only send messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_COMPLETE: {
                    mLvWelfareDetail.onRefreshComplete();
                    // A refresh always starts again from page 1 with sameData false, so its reply
                    // replaces every row instead of appending.
                    page = 1;
                    sameData =false;
                    fetchDataFromServer(page);
                    break;
                }
                case MSG_LOADMORE_COMPLETE: {
                    mLvWelfareDetail.onLoadMoreComplete();
                    // page is raised before the fetch; a failed fetch takes it back.
                    page++;
                    // sameData true makes the reply append, and it also makes a failed reply lower
                    // page again.
                    sameData = true;
                    fetchDataFromServer(page);
                    break;
                }
            }
        }
    };

    /**
     * 加载更多数据监听方法
     */
    @Override
    public void onLoadMore() {
        // hasNextPage starts false and is set only by a reply, so a load-more before the first
        // reply just ends with the "没有更多了..." message.
        if (hasNextPage) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If interrupted, the thread prints the exception and still sends the
                        // message, so the fetch happens anyway.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_LOADMORE_COMPLETE);
                }
            }).start();
        } else {
            mLvWelfareDetail.onLoadMoreComplete();
            MessageUtil.showMsg(this, "没有更多了...");
        }

    }

    /**
     * 更新数据监听方法
     */
    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            }
        }).start();
    }

    /**
     * 获取指定页的奖励明细
     *
     * @param page
     */
    private void fetchDataFromServer(int page) {
        RequestParams params = new RequestParams();
        // The page number goes to the server as the "page" form field.
        params.put("page", page);
        postParams(API.GET_WELFARE_DETAIL, params, REQUEST_CODE_WELFARE_DETAIL,
                null);
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            try {
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (requestCode) {
                        case REQUEST_CODE_WELFARE_DETAIL: {
                            int curPage = jsonObject.getInt("currPage");
                            int totalPage = jsonObject.getInt("totalPage");
                            // For example, currPage 2 and totalPage 3 allow another load-more,
                            // while 3 and 3 stop it.
                            hasNextPage = curPage < totalPage;
                            JSONArray array = jsonObject.getJSONArray("data");
                            // An empty page during a refresh empties the current rows. During a
                            // load-more it keeps the rows already shown and returns before the
                            // adapter is touched.
                            if (array == null || array.length() == 0) {
                                if (!sameData && mWelfareAdapter != null){
                                    mWelfareAdapter.clear();
                                }
                                return;
                            }
                            List<MyWelfare> myWelfares = ParseJsonUtil.getObjectListAllStringField(array, MyWelfare.class);
                            // A parsed list that comes back empty changes nothing, even on a
                            // refresh.
                            if (myWelfares == null || myWelfares.size() == 0)
                                return;
                            // The adapter holds the list it was built with, so later appends go
                            // into that same list object.
                            if (mWelfareAdapter == null) {
                                mWelfareAdapter = new WelfareAdapter(this, myWelfares);
                                mLvWelfareDetail.setAdapter(mWelfareAdapter);
                            } else {
                                if (sameData) {
                                    // Changes the adapter's list in place, so notifyDataSetChanged
                                    // is needed for the ListView to redraw.
                                    mWelfareAdapter.getList().addAll(myWelfares);
                                    mWelfareAdapter.notifyDataSetChanged();
                                } else {
                                    mWelfareAdapter.refresh(myWelfares);
                                }
                            }
                            break;
                        }
                    }

                } else {
                    // For example, a load-more that raised page to 3 and got a non-"00" status
                    // puts page back to 2, so the next load-more asks for page 3 again.
                    if (sameData) {
                        page--;
                    }
                    MessageUtil.showMsg(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                // Any exception from parsing or from updating the adapter is only printed, and the
                // list stays as it was at that point.
                e.printStackTrace();
            }
        } else {
            if (sameData) {
                page--;
            }
            handleException(classSimpleName);
        }

    }

    /**
     * 奖励明细适配器
     */
    private static class WelfareAdapter extends BaseAdapter {
        private List<MyWelfare> myWelfareList;
        private LayoutInflater mInflater;

        /**
         * Keeps the caller's list reference and does not copy it; getList hands out the same
         * object.
         */
        public WelfareAdapter(Context context, List<MyWelfare> myWelfareList) {
            this.myWelfareList = myWelfareList;
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * 刷新数据集的适配器方法
         *
         * @param myWelfareList
         */
        public void refresh(List<MyWelfare> myWelfareList) {
            // Replaces the list reference and leaves the old list untouched.
            this.myWelfareList = myWelfareList;
            notifyDataSetChanged();
        }

        /**
         * 获取适配器的集合数据
         *
         * @return
         */
        public List<MyWelfare> getList() {
            return myWelfareList;
        }

        /**
         * 清空适配器的数据 并通知
         */
        public void clear() {
            // Empties the shared list in place, which is the same object getList returns.
            myWelfareList.clear();
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return myWelfareList.size();
        }

        @Override
        public Object getItem(int position) {
            return myWelfareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated and given a ViewHolder; recycled rows take theirs from
            // the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_welfare_detail,
                        parent, false);
                holder = new ViewHolder();
                holder.tvCompany = (TextView) convertView
                        .findViewById(R.id.tv_welfare_company);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_welfare_time);
                holder.tvPayMoney = (TextView) convertView
                        .findViewById(R.id.tv_welfare_pay_money);
                holder.tvMoney = (TextView) convertView
                        .findViewById(R.id.tv_welfare_money);
                holder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tv_welfare_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyWelfare welfare = myWelfareList.get(position);
            // A null entry skips binding, so a recycled row keeps whatever it showed before.
            if (welfare != null) {
                holder.tvCompany.setText(welfare.tenant_name);
                holder.tvTime.setText(welfare.cycle);
                holder.tvPayMoney.setText("￥"+welfare.pay_money);
                holder.tvMoney.setText("￥"+welfare.rebate_money);
                holder.tvStatus.setText(welfare.rebate_status);
                // Only the exact status "未返" gets the first color; every other status gets the
                // second.
                if (welfare.rebate_status.equals("未返")) {
                    holder.tvStatus.setTextColor(Color.parseColor("#FF4616"));
                } else {
                    holder.tvStatus.setTextColor(Color.parseColor("#658254"));
                }
            }
            return convertView;
        }


        /**
         * 适配器优化方法
         */
        private static class ViewHolder {
            TextView tvCompany;
            TextView tvTime;
            TextView tvPayMoney;
            TextView tvMoney;
            TextView tvStatus;
        }

    }

}
