/*
 * Builds a NoNetworkBuilder dialog, attaches the caller's click listener, shows it through
 * ActivityHelper and returns it so the caller can dismiss it later; the second overload also sets
 * the cancel label and how the dialog may be cancelled.
 */
package com.brivotra.mysdk.widget.messageDialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.brivotra.mysdk.helper.ActivityHelper;

/**
 * This is a "handy" class to quickly display common {@link Dialog}s to the user
 */
public class AlertUtils {


    public static Dialog showNoNetworkDialog(Activity activity, NoNetworkBuilder.OnClickListener onClickListener) {
        NoNetworkBuilder builder = new NoNetworkBuilder(activity);
        builder.setOnClickListener(onClickListener);
        Dialog dialog = builder.create();
        ActivityHelper.showDialog(activity, dialog);
        return dialog;
    }

    public static Dialog showNoNetworkDialog(Activity activity, NoNetworkBuilder.OnClickListener onClickListener, boolean cancelOutside,String cancelText) {
        NoNetworkBuilder builder = new NoNetworkBuilder(activity);
        // An empty label is passed on as null rather than as an empty string.
        if(!TextUtils.isEmpty(cancelText)) {
            builder.setCancelText(cancelText);
        } else {
            builder.setCancelText(null);
        }
        builder.setOnClickListener(onClickListener);
        Dialog dialog = builder.create();
        // Cancelling on an outside touch implies the dialog is cancelable; otherwise both the back
        // key and outside touches are blocked.
        if (cancelOutside) {
            dialog.setCanceledOnTouchOutside(true);

        } else {
            dialog.setCancelable(false);
        }
        ActivityHelper.showDialog(activity, dialog);
        return dialog;
    }

}
