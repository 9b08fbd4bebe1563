package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengDialogButtonListener: what the update dialog calls with
 * the button pressed. The stand-in never shows the dialog.
 */
public interface UmengDialogButtonListener {

    void onClick(int status);
}
