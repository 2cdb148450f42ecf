/*
 * Fills a MessageDialogBuilder at construction with a title, a message and button labels from
 * string resources. It also registers one DialogListener that turns positive and negative clicks
 * into retry and cancel calls on the listener given to setOnClickListener. That listener is read
 * at click time, so it may be set after the constructor has registered its DialogListener. With no
 * listener set, clicks do nothing here. Neutral, cancel and dismiss events are ignored.
 */
package com.brivotra.mysdk.widget.messageDialog;

import android.content.Context;
import android.content.DialogInterface;

import com.brivotra.mysdk.R;

/**
 * Tells the user there is no connection, with a retry button and a cancel button.
 */
public class NoNetworkBuilder extends MessageDialogBuilder {

    /**
     * Null until setOnClickListener is called; each click checks it again.
     */
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onRetryClick(DialogInterface dialog);

        void onCancelClick(DialogInterface dialog);
    }

    public NoNetworkBuilder(Context context) {
        super(context);
        setCustomTitle(context.getString(R.string.no_network_title));
        setMessage1(context.getString(R.string.no_network_message));
        setPositiveText(context.getString(R.string.no_network_retry));
        setNegativeText(context.getString(R.string.no_network_cancel));
        addDialogBuilderListener(new DialogListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRetryClick(dialog);
                }
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCancelClick(dialog);
                }
            }

            @Override
            public void onNeutralClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Label of the cancel button; null keeps the default label.
     */
    public NoNetworkBuilder setCancelText(String text) {
        if (text != null) {
            setNegativeText(text);
        }
        return this;
    }

    public NoNetworkBuilder setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        // Returns this so calls chain, e.g. new
        // NoNetworkBuilder(ctx).setCancelText(text).setOnClickListener(listener).
        return this;
    }
}
