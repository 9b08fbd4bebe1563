/*
 * Lets the user pick one or more nearby Wi-Fi routers by MAC address and hands the choice back as
 * a comma-separated string under ROUTER_ADDRESS. The incoming string is normalised into
 * routerAddressesSelected, then a scan is started behind a blocking progress dialog. When the
 * system broadcasts scan results, the receiver dismisses the dialog and showResult merges the
 * results with the stored selection. The merged list lives in the adapter, where taps toggle each
 * row's selected flag in place. Pressing back reads that list and returns the selected addresses.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该Activity 可以对附近路由器进行扫描获取其mac 地址, 以便于选择路由器地址
 */
public class EditAttendanceRule_Router_Address extends HRBaseActivity {


    /**
     * 传递路由器地址的 Intent 参数键
     */
    public static final String ROUTER_ADDRESS = "router_address";

    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyLayout;

    /**
     * Assigned in onCreate and read by detectWifiStatus, scanWifiAvailable and the receiver; a
     * null value means the device has no Wi-Fi service.
     */
    private WifiManager wifiManager;
    // wifi 扫描结果接收
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCAN_RESULTS_AVAILABLE_ACTION is registered in onResume, but the action is
            // checked anyway before results are read.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // 已经获取到了wifi 扫描结果，移除progress
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Nulling the dialog lets the next scanWifiAvailable call build a fresh one
                    // instead of reusing a dismissed instance.
                    progressDialog = null;
                }
                List<ScanResult> scanResults = wifiManager.getScanResults();
                showResult(scanResults);
            }
        }
    };

    private ScanResultAdapter scanResultAdapter;

    /**
     * Non-cancelable while showing and dismissed only by the scan receiver, so it blocks the
     * screen from startScan until results arrive.
     */
    private ProgressDialog progressDialog;

    /**
     * Upper-case, colon-free MAC strings taken from the incoming extra; stays null when that extra
     * is null or empty.
     */
    private String[] routerAddressesSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance_rule_router_address);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        initHeader("路由器地址");

        initViews();

        String router_address = getIntent().getStringExtra(ROUTER_ADDRESS);

        // The selection must be parsed before the first scan so that filterRouterAddress can mark
        // matching rows.
        handleRouterAddress(router_address);

        scanWifiAvailable();
    }


    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_mac_address_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mEmptyLayout = (LinearLayout) findViewById(R.id.ll_wifi_check_empty);

        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanWifiAvailable();
            }
        });
    }


    /**
     * 处理传入的已选路由器地址
     */
    private void handleRouterAddress(String router_address) {
        // Normalises to the form filterRouterAddress builds from BSSIDs, so stored and scanned
        // addresses match as map keys. For example, "aa:bb:cc:dd:ee:01,AABBCCDDEE02" becomes
        // {"AABBCCDDEE01", "AABBCCDDEE02"}.
        if (!TextUtils.isEmpty(router_address)) {
            if (router_address.contains(":")) {
                router_address = router_address.replace(":", "");
            }
            router_address = router_address.toUpperCase(); // 字母全部大写

            // 当有多个路由器地址,以","分隔
            if (router_address.contains(",")) {
                // String.split drops trailing empty pieces, so "A,B," gives two entries, but an
                // empty piece in the middle, as in "A,,B", is kept.
                routerAddressesSelected = router_address.split(",");
            } else {
                routerAddressesSelected = new String[]{router_address};
            }
        }
    }


    /**
     * 将路由器的扫描结果与已选地址合并, 已选的排在前面
     */
    private List<RouterAddress> filterRouterAddress(List<ScanResult> scanResults) {
        // Keyed by the normalised address, so two scan results with the same BSSID collapse into
        // one row, the later result winning.
        HashMap<String, RouterAddress> routerAddressMap = new HashMap<>();

        // 扫描的路由器地址
        for (ScanResult scanResult : scanResults) {
            RouterAddress routerAddress = new RouterAddress();
            routerAddress.ssid = scanResult.SSID;
            routerAddress.address = scanResult.BSSID.replace(":", "").toUpperCase();
            routerAddress.selected = false;

            routerAddressMap.put(routerAddress.address, routerAddress);
        }

        // 处理selected 的路由器地址
        if (routerAddressesSelected != null && routerAddressesSelected.length != 0) {
            for (String address : routerAddressesSelected) {
                if (routerAddressMap.containsKey(address)) {
                    // A stored address that was scanned keeps the scanned SSID and is only marked
                    // as selected.
                    routerAddressMap.get(address).selected = true;
                } else {
                    // A stored address that was not seen in this scan still gets a selected row,
                    // so saving does not silently drop it.
                    RouterAddress routerAddress = new RouterAddress();
                    routerAddress.ssid = "不在范围内"; // 没有扫描到路由器
                    routerAddress.address = address;
                    routerAddress.selected = true;

                    routerAddressMap.put(address, routerAddress);
                }
            }
        }

        List<RouterAddress> routerAddressList = new ArrayList<>();
        // HashMap iteration order is unspecified, so rows within each group come out in no fixed
        // order.
        for (Map.Entry<String, RouterAddress> entry : routerAddressMap.entrySet()) {
            routerAddressList.add(entry.getValue());
        }

        // Collections.sort is stable and this comparator looks only at the flag, so it moves every
        // selected row ahead of every unselected one without reordering within a group. For
        // example, [u1, s1, u2, s2] becomes [s1, s2, u1, u2].
        Collections.sort(routerAddressList, new Comparator<RouterAddress>() {
            @Override
            public int compare(RouterAddress lhs, RouterAddress rhs) {
                return lhs.selected == rhs.selected ? 0 : (lhs.selected ? -1 : 1);
            }
        });

        return routerAddressList;
    }


    /**
     * 如果为空显示空布局
     * 否则显示结果列表
     */
    private void showResult(List<ScanResult> scanResults) {
        // An empty scan shows the empty layout only when no router was passed in; stored routers
        // are still listed, as "不在范围内".
        if (scanResults == null || (scanResults.size() == 0 && routerAddressesSelected == null)) {
            // A null result list also lands here, even when stored routers exist.
            showEmptyLayout();

            if (scanResultAdapter != null) {
                scanResultAdapter.clear();
            }
            return;
        }

        showDataLayout();

        // The adapter is created on the first non-empty result and reused afterwards, so later
        // scans replace its list, along with any toggles made on rows, with a freshly merged one.
        if (scanResultAdapter == null) {
            scanResultAdapter = new ScanResultAdapter(filterRouterAddress(scanResults));
            mRecyclerView.setAdapter(scanResultAdapter);
        } else {
            scanResultAdapter.updateData(filterRouterAddress(scanResults));
        }
    }


    /**
     * 扫描所有可用的路由器
     */
    private void scanWifiAvailable() {
        // Requires Wi-Fi to be enabled and no scan dialog already showing, so repeated taps on the
        // scan button do not stack dialogs or scans.
        if (detectWifiStatus() && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在搜索附近可用wifi");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The results arrive asynchronously through mWifiScanReceiver, which is registered in
            // onResume.
            wifiManager.startScan();
        }
    }


    private void showEmptyLayout() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }


    private void showDataLayout() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册wifi 扫描结果接收
        registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销wifi 扫描结果接收
        unregisterReceiver(mWifiScanReceiver);
    }


    /**
     * 检测设备现在的wifi 状态, wifi 不可用时弹出提示
     */
    private boolean detectWifiStatus() {
        // Stays false unless the Wi-Fi service exists and is enabled. In every other case a
        // non-cancelable dialog is shown instead, and each of its buttons ends the activity.
        boolean isEnabled = false;

        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                isEnabled = true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("网络提示")
                        .setMessage("您的设备没有打开无线网络(WIFI),请打开后使用该功能。").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system wireless settings and then finishes, so the user has to
                        // re-enter this screen after turning Wi-Fi on.
                        NetUtil.goWirelessSettings(EditAttendanceRule_Router_Address.this);
                        finish();
                    }
                }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                // Skips the dialog when the activity is already finishing, since a window cannot
                // be attached to it then.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("网络提示")
                    .setMessage("您的设备不支持无线网络(WIFI),无法使用该功能。").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            if (!isFinishing()) {
                dialog.show();
            }
        }

        return isEnabled;
    }

    @Override
    public void onBackPressed() {
        // Stays empty when no scan result ever built the adapter or when nothing is selected, and
        // that empty string is what the caller receives.
        String router_address = "";
        
        if (scanResultAdapter != null) {
            List<RouterAddress> routerAddresses = scanResultAdapter.getData();
            if (routerAddresses != null && routerAddresses.size() != 0) {
                // 将所有选择的路由器拼接起来,以","分隔
                StringBuilder builder = new StringBuilder();

                // Joins selected addresses in list order without colons. For example, selected
                // rows AABBCCDDEE01 and AABBCCDDEE02 give "AABBCCDDEE01,AABBCCDDEE02".
                for (RouterAddress routerAddress : routerAddresses) {
                    if (routerAddress.selected) {
                        if (builder.length() == 0) {
                            builder.append(routerAddress.address);
                        } else {
                            builder.append("," + routerAddress.address);
                        }
                    }
                }
                router_address = builder.toString();
            }
        }

        Intent intent = new Intent();
        intent.putExtra(ROUTER_ADDRESS, router_address);
        // Back always reports RESULT_OK, so the caller gets the current selection rather than a
        // cancellation.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 路由器地址实体类
     */
    private static class RouterAddress {
        /**
         * 路由器SSID
         */
        public String ssid;
        /**
         * 路由器地址
         */
        public String address;
        /**
         * 是否已经被选择
         */
        public boolean selected;
    }


    /**
     * 该类用于对扫描的设备路由器地址的展示,选择
     */
    private static class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ViewHolder> {

        /**
         * Owned by the adapter after construction or updateData; onBackPressed reads the same
         * list, including selection changes made by taps.
         */
        private List<RouterAddress> routerAddresses;

        public ScanResultAdapter(List<RouterAddress> routerAddresses) {
            this.routerAddresses = routerAddresses;
        }

        public void updateData(List<RouterAddress> routerAddresses) {
            this.routerAddresses = routerAddresses;

            notifyDataSetChanged();
        }

        public List<RouterAddress> getData() {
            return this.routerAddresses;
        }

        public void clear() {
            this.routerAddresses.clear();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_edit_attendance_rule_router_address, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The row's position is stored as the view tag so the click listener reads the
            // position at click time rather than relying on captured state.
            RouterAddress routerAddress = routerAddresses.get(position);

            holder.ssid.setText(routerAddress.ssid);
            holder.address.setText(routerAddress.address);
            holder.selected.setVisibility(routerAddress.selected ?  View.VISIBLE : View.INVISIBLE);

            holder.view.setTag(position);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    // Toggles the flag on the shared RouterAddress object and redraws only that
                    // row, which shows or hides the check mark.
                    routerAddresses.get(position).selected = !routerAddresses.get(position).selected;
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return routerAddresses.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            View view;

            TextView ssid;
            TextView address;
            ImageView selected;

            public ViewHolder(View itemView) {
                super(itemView);

                view = itemView;

                ssid = (TextView) itemView.findViewById(R.id.tv_item_edit_attendance_rule_router_ssid);
                address = (TextView) itemView.findViewById(R.id.tv_item_edit_attendance_rule_router_address);
                selected = (ImageView) itemView.findViewById(R.id.iv_item_edit_attendance_rule_router);
            }
        }

    }

}
