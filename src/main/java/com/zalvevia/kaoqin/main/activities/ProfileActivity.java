/*
 * Shows one user's profile, loaded from the server by the USER_ID intent extra, and offers to text
 * or call that user's mobile number. onCreate sends the request only when the extra is present.
 * handleServerData parses the reply into mUser and passes it to initData, which fills the text
 * views and the avatar. Until that reply arrives, or when the extra is missing, mUser stays null
 * and the SMS and call rows do nothing.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.view.CircleAvatarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends HRBaseActivity implements View.OnClickListener {

    private SysUser mUser;
    private CircleAvatarView mPhoto;
    private TextView mName;
    private TextView mCompany;
    private TextView mPosition;
    private TextView mDepartment;
    private TextView mNo;
    private TextView mMobile;
    private TextView mMail;
    /**
     * Request code matched in handleServerData; it is the only request this screen sends.
     */
    private final static int REQUEST_CODE_USER_INFO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        // -1 is the default when no extra is supplied; then no request is sent and the layout
        // keeps its own texts.
        int user_id = getIntent().getIntExtra("USER_ID", -1);
        if (user_id != -1) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postToServer(API.GET_USER_INFO, object, REQUEST_CODE_USER_INFO, null);
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            try {
                String code = jsonObject.getString("status_code");
                // A non-"00" status shows the server message and leaves the views as they are;
                // exceptions are only printed.
                if (code.equals("00")) {
                    switch (requestCode) {
                        case REQUEST_CODE_USER_INFO:
                            JSONObject object = jsonObject.getJSONObject("data");
                            // mUser is replaced even when parsing yields null, which keeps the SMS
                            // and call rows inactive.
                            mUser = (SysUser) ParseJsonUtil.getObject(object, SysUser.class);
                            if (mUser != null) {
                                initData(mUser);
                            }
                            break;
                        default:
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

    private void initViews() {
        mPhoto = (CircleAvatarView) findViewById(R.id.iv_profile_photo);
        mName = (TextView) findViewById(R.id.tv_profile_name);
        mCompany = (TextView) findViewById(R.id.tv_profile_company);
        mMobile = (TextView) findViewById(R.id.tv_profile_mobile);
        mDepartment = (TextView) findViewById(R.id.tv_profile_department);
        mPosition = (TextView) findViewById(R.id.tv_profile_position);
        mMail = (TextView) findViewById(R.id.tv_profile_mail);
        mNo = (TextView) findViewById(R.id.tv_profile_no);
        findViewById(R.id.header_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_profile_sms).setOnClickListener(this);
        findViewById(R.id.rl_profile_call).setOnClickListener(this);
    }

    private void initData(SysUser user) {
        // An empty field keeps whatever text the layout already shows; the staff number is set
        // unconditionally.
        if (!TextUtils.isEmpty(user.user_name)) {
            mName.setText(user.user_name);
        }
        if (!TextUtils.isEmpty(user.tenant_name)) {
            mCompany.setText(user.tenant_name);
        }
        if (!TextUtils.isEmpty(user.job_name)) {
            mPosition.setText(user.job_name);
        }
        if (!TextUtils.isEmpty(user.organ_name)) {
            mDepartment.setText(user.organ_name);
        }
        mNo.setText(String.valueOf(user.user_no));
        if (!TextUtils.isEmpty(user.mobile)) {
            mMobile.setText(user.mobile);
        }
        if (!TextUtils.isEmpty(user.email)) {
            mMail.setText(user.email);
        }
        final String text;
        // The fallback avatar text is the last two characters of the name, e.g. a three-character
        // name "ABC" gives "BC"; a name of one or two characters is used whole.
        if (user.user_name.length() > 2) {
            text = user.user_name.substring(user.user_name.length() - 2, user.user_name.length());
        } else {
            text = user.user_name;
        }
        // With an image URL, the text avatar appears only if loading fails or is cancelled; a
        // loaded bitmap goes through BitmapUtil.cornerBitmap before display.
        if (!TextUtils.isEmpty(user.head_image)) {
            imageLoader.displayImage(user.head_image, mPhoto, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
                    ((CircleAvatarView) view).setTextSize(20);
                    ((CircleAvatarView) view).setText(text);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_IMAGE);
                    ((CircleAvatarView) view).setImageBitmap(BitmapUtil.cornerBitmap(bitmap));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    ((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
                    ((CircleAvatarView) view).setTextSize(20);
                    ((CircleAvatarView) view).setText(text);
                }
            });
        } else {
            // Without an image URL the text avatar is used straight away.
            mPhoto.setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
            mPhoto.setTextSize(20);
            mPhoto.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_left:
                // The header's left button behaves like the system back key.
                onBackPressed();
                break;
            case R.id.rl_profile_sms:
                if (mUser != null) {
                    // smsto: with ACTION_SENDTO opens a messaging app addressed to the mobile;
                    // tel: with ACTION_DIAL below opens the dialer with the number filled in,
                    // without placing the call.
                    Uri uri = Uri.parse("smsto:" + mUser.mobile);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            case R.id.rl_profile_call:
                if (mUser != null) {
                    Uri uri = Uri.parse("tel:" + mUser.mobile);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
