/*
 * Lets the user clock in over WiFi by matching the router MAC addresses of their work points
 * against the access points the device can see. On create, if WiFi is on, it fetches the user's
 * work points from the server and splits their MAC fields into one CheckAddress per address. It
 * then starts a scan, and mWifiScanReceiver hands the results to compareMacAddress. That method
 * marks matching rows as clickable, puts them first, and gives the list to the RecyclerView
 * adapter. Tapping an enabled row calls onWiFiCheckClick, which posts the check-in;
 * handleServerData handles both responses, told apart by request code.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.entity.WorkPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiCheckActivity extends BDLocationActivity implements OnWiFiCheckClickListener {

	/**请求码
	 * */
	private static final int REQUEST_CODE_GET_CHECK_POINT = 0;
	private static final int REQUEST_CODE_WIFI_CHECK = 1;
	/**打卡点集合实体
	 * */
	private List<CheckAddress> checkAddressList;
	/**控件相关成员变量
	 * */
	private LinearLayout mLlWifiCheckEmpty,mLlWifiCheckData;
	private RecyclerView mMacAddressList;
	private AddressAdapter mAddressAdapter;
	/**WiFi管理类
	 * */
	private WifiManager wifiManager;
	/**
	 * Also serves as a scan-in-progress flag: scanWifiAvailable starts a scan only when no dialog
	 * is showing, and the receiver dismisses it and sets it to null.
	 */
	private ProgressDialog progressDialog;
	/**Activity回调函数
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_check);
		initHeader("WiFi打卡");
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		initViews();
		setLocationEnable(null);
		// Work points are requested only when WiFi is usable; otherwise detectWifiStatus has
		// already shown a dialog whose buttons finish the activity.
		if (detectWifiStatus()) {
			getWorkPoints();
		}
	}
	private void initViews() {
		mLlWifiCheckData = (LinearLayout) findViewById(R.id.ll_wifi_check_data);
		mLlWifiCheckEmpty = (LinearLayout) findViewById(R.id.ll_wifi_check_empty);
		mMacAddressList = (RecyclerView) findViewById(R.id.rv_mac_address_list);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mMacAddressList.setLayoutManager(manager);

		// The manual rescan goes through the same WiFi check, so a disabled radio shows the dialog
		// again instead of scanning.
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detectWifiStatus()) {
					scanWifiAvailable();
				}
			}
		});
	}
	/**
	 * A JSONException while building the body is only printed; the request still goes out with
	 * whatever fields were put.
	 */
	private void getWorkPoints() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", HRApp.mSysUser.id);
			jsonObject.put("point_type", "APP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postToServer(API.GET_CHECK_POINT_URL, jsonObject, REQUEST_CODE_GET_CHECK_POINT, null);
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			try {
				// "00" marks success; any other code shows the server's message. Exceptions while
				// reading the response are printed and leave the screen unchanged.
				if (jsonObject.getString("status_code").equals("00")) {
					switch (requestCode) {
						case REQUEST_CODE_GET_CHECK_POINT: {
							//获取打卡点数据后开始扫描wifi
							JSONArray array = jsonObject.getJSONArray("data");
							if (array.length() == 0) {
								showEmptyLayout();
								return;
							}
							//获取mac地址集合
							List<WorkPoint> workPointList = ParseJsonUtil.getList(array, WorkPoint.class);
							if (workPointList == null || workPointList.size() == 0) {
								showEmptyLayout();
								return;
							}
							checkAddressList = new ArrayList<>();
							for (WorkPoint workPoint : workPointList) {
								if (!TextUtils.isEmpty(workPoint.router_mac_address)) {
									String router_address;
									// MACs are normalized to the form used for scan BSSIDs in
									// compareMacAddress: colons removed, then uppercased. For
									// example, "aa:bb:cc:dd:ee:ff,11:22:33:44:55:66" becomes
									// "AABBCCDDEEFF,112233445566" and yields two entries for the
									// same point.
									if (workPoint.router_mac_address.contains(":")){
										router_address = workPoint.router_mac_address.replace(":", "").toUpperCase();
									}
									else {
										router_address = workPoint.router_mac_address.toUpperCase();
									}
									workPoint.router_mac_address = router_address;
									String[] routerAddresses;
									if (router_address.contains(",")) {
										routerAddresses = router_address.split(",");
									}
									else {
										routerAddresses = new String[]{router_address};
									}
									for (String address : routerAddresses) {
										CheckAddress checkAddress = new CheckAddress();
										checkAddress.point_id = workPoint.id;
										checkAddress.workx = workPoint.point_x;
										checkAddress.worky = workPoint.point_y;
										checkAddress.address = address;
										checkAddressList.add(checkAddress);
									}
								}
							}
							// Reached when every returned point had an empty MAC field; the empty
							// layout is shown and no scan starts.
							if (checkAddressList.size() == 0) {
								showEmptyLayout();
								return;
							}
							showDataLayout();
							// Scan results arrive later through mWifiScanReceiver, which performs
							// the comparison.
							scanWifiAvailable();
						}
						break;
						case REQUEST_CODE_WIFI_CHECK: {
							JSONObject data = jsonObject.getJSONObject("data");
							String userName = data.getString("user_name");
							String workDateTime = data.getString("work_datetime");
							// The dialog is not cancelable, so only its button closes it, and that
							// button also finishes the activity.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("提示")
									.setMessage(userName + "打卡成功\n" + "打卡时间:" + workDateTime)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	private void scanWifiAvailable() {
		if (progressDialog == null || !progressDialog.isShowing()){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在搜索附近可用wifi");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			wifiManager.startScan();
		}
	}
	/**
	 * Marks each entry as in range or not and orders in-range entries first. For example, if the
	 * server lists A, B and C and the scan sees only B, then B gets index 0 and A and C get 1 and
	 * 2 in HashMap iteration order, so B is listed first. With no scan results or no overlap,
	 * every entry is marked out of range and the order stays as it was.
	 */
	private void compareMacAddress(List<CheckAddress> checkAddressList, List<ScanResult> scanResultList) {
		if (checkAddressList == null || checkAddressList.size() == 0) {
			//无打卡点集合,显示空界面
			showEmptyLayout();
			return;
		}
		// Clears labels from the previous scan, because an entry later counts as out of range only
		// when its ssid is empty.
		for (CheckAddress checkAddress : checkAddressList) {
			checkAddress.ssid = null;
		}
		//附近可搜索的wifi列表为空
		if (scanResultList == null || scanResultList.size() == 0) {
			allWifiUnavailable();
		}
		else {
			//可搜索WiFi,比对
			//服务器返回数据
			List<String> serverAddress = new ArrayList<>();
			Map<String, CheckAddress> checkAddressMap = new HashMap<>();
			for (CheckAddress checkAddress : checkAddressList) {
				serverAddress.add(checkAddress.address);
				checkAddressMap.put(checkAddress.address, checkAddress);
			}
			//附近的WiFi
			List<String> nearAddress = new ArrayList<>();
			Map<String, ScanResult> scanResultMap = new HashMap<>();
			for (ScanResult scanResult : scanResultList) {
				// Scan BSSIDs are normalized the same way as the server addresses so that the
				// string comparison in retainAll matches.
				String address = scanResult.BSSID.replace(":", "").toUpperCase();
				nearAddress.add(address);
				scanResultMap.put(address, scanResult);
			}
			//交集为在范围内的可打卡wifi
			serverAddress.retainAll(nearAddress);
			if (serverAddress.size() == 0) {
				//无交集,附近无打卡wifi
				allWifiUnavailable();
			}
			else {
				int index = 0;
				for (String address : serverAddress) {
					checkAddressMap.get(address).ssid = scanResultMap.get(address).SSID + "(范围内)";
					checkAddressMap.get(address).clickable = true;
					checkAddressMap.get(address).index = index;
					index++;
				}
				// The list is refilled from the map, so it ends up with one entry per distinct
				// address. It stays the same object the adapter already holds.
				checkAddressList.clear();
				//遍历剩余结果并组装最终数据
				for (Map.Entry<String, CheckAddress> entry : checkAddressMap.entrySet()) {
					CheckAddress checkAddress = entry.getValue();
					if (TextUtils.isEmpty(checkAddress.ssid)) {
						//不在范围内,不可点击
						checkAddress.ssid = "不在范围内";
						checkAddress.clickable = false;
						checkAddress.index = index;
						index++;
					}
					checkAddressList.add(checkAddress);
					// Each entry has an index by the time it is added, so compareTo never sees a
					// null index here.
					Collections.sort(checkAddressList);
				}
			}

		}
		// Whichever branch ran above, the adapter is created or refreshed so that the list shows
		// the new labels.
		if (mAddressAdapter == null) {
			//第一次加载数据
			mAddressAdapter = new AddressAdapter(checkAddressList, this);
			mMacAddressList.setAdapter(mAddressAdapter);
		}
		else {
			mAddressAdapter.updateData(checkAddressList);
		}
	}
	//全部标记为不在范围内
	private void allWifiUnavailable() {
		for (CheckAddress checkAddress: checkAddressList) {
			checkAddress.ssid = "不在范围内";
			checkAddress.clickable = false;
		}
	}
	@Override
	public void onWiFiCheckClick(Object object) {
		// The object is the entry stored in the row's tag by AddressAdapter.
		CheckAddress checkAddress = (CheckAddress) object;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("point_id", checkAddress.point_id);
			jsonObject.put("work_mac_address", checkAddress.address);
			jsonObject.put("work_address", mAddressStr);
			jsonObject.put("work_x", mLongitude);
			jsonObject.put("work_y", mLatitude);
			// The distance is measured from the current position to the work point. workx is
			// longitude and worky is latitude; a point without coordinates (or no fix yet) leaves
			// the distance out.
			jsonObject.put("distance", DistanceUtil.getDistance(
					new LatLng(mLatitude, mLongitude),
					new LatLng(Double.parseDouble(checkAddress.worky), Double.parseDouble(checkAddress.workx))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is sent even if building the body failed partway; it then carries only the
		// fields put before the failure.
		postToServer(API.WIFI_WORK_CHECK, jsonObject, REQUEST_CODE_WIFI_CHECK, null);
	}
	/**无结果界面
	 * */
	private void showEmptyLayout() {
		mLlWifiCheckData.setVisibility(View.GONE);
		mLlWifiCheckEmpty.setVisibility(View.VISIBLE);
	}
	/**有结果界面
	 * */
	private void showDataLayout() {
		mLlWifiCheckData.setVisibility(View.VISIBLE);
		mLlWifiCheckEmpty.setVisibility(View.GONE);
	}

	/**
	 * Each scan-results broadcast ends any running progress dialog and re-runs the comparison with
	 * the current work point list.
	 */
	private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				List<ScanResult> scanResultList = wifiManager.getScanResults();
				compareMacAddress(checkAddressList, scanResultList);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume so that results from the scan started in onCreate are delivered
		// while the screen is active.
		registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWifiScanReceiver);
	}
	/**检测wifi是否可用
	 * */
	private boolean detectWifiStatus() {
		//检测基础条件
		boolean isWifiEnable;
		// Returns true only when the WiFi service exists and the radio is on. In the other cases
		// it shows a non-cancelable dialog, and every button of that dialog finishes the activity.
		if (wifiManager != null) {
			if (wifiManager.isWifiEnabled()) {
				isWifiEnable = true;
			}
			else {
				isWifiEnable = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("网络提示")
						.setMessage("您的设备没有打开无线网络(WIFI),请打开后使用该功能。")
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NetUtil.goWirelessSettings(WifiCheckActivity.this);
								finish();
							}
						})
						.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				// Skips showing the dialog when the activity is already finishing.
				if (!isFinishing()) {
					dialog.show();
				}
			}
		}
		else {
			isWifiEnable = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("网络提示")
					.setMessage("您的设备不支持无线网络(WIFI),无法使用该功能。")
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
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
		return isWifiEnable;
	}

	/**遍历集合时查看使用的实体,内部类
	 * */
	private static class CheckAddress implements Comparable {

		public int point_id;
		public String address;
		public String ssid;
		public String workx;
		public String worky;
		/**
		 * Sort key set by compareMacAddress; it stays null until a scan finds an overlap.
		 */
		public Integer index;
		public boolean clickable;

		/**
		 * Ascending by index, so rows numbered from 0 (in range) come before the rest.
		 */
		@Override
		public int compareTo(Object another) {
			return this.index.compareTo(((CheckAddress) another).index);
		}
	}
	/**RecyclerViewAdapter,内部类
	 * */
	private static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

		/**
		 * Refers to the activity's list; updateData only swaps the reference and redraws
		 * everything.
		 */
		private List<CheckAddress> checkAddressList;
		private OnWiFiCheckClickListener onWiFiCheckClickListener;
		public AddressAdapter(List<CheckAddress> list, OnWiFiCheckClickListener onWiFiCheckClickListener) {
			checkAddressList = list;
			this.onWiFiCheckClickListener = onWiFiCheckClickListener;
		}
		public void updateData(List<CheckAddress> checkAddressList) {
			this.checkAddressList = checkAddressList;
			notifyDataSetChanged();
		}
		@Override
		public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_check_mac_address, parent, false);
			return new AddressAdapter.ViewHolder(convertView);
		}
		@Override
		public void onBindViewHolder(AddressAdapter.ViewHolder holder, int position) {
			CheckAddress checkAddress = checkAddressList.get(position);
			holder.macSSID.setText(checkAddress.ssid);
			holder.macAddress.setText(checkAddress.address);
			// Only in-range rows can be tapped, and disabled ones get the gray background.
			holder.check.setEnabled(checkAddress.clickable);
			holder.check.setBackgroundResource(checkAddress.clickable ? R.drawable.new_btn_common_bg : R.drawable.new_btn_common_gray_bg);
			// The listener reads the entry from the tag, so a recycled view reports the entry it
			// was last bound to.
			holder.check.setTag(checkAddress);
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckAddress checkAddress = (CheckAddress) v.getTag();
					if (onWiFiCheckClickListener != null) {
						onWiFiCheckClickListener.onWiFiCheckClick(checkAddress);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return checkAddressList.size();
		}
		public static class ViewHolder extends RecyclerView.ViewHolder {
			TextView macSSID;
			TextView macAddress;
			TextView check;
			public ViewHolder(View itemView) {
				super(itemView);
				macSSID = (TextView) itemView.findViewById(R.id.item_wifi_ssid);
				macAddress = (TextView) itemView.findViewById(R.id.item_wifi_mac_address);
				check = (TextView) itemView.findViewById(R.id.item_wifi_check);
			}
		}

	}

}
