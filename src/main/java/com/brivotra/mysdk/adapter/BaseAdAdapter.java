/*
 * Base list adapter that can place one ad row ahead of the caller's items; subclasses supply
 * getView and build ad rows with the two holder classes. setAd and setData each replace their own
 * piece and refresh the attached view. getCount, getItemViewType and getItem shift positions by
 * one only while an ad object is set.
 */
package com.brivotra.mysdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The ad, if set, takes the first position (position = 0).
 * <p/>
 * Count:
 * + mDataList.size(): size list items normal
 * + 1: has item ad
 */

public abstract class BaseAdAdapter<T, A> extends BaseAdapter {

    public static final String TAG = BaseAdAdapter.class.getSimpleName();

    /**
     * Kept as an Activity; the constructor uses it to get the LayoutInflater system service.
     */
    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected A mAdData;
    protected ArrayList<T> mDataList;

    public static final int TYPE_LAYOUT_AD = 0;
    public static final int TYPE_LAYOUT_NORMAL = 1;

    public static final int COUNT_LAYOUT_TYPE = 2;

    public BaseAdAdapter(Activity context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAd(A adData) {
        this.mAdData = adData;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With an ad set, position 0 is TYPE_LAYOUT_AD and every later position is normal. With no
        // ad, all positions are normal.
        return position == 0 && mAdData != null ? TYPE_LAYOUT_AD : TYPE_LAYOUT_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to be below this count, so it must stay
        // above both type constants, 0 and 1.
        return COUNT_LAYOUT_TYPE;
    }

    @Override
    public int getCount() {
        // Example: five items plus an ad gives 6; no list and no ad gives 0.
        if (mDataList == null) {
            return mAdData == null ? 0 : 1;
        } else {
            return mDataList.size() + (mAdData == null ? 0 : 1);
        }
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            if (mDataList == null) {
                item = mAdData;
            } else {
                // With an ad, position 3 reads list index 2. Any exception from the list is
                // caught, so such a position yields null.
                item = mAdData == null ? mDataList.get(position) : mDataList.get(position - 1);
            }
        } catch (Exception ex) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolderAd {
        public TextView textViewTitle;
        public TextView textViewDes;
        public Button buttonAction;
        public ImageView imageView;
    }

    public static class ViewHolderAdAdmob {
        public AdView adView;
    }
}
