/*
 * Base for fragments that need a loading dialog, image display options, page analytics and
 * encrypted JSON posts. onCreate builds the dialog and the shared DisplayImageOptions, so the
 * helpers that use them work only after it. postToServer encrypts the request JSON into one form
 * field, adds user headers for non-login URLs and sends a POST. Each outcome, a decrypted JSON
 * object or an exception class name, comes back through handleServerData with the caller's
 * requestCode, which subclasses override. Without a network connection no request is sent; a
 * dialog offers to quit the app or open the wireless settings instead.
 */
package com.zalvevia.kaoqin.main.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.http.HRClient;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.http.HandleServerData;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements HandleServerData with an empty body, so a subclass overrides it only if it posts
 * requests.
 */
public class BaseFragment extends Fragment implements HandleServerData {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Created in onCreate; setLoadingTitle, showLoadingDialog, hideLoadingDialog and setCancelable
     * dereference it, so they must not be called before that.
     */
    private LoadingDialog mLoadingDialog;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingDialog(getActivity());
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory.
        // Images are cached in memory and on disk and fade in over 300 ms.
        options =
                new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        LogUtil.eLog(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.eLog(TAG, "onResume");
        // The page name is the runtime subclass name, so each subclass is tracked as its own page;
        // onPause ends the page under the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    protected void setLoadingTitle(String title) {
        mLoadingDialog.setText(title);
    }

    protected void showLoadingDialog() {
        mLoadingDialog.show();
    }

    protected void hideLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    protected void setCancelable(boolean flag) {
        mLoadingDialog.setCancelable(flag);
    }

    /**
     * 请求网络数据
     *
     * @param url         请求地址
     * @param jsonObject  请求参数
     * @param requestCode 请求码，回传给handleServerData
     * @param msg         提示信息（未使用）
     */
    protected void postToServer(final String url, JSONObject jsonObject, final int requestCode, String msg) {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // Resets the loading text to null before each request.
            setLoadingTitle(null);
            LogUtil.eLog(TAG, "url::" + url);
            // Stays null when jsonObject is null, so the post is sent with no form parameters.
            RequestParams params = null;
            if (jsonObject == null) {
                LogUtil.eLog(TAG, "params::null");
            } else {
                LogUtil.eLog(TAG, "params::" + jsonObject.toString());
                params = new RequestParams();
                try {
                    // If encoding throws, the request is still sent, but without the params field.
                    params.put("params", AppDesUtil.encode(jsonObject.toString()));// 加密初始内容
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.eLog(TAG, "params::" + params.toString());
            }
            // 非登录请求附带用户信息请求头
            if (!url.equals(API.LOGIN_URL)) {
                // The user comes from a serialized file; when none is stored, no headers are
                // added. Headers are set on the client that HRClient.getClient returns, not on
                // this single request.
                SysUser user = (SysUser) FileUtil.loadObjectFromFile(Consts.USER_FILE_PATH(getActivity()) + "user");
                if (user != null) {
                    HRClient.getClient(getActivity()).addHeader("mobile", user.mobile);
                    HRClient.getClient(getActivity()).addHeader("tenant_id", String.valueOf(user.tenant_id));
                }
            }
            HRClient.getClient(getActivity()).post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtil.eLog(TAG, "onSuccess::statusCode::" + statusCode);
                    // A null response body leads to no handleServerData call.
                    if (response != null) {
                        LogUtil.eLog(TAG, "onSuccess::" + response.toString());
                        String result;
                        JSONObject data = null;
                        try {
                            // Expects a body like {"content": "<encrypted text>"}; the content is
                            // decrypted and parsed, and the result is passed on as success.
                            result = response.getString("content");
                            // 取出解密内容
                            String decStr = AppDesUtil.decode(result);
                            LogUtil.eLog(TAG, "onSuccess::" + decStr);
                            data = new JSONObject(decStr);
                            handleServerData(data, null, true, requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 无content、解密或解析失败按失败回调；调用方处理中的异常不再回调
                            if (data == null) {
                                handleServerData(null, e.getClass().getSimpleName(), false, requestCode);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    LogUtil.eLog(TAG, "onFailure::statusCode::" + statusCode);
                    LogUtil.eLog(TAG, "onFailure::errorResponse::" + (errorResponse == null ? "null" : errorResponse.toString()));
                    // Only the throwable's simple class name is passed on; subclasses can hand it
                    // to handleException. With a null throwable no callback is made.
                    if (throwable != null) {
                        LogUtil.eLog(TAG, "onFailure::" + throwable.toString());
                        String erMsg = throwable.getClass().getSimpleName();
                        handleServerData(null, erMsg, false, requestCode);
                    }
                }

                // 非JSON的返回（如HTML错误页）按失败回调
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.eLog(TAG, "onFailure::statusCode::" + statusCode);
                    if (throwable != null) {
                        handleServerData(null, throwable.getClass().getSimpleName(), false, requestCode);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            // No request is sent and handleServerData is not called. One button exits the whole
            // app, the other opens the wireless settings.
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
                    .setMessage(Consts.NETIPS).setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtil.exitApp();
                }
            }).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetUtil.goWirelessSettings(getActivity());
                }
            }).create().show();
        }
    }

    /**
     * 处理服务器返回数据
     *
     * @param jsonObject
     */
    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {

    }

    /**
     * 处理异常
     */
    protected void handleException(String classSimpleName) {
        // Passes the exception class name to HandleException, which shows the tip dialog. Only
        // Code_ClientProtocolException exits the app; other codes are ignored here.
        HandleException.showTipDialog(getActivity(), classSimpleName, new HandleException.OnclickListener() {
            @Override
            public void onClick(int code) {
                switch (code) {
                    case HandleException.Code_ClientProtocolException:// 退出
                        ActivityUtil.exitApp();
                        break;
                }
            }
        });
    }
}
