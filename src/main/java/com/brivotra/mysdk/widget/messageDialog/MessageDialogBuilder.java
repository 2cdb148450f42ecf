/*
 * Builds an AlertDialog whose body is an inflated custom layout holding a title, an icon and three
 * message lines, all hidden at first. Each fluent setter fills and reveals one of those views or
 * styles it. The button labels are only stored and turn into buttons when create() runs. create()
 * also wires every button, cancel and dismiss event to the single DialogListener, which is read
 * when the event fires, so a listener added even after create() still receives them.
 */
package com.brivotra.mysdk.widget.messageDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotra.mysdk.R;

/**
 * A reusable dialog builder class.
 */
public class MessageDialogBuilder extends AlertDialog.Builder {

    /**
     * Views found in the inflated layout by id; the styling setters skip any that are null.
     */
    private LinearLayout mTitleContainer;
    private LinearLayout mContentContainer;
    private TextView mTextViewTitle;
    private TextView mTextViewMessage1;
    private TextView mTextViewMessage2;
    private TextView mTextViewMessage3;
    private ImageView mImageViewIcon;

    /**
     * Receives every button, cancel and dismiss event; it is read when the event fires, not when
     * create() runs.
     */
    private DialogListener mListener;

    /**
     * Button labels; null means create() adds no such button, while an empty string still adds one
     * with a blank label.
     */
    private String mPositiveText;
    private String mNeutralText;
    private String mNegativeText;

    /**
     * Root of the inflated layout, handed to setView() in create() and open to subclasses.
     */
    protected View mView;

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public MessageDialogBuilder addDialogBuilderListener(DialogListener listener) {
        mListener = listener;
        return this;
    }
    public MessageDialogBuilder(Context context) {
        super(context);
        init(context);
    }

    public MessageDialogBuilder(Context context, int pTheme) {
        super(context, pTheme);
        init(context);
    }


    /**
     * Inflates without a parent, so the layout's root layout params are not applied, and then
     * hides every optional view so an unset title, icon or message takes no space.
     */
    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_general_layout, null);
        mTitleContainer = mView.findViewById(R.id.title_container);
        mContentContainer = mView.findViewById(R.id.content_container);
        mTextViewTitle = mView.findViewById(R.id.text_view_title);
        mTextViewMessage1 = mView.findViewById(R.id.text_view_message_1);
        mTextViewMessage2 = mView.findViewById(R.id.text_view_message_2);
        mTextViewMessage3 =mView.findViewById(R.id.text_view_message_3);
        mImageViewIcon = mView.findViewById(R.id.image_view_icon);

        setVisibleMessage1(false);
        setVisibleMessage2(false);
        setVisibleMessage3(false);
        setVisibleTitle(false);
        setVisibleIcon(false);
    }

    /**
     * A null or empty title leaves the title as it was, so it cannot be hidden again through this
     * method.
     */
    public MessageDialogBuilder setCustomTitle(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            setVisibleTitle(true);
            if (mTextViewTitle != null) {
                mTextViewTitle.setText(msg);
            }
        }
        return this;
    }

    /**
     * A null bitmap leaves the icon unchanged.
     */
    public MessageDialogBuilder setIcon(Bitmap bmp) {
        if (bmp != null && mImageViewIcon != null) {
            setVisibleIcon(true);
            mImageViewIcon.setImageBitmap(bmp);
        }
        return this;
    }

    /**
     * Overrides the platform icon setter but shows the image in this layout's own icon view
     * instead of the dialog header; a non-positive id is ignored.
     */
    @Override
    public MessageDialogBuilder setIcon(int res) {
        if (res > 0 && mImageViewIcon != null) {
            setVisibleIcon(true);
            mImageViewIcon.setImageResource(res);
        }
        return this;
    }

    /**
     * Plain text; null or empty text keeps the line as it was, so it stays hidden if it was never
     * set.
     */
    public MessageDialogBuilder setMessage1(String msg) {
        if (!TextUtils.isEmpty(msg) && mTextViewMessage1 != null) {
            setVisibleMessage1(true);
            mTextViewMessage1.setText(msg);
        }
        return this;
    }

    public MessageDialogBuilder setMessage2(String msg) {
        if (!TextUtils.isEmpty(msg) && mTextViewMessage2 != null) {
            setVisibleMessage2(true);
            mTextViewMessage2.setText(msg);
        }
        return this;
    }

    /**
     * Unlike the first two lines, this one renders HTML markup, so <b>Note</b> shows in bold.
     */
    public MessageDialogBuilder setMessage3(String msg) {
        if (!TextUtils.isEmpty(msg) && mTextViewMessage3 != null) {
            setVisibleMessage3(true);
            mTextViewMessage3.setText(Html.fromHtml(msg));
        }
        return this;
    }

    /**
     * Colors are packed ARGB ints, not resource ids.
     */
    public MessageDialogBuilder setContentContainerColor(int color) {
        if (mContentContainer != null) {
            mContentContainer.setBackgroundColor(color);
        }
        return this;
    }

    public MessageDialogBuilder setTitleContainerColor(int color) {
        if (mTitleContainer != null) {
            mTitleContainer.setBackgroundColor(color);
        }
        return this;
    }

    public MessageDialogBuilder setTitleTextColor(int color) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setTextColor(color);
        }
        return this;
    }

    public MessageDialogBuilder setMessage1TextColor(int color) {
        if (mTextViewMessage1 != null) {
            mTextViewMessage1.setTextColor(color);
        }
        return this;
    }

    /**
     * The size is in scaled pixels, the TextView default unit.
     */
    public MessageDialogBuilder setMessage1TextSize(float size) {
        if (mTextViewMessage1 != null) {
            mTextViewMessage1.setTextSize(size);
        }
        return this;
    }

    /**
     * The style is a Typeface style constant such as Typeface.BOLD, applied on top of the given
     * typeface.
     */
    public MessageDialogBuilder setMessage1Typeface(Typeface typeface, int style) {
        if (mTextViewMessage1 != null) {
            mTextViewMessage1.setTypeface(typeface, style);
        }
        return this;
    }

    public MessageDialogBuilder setMessage1Typeface(Typeface typeface) {
        if (mTextViewMessage1 != null) {
            mTextViewMessage1.setTypeface(typeface);
        }
        return this;
    }

    public MessageDialogBuilder setMessage2TextColor(int color) {
        if (mTextViewMessage2 != null) {
            mTextViewMessage2.setTextColor(color);
        }
        return this;
    }

    public MessageDialogBuilder setMessage2TextSize(float size) {
        if (mTextViewMessage2 != null) {
            mTextViewMessage2.setTextSize(size);
        }
        return this;
    }

    public MessageDialogBuilder setMessage2Typeface(Typeface typeface, int style) {
        if (mTextViewMessage2 != null) {
            mTextViewMessage2.setTypeface(typeface, style);
        }
        return this;
    }

    public MessageDialogBuilder setMessage2Typeface(Typeface typeface) {
        if (mTextViewMessage2 != null) {
            mTextViewMessage2.setTypeface(typeface);
        }
        return this;
    }

    public MessageDialogBuilder setMessage3TextColor(int color) {
        if (mTextViewMessage3 != null) {
            mTextViewMessage3.setTextColor(color);
        }
        return this;
    }

    public MessageDialogBuilder setMessage3TextSize(float size) {
        if (mTextViewMessage3 != null) {
            mTextViewMessage3.setTextSize(size);
        }
        return this;
    }

    public MessageDialogBuilder setMessage3Typeface(Typeface typeface, int style) {
        if (mTextViewMessage3 != null) {
            mTextViewMessage3.setTypeface(typeface, style);
        }
        return this;
    }

    public MessageDialogBuilder setMessage3Typeface(Typeface typeface) {
        if (mTextViewMessage3 != null) {
            mTextViewMessage3.setTypeface(typeface);
        }
        return this;
    }


    /**
     * Only stored here; the button is added in create(), so call this first.
     */
    public MessageDialogBuilder setPositiveText(String msg) {
        mPositiveText = msg;
        return this;
    }

    public MessageDialogBuilder setNeutralText(String msg) {
        mNeutralText = msg;
        return this;
    }

    public MessageDialogBuilder setNegativeText(String msg) {
        mNegativeText = msg;
        return this;
    }

    /**
     * The visibility helpers require the view to exist; GONE also removes it from layout, unlike
     * INVISIBLE.
     */
    private void setVisibleIcon(boolean isVisible) {
        if (isVisible) {
            mImageViewIcon.setVisibility(View.VISIBLE);
        } else {
            mImageViewIcon.setVisibility(View.GONE);
        }
    }

    private void setVisibleMessage1(boolean isVisible) {
        if (isVisible) {
            mTextViewMessage1.setVisibility(View.VISIBLE);
        } else {
            mTextViewMessage1.setVisibility(View.GONE);
        }
    }

    private void setVisibleMessage2(boolean isVisible) {
        if (isVisible) {
            mTextViewMessage2.setVisibility(View.VISIBLE);
        } else {
            mTextViewMessage2.setVisibility(View.GONE);
        }
    }

    private void setVisibleMessage3(boolean isVisible) {
        if (isVisible) {
            mTextViewMessage3.setVisibility(View.VISIBLE);
        } else {
            mTextViewMessage3.setVisibility(View.GONE);
        }
    }

    private void setVisibleTitle(boolean isVisible) {
        if (isVisible) {
            mTextViewTitle.setVisibility(View.VISIBLE);
        } else {
            mTextViewTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the custom view into the builder, adds only the buttons whose labels are non-null, and
     * registers forwarding listeners before building.
     */
    @Override
    public AlertDialog create() {
        setView(mView);
        if (mPositiveText != null) {
            // Each button's click is forwarded with the dialog and the platform's button constant
            // in which.
            setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onPositiveClick(dialog, which);
                    }

                }
            });
        }

        if (mNegativeText != null) {
            setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onNegativeClick(dialog, which);
                    }
                }
            });
        }

        if (mNeutralText != null) {
            setNeutralButton(mNeutralText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onNeutralClick(dialog, which);
                    }
                }
            });
        }
        // Registered on the builder before super.create() so the built dialog carries it; a
        // cancel, such as the back key or an outside touch, is followed by a dismiss, so the
        // listener sees onCancel and then onDismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            }
        });

        // The dismiss listener is set on the built dialog itself, so it fires for button clicks,
        // cancels and programmatic dismiss alike.
        final AlertDialog dialog = super.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mListener != null) {
                    mListener.onDismiss(dialogInterface);
                }
            }
        });
        return dialog;
    }

}
