/*
 * Shows a paged list of leave approvals that can be filtered by leave type, applicant and approval
 * status, and lets the user approve an item and open its detail page. Every server call goes
 * through postToServer with a request code, and handleServerData switches on that code to fill the
 * list, open a picker dialog, or reload after a commit. The fragment keeps shared paging state
 * (pageNum, isLoadMore, hasNextPage) and filter fields (-1 means no filter). Any filter change
 * resets to page 1 and reloads. Pull-to-refresh and load-more wait one second on a background
 * thread, then post a message to a Handler that issues the request.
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
import com.zalvevia.kaoqin.main.adapter.ApproveAdapter;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.entity.WorkApprove;
import com.zalvevia.kaoqin.main.entity.WorkApproveStatus;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;
import com.zalvevia.kaoqin.main.entity.WorkLeaveType;
import com.zalvevia.kaoqin.main.entity.WorkUser;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;
import com.zalvevia.kaoqin.main.widget.ApproveDialog;
import com.zalvevia.kaoqin.main.widget.SelectApproveStatusDialog;
import com.zalvevia.kaoqin.main.widget.SelectCopierDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveLeaderDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveTypeDialog;
import com.zalvevia.kaoqin.main.widget.SelectWorkUserDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {
    /**
     * Request codes tag each postToServer call so handleServerData can tell the replies apart;
     * REQUEST_CODE_DEFAULT is the approval list itself. LEADERS and COPIERS call the same URL and
     * differ only in which dialog the reply opens.
     */
    private static final int REQUEST_CODE_DEFAULT = 0;
    private static final int REQUEST_CODE_LEAVE_TYPE = 1;
    private static final int REQUEST_CODE_LEAVE_USER = 2;
    private static final int REQUEST_CODE_LEADERS = 3;
    private static final int REQUEST_CODE_APPROVE_COMMIT = 4;
    private static final int REQUEST_CODE_COPIERS = 5;

    /**
     * Page size sent as "limit" with every list request.
     */
    private static final int LIMIT = 20;

    private Button mBtnLeaveType, mBtnLeaveUser, mBtnApproveStatus;
    private SuperListView mApproveList;

    private ApproveAdapter mAdapter;
    /**
     * One-based page of the last list request. A successful reply overwrites it with the server's
     * currPage.
     */
    private int pageNum = 1;

    /**
     * True while a load-more request is pending. It decides whether a reply is appended to the
     * adapter or replaces its rows, and it is cleared when that reply is handled.
     */
    private boolean isLoadMore = false;
    /**
     * Set from each list reply (totalPage > currPage). onLoadMore reads it to decide whether to
     * request another page. It starts false, so load-more does nothing until a reply arrives.
     */
    private boolean hasNextPage = false;

    // 查询条件
    private int has_approvaled = -1; // 是否已经审批，0-未审批，1-已审批
    private int be_approval_user_id = -1; // 申请人ID
    private int type_id = -1; // 请假的类型ID

    // 审批结果提交时参数
    private WorkLeaveLeader selectedLeader; // 选择的领导
    /**
     * Holds the most recent approve dialog. Leader and copier replies write into it, so those
     * requests only make sense after showApproveDialog has created it.
     */
    private ApproveDialog approveDialog;

    /**
     * Message "what" values for the handler below. They are separate from the request codes above.
     */
    private static final int REFRESH_DATA = 1000; // 刷新数据
    private static final int LOAD_DATA = 2000; // 加载进来数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_approve, container,
                false);

        // Views must exist before the first request, because its reply uses mApproveList to attach
        // the adapter.
        initViews(view);

        // All filters start at -1, so the first load is unfiltered page 1.
        getApproveList(pageNum);

        return view;
    }

    @SuppressWarnings("deprecation")
    private void initViews(View view) {
        mBtnLeaveType = (Button) view
                .findViewById(R.id.btn_approve_leave_type);
        mBtnLeaveType.setOnClickListener(this);

        mBtnLeaveUser = (Button) view.findViewById(R.id.btn_approve_user);
        mBtnLeaveUser.setOnClickListener(this);

        mBtnApproveStatus = (Button) view
                .findViewById(R.id.btn_approve_status);
        mBtnApproveStatus.setOnClickListener(this);

        mApproveList = (SuperListView) view.findViewById(R.id.lv_approve_list);
        // Turns on pull-to-refresh and automatic load-more; the callbacks are onRefresh and
        // onLoadMore in this class.
        mApproveList.setRefresh(true);
        mApproveList.setLoadMore(true);
        mApproveList.setAutoLoadMore(true);
        mApproveList.setOnRefreshListener(this);
        mApproveList.setOnLoadListener(this);
        mApproveList.setOnItemClickListener(this);
    }

    /**
     * Builds the fixed choices for the status picker. The "全部" entry uses -1, which getApproveList
     * treats as no filter, so picking it drops has_approvaled from the request.
     */
    private List<WorkApproveStatus> initApproveStatus() {
        List<WorkApproveStatus> approveStatus = new ArrayList<WorkApproveStatus>();
        WorkApproveStatus status1 = new WorkApproveStatus();
        status1.statusName = "未审批";
        status1.statusId = 0;
        WorkApproveStatus status2 = new WorkApproveStatus();
        status2.statusName = "已审批";
        status2.statusId = 1;
        WorkApproveStatus status3 = new WorkApproveStatus();
        status3.statusName = "全部";
        status3.statusId = -1;
        approveStatus.add(status1);
        approveStatus.add(status2);
        approveStatus.add(status3);
        return approveStatus;
    }

    @Override
    public void onClick(View v) {
        // The leave-type and applicant buttons first fetch their choices from the server, and the
        // dialog opens in the reply. The status button uses the local list and opens its dialog at
        // once.
        switch (v.getId()) {
        case R.id.btn_approve_leave_type:
            postToServer(API.GET_LEVAE_TYPE_URL, null,
                    REQUEST_CODE_LEAVE_TYPE, null);
            break;

        case R.id.btn_approve_user:
            postToServer(API.GET_APPROVE_USER_LIST_URL, null,
                    REQUEST_CODE_LEAVE_USER, null);
            break;

        case R.id.btn_approve_status:
            List<WorkApproveStatus> approveStatus = initApproveStatus();
            final SelectApproveStatusDialog dialog = new SelectApproveStatusDialog(
                    getActivity(), approveStatus);
            dialog.setApproveStatusClickListener(new SelectApproveStatusDialog.ApproveStatusClickListener() {

                @Override
                public void onApproveStatusClick(WorkApproveStatus status) {
                    dialog.dismiss();
                    mBtnApproveStatus.setText(status.statusName);
                    has_approvaled = status.statusId;

                    // Page is reset and isLoadMore cleared so the reply replaces the adapter's
                    // rows instead of appending them.
                    pageNum = 1;
                    isLoadMore = false;
                    getApproveList(pageNum);
                }
            });
            dialog.show();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's object is read through the parent list, and only its data_id is passed on, as
        // a string extra named "data_id".
        ListView listView = (ListView) parent;
        WorkApprove approve = (WorkApprove) listView.getItemAtPosition(position);
        if (approve != null) {
            Intent intent = new Intent();
            intent.putExtra("data_id", String.valueOf(approve.data_id));
            HRUtils.openActivityWithData(intent, getActivity(),
                    AboutLeaveDetailActivity.class);
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
            Boolean isSuccess, int requestCode) {
        // On failure, the else branch at the end runs instead of this switch.
        if (isSuccess) {
            switch (requestCode) {
            case REQUEST_CODE_DEFAULT:
                try {
                    // A status_code of "00" means success throughout this method. Any other code
                    // shows the server's "message".
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("00")) {
                        // Example: currPage 2 with totalPage 5 gives hasNextPage true; currPage 5
                        // with totalPage 5 gives false, so the next onLoadMore only shows a
                        // message.
                        pageNum = jsonObject.getInt("currPage");
                        int totalPage = jsonObject.getInt("totalPage");
                        if (totalPage > pageNum) {
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty page during load-more keeps the rows already shown and just
                        // says the bottom is reached. An empty first page, such as after a filter
                        // change, clears the adapter so stale rows don't remain.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            if (isLoadMore) {
                                isLoadMore = false;
                                MessageUtil
                                        .showMsg(getActivity(), "已经到底了...");
                            } else {
                                if (mAdapter != null) {
                                    mAdapter.clearData();
                                }
                                MessageUtil.showMsg(getActivity(), "未查询到相关数据");
                            }
                        } else {
                            try {
                                List<WorkApprove> approves = ParseJsonUtil
                                        .getList(jsonArray, WorkApprove.class);
                                if (approves != null) {
                                    // The first non-empty reply creates the adapter and wires each
                                    // row's approve button to showApproveDialog. Later replies
                                    // reuse it and either append (load-more) or replace (refresh,
                                    // filter, commit).
                                    if (mAdapter == null) {
                                        mAdapter = new ApproveAdapter(
                                                getActivity(), approves);
                                        mApproveList.setAdapter(mAdapter);

                                        mAdapter.setOnGoApproveClickListener(new ApproveAdapter.OnGoApproveClickListener() {

                                            @Override
                                            public void goApprove(
                                                    WorkApprove approve) {
                                                showApproveDialog(approve);
                                            }
                                        });
                                    } else {
                                        if (isLoadMore) {
                                            isLoadMore = false;
                                            mAdapter.addData(approves);
                                        } else {
                                            mAdapter.refreshData(approves);
                                        }
                                    }
                                } else {
                                    MessageUtil.showMsg(getActivity(),
                                            "数据查询失败,请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A rejected load-more undoes the pageNum++ done in the LOAD_DATA handler,
                        // so the next attempt asks for the same page again.
                        if (isLoadMore) {
                            isLoadMore = false;
                            pageNum--;
                        }
                        MessageUtil.showMsg(getActivity(),
                                jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_CODE_LEAVE_TYPE:
                try {
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("00")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            List<WorkLeaveType> list = ParseJsonUtil.getList(
                                    jsonArray, WorkLeaveType.class);

                            if (list != null && list.size() != 0) {

                                // Adds a catch-all entry with id -1 at the end of the server's
                                // list, labelled from resources. Choosing it sets type_id to -1
                                // and removes the leave-type filter.
                                WorkLeaveType type = new WorkLeaveType();
                                type.leave_name = getResources().getString(
                                        R.string.approve_leave_type);
                                type.id = -1;
                                list.add(type);
                                final SelectLeaveTypeDialog leaveTypeDialog = new SelectLeaveTypeDialog(
                                        getActivity(), list);
                                leaveTypeDialog
                                        .setLeaveTypeClickListener(new SelectLeaveTypeDialog.LeaveTypeClickListener() {

                                            @Override
                                            public void onLeaveTypeClick(
                                                    WorkLeaveType type) {
                                                leaveTypeDialog.dismiss();
                                                // The chosen type becomes the filter and the button
                                                // label, and the list restarts at page 1.
                                                type_id = type.id;
                                                mBtnLeaveType
                                                        .setText(type.leave_name);

                                                pageNum = 1;
                                                isLoadMore = false;
                                                getApproveList(pageNum);
                                            }
                                        });
                                leaveTypeDialog.show();
                            } else {
                                MessageUtil.showMsg(getActivity(), "未查询到相关数据");
                            }
                        } else {
                            MessageUtil.showMsg(getActivity(), "未查询到相关数据");
                        }
                    } else {
                        MessageUtil.showMsg(getActivity(),
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_CODE_LEAVE_USER:
                try {
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("00")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            List<WorkUser> workUsers = ParseJsonUtil.getList(
                                    jsonArray, WorkUser.class);
                            if (workUsers != null && workUsers.size() != 0) {

                                // Same pattern as leave types: a -1 entry at the end clears the
                                // applicant filter when chosen.
                                WorkUser user = new WorkUser();
                                user.user_name = getResources().getString(
                                        R.string.approve_username);
                                user.id = -1;
                                workUsers.add(user);
                                final SelectWorkUserDialog dialog = new SelectWorkUserDialog(
                                        getActivity(), workUsers);
                                dialog.setWorkUserClickListener(new SelectWorkUserDialog.WorkUserClickListener() {

                                    @Override
                                    public void onWorkUserClick(WorkUser workUser) {
                                        dialog.dismiss();
                                        // The chosen user's id becomes be_approval_user_id in the
                                        // next list request.
                                        be_approval_user_id = workUser.id;
                                        mBtnLeaveUser
                                                .setText(workUser.user_name);

                                        pageNum = 1;
                                        isLoadMore = false;
                                        getApproveList(pageNum);
                                    }
                                });
                                dialog.show();
                            } else {
                                MessageUtil.showMsg(getActivity(), "未查询到相关数据");
                            }
                        } else {
                            MessageUtil.showMsg(getActivity(), "未查询到相关数据");
                        }
                    } else {
                        MessageUtil.showMsg(getActivity(),
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_CODE_LEADERS:
                try {
                    String status_code = jsonObject.getString("status_code");
                    // On success, a single-choice leader dialog opens. Choosing a leader stores it
                    // in selectedLeader and shows its name in approveDialog, and cancelling hides
                    // that info. If the parsed list is empty, nothing is shown.
                    if (status_code.equals("00")) { // 获取领导信息成功
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            List<WorkLeaveLeader> list = ParseJsonUtil.getList(
                                    jsonArray, WorkLeaveLeader.class);
                            if (list != null && list.size() != 0) {
                                final SelectLeaveLeaderDialog leaveLeaderDialog = new SelectLeaveLeaderDialog(
                                        getActivity(), list);
                                leaveLeaderDialog
                                        .setOnLeaveLeaderClickListener(new SelectLeaveLeaderDialog.LeaveLeaderClickListener() {

                                            @Override
                                            public void onLeaderclick(
                                                    WorkLeaveLeader leader) {
                                                leaveLeaderDialog.dismiss();
                                                // selectedLeader is read later by the approve
                                                // dialog's confirm handler when isNeedLeader() is
                                                // true.
                                                selectedLeader = leader;
                                                approveDialog
                                                        .setLeaderInfo(selectedLeader.user_name);
                                            }
                                        });
                                leaveLeaderDialog
                                        .setOnLeaveLeaderCancleClickListener(new SelectLeaveLeaderDialog.LeaveLeaderCancleClickListener() {
                                            @Override
                                            public void onCancelclick() {
                                                approveDialog.hideLeaderInfo();
                                            }
                                        });
                                leaveLeaderDialog.show();
                            }
                        } else {
                            MessageUtil.showMsg(getActivity(), "未查询到相关领导信息");
                        }
                    } else {
                        MessageUtil.showMsg(getActivity(), "获取领导信息失败,请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The server's message is shown without checking status_code. The list is then
            // reloaded from page 1 so the item's new approval state appears.
            case REQUEST_CODE_APPROVE_COMMIT:
                try {
                    MessageUtil.showMsg(getActivity(),
                            jsonObject.getString("message"));

                    pageNum = 1;
                    isLoadMore = false;
                    getApproveList(pageNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Uses the same leader data as REQUEST_CODE_LEADERS, but in a multi-select dialog. The
            // chosen list goes to approveDialog.setCopierInfo, and approveDialog.copiersId is read
            // at commit.
            case REQUEST_CODE_COPIERS:
                try {
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("00")) { // 获取领导信息成功
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            List<WorkLeaveLeader> copierList = ParseJsonUtil
                                    .getList(jsonArray, WorkLeaveLeader.class);
                            if (copierList != null && copierList.size() != 0) {
                                final SelectCopierDialog copierDialog = new SelectCopierDialog(
                                        getActivity(), copierList);
                                copierDialog
                                        .setOnCopierOkClickListener(new SelectCopierDialog.CopierOkClickListener() {

                                            @Override
                                            public void onOKclick(
                                                    List<WorkLeaveLeader> leaders) {
                                                copierDialog.dismiss();
                                                approveDialog
                                                        .setCopierInfo(leaders);
                                            }
                                        });
                                copierDialog
                                        .setOnCopierCancleClickListener(new SelectCopierDialog.CopierCancleClickListener() {
                                            @Override
                                            public void onCancelclick() {
                                                copierDialog.dismiss();
                                                approveDialog.hideCopierInfo();
                                            }
                                        });
                                copierDialog.show();
                            }
                        } else {
                            MessageUtil.showMsg(getActivity(), "未查询到相关领导信息");
                        }
                    } else {
                        MessageUtil.showMsg(getActivity(), "获取领导信息失败,请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        } else {
            // Any failed request, whatever its request code, goes to the shared exception handler;
            // a failed load-more takes its page back first.
            if (requestCode == REQUEST_CODE_DEFAULT && isLoadMore) {
                isLoadMore = false;
                pageNum--;
            }
            handleException(classSimpleName);
        }
    }

    /**
     * Builds the list request body. When no filter is set, it sends only page and limit. Otherwise
     * it adds each filter that is not -1. Example: has_approvaled 1, be_approval_user_id 7 and
     * type_id -1 give {"has_approvaled":1,"be_approval_user_id":7,"page":1,"limit":20}.
     */
    private void getApproveList(int page) {
        JSONObject jsonObject;
        try {
            if (has_approvaled == -1 && be_approval_user_id == -1
                    && type_id == -1) {
                jsonObject = new JSONObject();
                jsonObject.put("page", page);
                jsonObject.put("limit", LIMIT);
                postToServer(API.GET_APPROVE_LIST_URL, jsonObject, REQUEST_CODE_DEFAULT,
                        "正在加载...");
            } else {
                jsonObject = new JSONObject();
                if (has_approvaled != -1) {
                    jsonObject.put("has_approvaled", has_approvaled);
                }
                if (be_approval_user_id != -1) {
                    jsonObject.put("be_approval_user_id", be_approval_user_id);
                }
                if (type_id != -1) {
                    jsonObject.put("type_id", type_id);
                }
                jsonObject.put("page", page);
                jsonObject.put("limit", LIMIT);
                postToServer(API.GET_APPROVE_LIST_URL, jsonObject,
                        REQUEST_CODE_DEFAULT, "正在加载...");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new dialog per click and replaces the approveDialog field, so leader and copier
     * replies always target the latest dialog. The approve item is captured as final for the
     * confirm callback.
     */
    private void showApproveDialog(final WorkApprove approve) {
        approveDialog = new ApproveDialog(getActivity()); // 审批对话框
        approveDialog
                .setOnApproveSureClickListener(new ApproveDialog.ApproveSureClickListener() {

                    @Override
                    public void onApproveSureClick(String approval_idea,
                            String approval_result) {
                        try {
                            // The dialog reports whether a leader or copiers are required. Those
                            // fields are added only then, and they depend on earlier LEADERS and
                            // COPIERS replies having filled selectedLeader and copiersId.
                            boolean isNeedLeader = approveDialog
                                    .isNeedLeader();
                            boolean isNeedCopier = approveDialog
                                    .isNeedCopier();
                            JSONObject jsonObject = new JSONObject();
                            // Both the approval record id and its data_id are sent; the commit
                            // reply is handled under REQUEST_CODE_APPROVE_COMMIT.
                            jsonObject.put("id", approve.id);
                            jsonObject.put("data_id", approve.data_id);
                            jsonObject.put("approval_idea", approval_idea);
                            jsonObject
                                    .put("approval_result", approval_result);
                            if (isNeedLeader) {
                                jsonObject
                                        .put("leaders", selectedLeader.user_id);
                            }
                            if (isNeedCopier) {
                                jsonObject.put("copies",
                                        approveDialog.copiersId);
                            }
                            postToServer(API.COMMIT_APPROVE_RESULT_URL,
                                    jsonObject, REQUEST_CODE_APPROVE_COMMIT,
                                    null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        approveDialog
                .setOnSelectLeaderClickListener(new ApproveDialog.SelectLeaderClickListener() {

                    @Override
                    public void onSelectLeaderClick(int code) {
                        // 0: 选择领导，1: 选择抄送人
                        if (code == 0) {
                            // The two codes call the same endpoint; only the request code decides
                            // whether handleServerData opens the single leader picker or the
                            // copier picker.
                            postToServer(API.GET_LEVAE_LEADER_URL, null,
                                    REQUEST_CODE_LEADERS, null);
                        } else if (code == 1) {
                            postToServer(API.GET_LEVAE_LEADER_URL, null,
                                    REQUEST_CODE_COPIERS, null);
                        }
                    }
                });
        approveDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_DATA:
                pageNum = 1;
                isLoadMore = false;
                getApproveList(pageNum);
                // The refresh indicator is closed right after the request is sent, not when its
                // reply arrives.
                mApproveList.onRefreshComplete();
                break;

            case LOAD_DATA:
                // The local page is moved forward before the request; the reply then sets pageNum
                // to the server's currPage, and a failure takes it back.
                pageNum++;
                isLoadMore = true;
                getApproveList(pageNum);
                // The load-more footer is closed as soon as the request is sent. The reply is then
                // appended because isLoadMore is true.
                mApproveList.onLoadMoreComplete();
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onRefresh() {
        // 重新获取数据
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
        // hasNextPage comes from the last list reply. Without a next page, the footer is closed at
        // once and a message is shown, and no request is made.
        if (hasNextPage) {
            // 加载更多数据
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
            // The footer must be closed here too, since no LOAD_DATA message will arrive to close
            // it.
            mApproveList.onLoadMoreComplete();
            MessageUtil.showMsg(getActivity(), "没有了...");
        }
    }
}
