package com.brivotra.mysdk.helper;

import android.app.Activity;
import android.app.Dialog;

public class ActivityHelper {

    /**
     * A finishing activity has no window to show the dialog on, so nothing is shown then.
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
