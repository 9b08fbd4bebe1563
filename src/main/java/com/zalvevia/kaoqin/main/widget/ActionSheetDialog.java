/*
 * Shows a bottom sheet with take-photo, pick-image and cancel actions. Either of the first two
 * buttons closes the sheet and then hands the pressed view to the registered listener, which tells
 * the actions apart by that view's id. Cancel only closes the sheet. After the content is set, the
 * window is stretched to full width and pinned to the bottom.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalvevia.kaoqin.R;

public class ActionSheetDialog extends Dialog {
    private OnActionSheetClickListener onActionSheetClickListener;

    public ActionSheetDialog(Context context) {
        super(context, R.style.action_sheet_dialog_style);

        View rootView =
            LayoutInflater.from(context).inflate(R.layout.action_sheet_image_picker, null);
        /**
         * 拍照按钮
         */
        rootView.findViewById(R.id.action_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then forwards the view; with no listener set, the button
                // only closes the sheet.
                ActionSheetDialog.this.dismiss();
                if (onActionSheetClickListener != null) {
                    onActionSheetClickListener.onActionSheetClick(v);
                }
            }
        });

        /**
         * 相册
         */
        rootView.findViewById(R.id.action_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.this.dismiss();
                if (onActionSheetClickListener != null) {
                    onActionSheetClickListener.onActionSheetClick(v);
                }
            }
        });

        /**
         * 取消按钮
         */
        rootView.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.this.dismiss();
            }
        });

        setContentView(rootView);


        // Window attributes are changed after setContentView so the sheet fills the screen width,
        // takes the height of its content and sits at the bottom edge.
        WindowManager.LayoutParams pageParams = getWindow().getAttributes();
        pageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        pageParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(pageParams);
    }

    public void setOnActionSheetClickListener(OnActionSheetClickListener onActionSheetClickListener) {
        this.onActionSheetClickListener = onActionSheetClickListener;
    }

    /**
     * Receives the clicked button view; compare its id with action_take_photo or action_pick_image
     * to branch.
     */
    public interface OnActionSheetClickListener {
        void onActionSheetClick(View view);
    }
}
