// Stand-in for the MobileCore ad SDK (not served): a native ads adapter that holds no ad.
package com.ironsource.mobilcore;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Shows the wrapped adapter's rows as they are, and passes on its data changes. No ad is served,
 * so the ad positions stay empty and clicks reach the caller's listener unchanged.
 */
public class NativeAdsAdapter extends BaseAdapter {
    private final BaseAdapter mAdapter;
    private int[] mAdsPositions;

    NativeAdsAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setAdsPositions(int... positions) {
        mAdsPositions = positions;
    }

    public AdapterView.OnItemClickListener createOnItemClickListener(AdapterView.OnItemClickListener listener) {
        return listener;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mAdapter.getView(position, convertView, parent);
    }
}
