/*
 * Toggles one shared popup of face-check status options below an anchor view and reports the
 * picked option to a caller callback. All state lives in the static mWindow field: a call while
 * the popup is showing just closes it, and otherwise a new popup is built, wired and shown. Each
 * option closes the popup, clears the field and then passes the callback a description and a code.
 * The first option sends a null code and the other three send 0, 1 and 2. The popup is half the
 * screen wide and is centred horizontally on the anchor.
 */
package com.zalvevia.kaoqin.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.ScreenUtil;

public class FaceStatusPopManager {

    /**
     * 当前弹窗，方便统一控制
     */
    private static PopupWindow mWindow;

    public static void selectFaceStatus(View anchor,
                                        final OnFaceStatusClickListener onFaceStatusClickListener) {
        // A second tap on the anchor while the popup is open acts as a close, not a reopen.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
            mWindow = null;
        } else {
            View contentView = LayoutInflater.from(anchor.getContext()).inflate(
                    R.layout.pop_select_face_status, null);
            contentView.findViewById(R.id.face_status_not_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    mWindow = null;
                    if (onFaceStatusClickListener != null) {
                        // No code is sent for this option, so callers must accept a null
                        // checkCode.
                        onFaceStatusClickListener.OnFaceStatusClick(v, "未提交认证", null);
                    }
                }
            });

            contentView.findViewById(R.id.face_status_approving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    mWindow = null;
                    if (onFaceStatusClickListener != null) {
                        onFaceStatusClickListener.OnFaceStatusClick(v, "待认证", "0");
                    }
                }
            });

            contentView.findViewById(R.id.face_status_approved).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    mWindow = null;
                    if (onFaceStatusClickListener != null) {
                        onFaceStatusClickListener.OnFaceStatusClick(v, "认证通过", "1");
                    }
                }
            });

            contentView.findViewById(R.id.face_status_rejected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    mWindow = null;

                    if (onFaceStatusClickListener != null) {
                        onFaceStatusClickListener.OnFaceStatusClick(v, "认证未通过", "2");
                    }
                }
            });

            mWindow = new PopupWindow(contentView, ScreenUtil.getWidth(anchor.getContext()) / 2,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mWindow.setContentView(contentView);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mWindow.setOutsideTouchable(true);
            mWindow.setFocusable(true);
            // However the popup closes (an option, an outside tap, back), the static field lets
            // it go, so it does not keep the screen it was shown on.
            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mWindow = null;
                }
            });

            // The anchor must have a View parent, or this cast fails.
            View parent = (View) anchor.getParent();
            // Adds half the parent's height minus half the anchor's height as a downward shift;
            // for example, a parent of 120 px and an anchor of 60 px give 60 - 30 = 30.
            int yoff = parent.getHeight() / 2 - anchor.getHeight() / 2;
            // Centres the popup horizontally on the anchor. On a 1080 px screen the popup is 540
            // px wide, and a 200 px anchor gives xoff = (540 - 200) / 2 = 170. Shifting the popup
            // 170 px left puts both centres 100 px from the anchor's left edge.
            int xoff = (ScreenUtil.getWidth(anchor.getContext()) / 2 - anchor.getWidth()) / 2;
            mWindow.showAsDropDown(anchor, -(xoff), yoff);
        }
    }

    public interface OnFaceStatusClickListener {
        void OnFaceStatusClick(View v, String checkDesc, String checkCode);
    }
}
