package com.brivotra.mysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.brivotra.mysdk.R;

/**
 * A popup showing the items of a menu resource as one row of icon buttons under an anchor view.
 * A click reports the item and closes the popup; showing and closing are reported too.
 */
public class IconPopupMenu {

    private Context mContext;
    private View mAnchor;
    private Menu mMenu;
    private PopupWindow mPopupWindow;
    private OnMenuItemClickListener mListener;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);

        void onMenuPopupShow();

        void onMenuPopupDismiss();
    }

    public IconPopupMenu(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        // Used only to hold and inflate the menu items; it is never shown.
        mMenu = new PopupMenu(context, anchor).getMenu();
    }

    /**
     * Adds the items (id, icon, title) of a menu resource.
     */
    public void inflate(int menuRes) {
        new MenuInflater(mContext).inflate(menuRes, mMenu);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.icon_popup_menu, null);
        for (int i = 0; i < mMenu.size(); i++) {
            final MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            ImageButton button = (ImageButton) inflater.inflate(R.layout.icon_popup_item, row, false);
            button.setImageDrawable(item.getIcon());
            button.setContentDescription(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMenuItemClick(item);
                    }
                    dismiss();
                }
            });
            row.addView(button);
        }

        mPopupWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Older platforms close a popup on an outside touch only when it has a background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onMenuPopupDismiss();
                }
            }
        });
        mPopupWindow.showAsDropDown(mAnchor);
        if (mListener != null) {
            mListener.onMenuPopupShow();
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
