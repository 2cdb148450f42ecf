/*
 * Five callbacks: one for each of the positive, negative and neutral buttons, each given the
 * clicked button's which value, and one each for cancel and dismiss.
 */
package com.brivotra.mysdk.widget.messageDialog;

import android.content.DialogInterface;

/**
 * Events of a dialog built by MessageDialogBuilder.
 */
public interface DialogListener {

    void onPositiveClick(DialogInterface dialog, int which);

    void onNegativeClick(DialogInterface dialog, int which);

    void onNeutralClick(DialogInterface dialog, int which);

    void onCancel(DialogInterface dialog);

    void onDismiss(DialogInterface dialog);
}
