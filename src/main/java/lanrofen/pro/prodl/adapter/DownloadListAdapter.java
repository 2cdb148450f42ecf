/*
 * Binds a list of download formats to rows, reusing each row's views through a ViewHolder kept in
 * the view's tag. setData swaps the list and refreshes the rows. For each row, getView sets the
 * extension and resolution at once. It hands the size TextView and a fallback text to
 * StreamingLengthCache on every binding. getCount and getItem treat a null list as empty.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivotra.mysdk.util.ConvertUtils;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.StreamingLengthCache;
import lanrofen.pro.prodl.model.DownloadFormatResponse;

import java.util.ArrayList;

/**
 * One row per format of a video: its extension, its resolution and its size. The size is looked
 * up through StreamingLengthCache, so it may arrive after the row is shown.
 */
public class DownloadListAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;
    private StreamingLengthCache mStreamingLengthCache;
    /**
     * Null until setData is called; getCount then reports zero rows, so getView is not asked for
     * any.
     */
    private ArrayList<DownloadFormatResponse> mDataList;

    public DownloadListAdapter(Activity context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStreamingLengthCache = new StreamingLengthCache(mContext);
    }

    public void setData(ArrayList<DownloadFormatResponse> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, the views are looked up once and stored in the tag, so later
        // bindings skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Callers may pass no parent, so the row is inflated without one.
            convertView = mInflater.inflate(R.layout.list_format_item, null);

            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
            viewHolder.textViewDes = (TextView) convertView.findViewById(R.id.text_view_des);
            viewHolder.textViewSize = (TextView) convertView.findViewById(R.id.text_view_size);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row's tag holds the ViewHolder stored when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DownloadFormatResponse item = mDataList.get(position);
        if (item != null) {
            viewHolder.textViewName.setText(item.getExt());
            viewHolder.textViewDes.setText(item.getResolution());
            // The size the server sent shows until the looked-up one replaces it.
            String defaultSize = item.getFilesize() > 0 ? ConvertUtils.convertByteToStr(item.getFilesize())
                    : mContext.getString(R.string.format_size_unknown);
            // The TextView itself is passed so its text can be set later; a recycled row passes
            // the same view again for its new item.
            mStreamingLengthCache.getContentLength(viewHolder.textViewSize, item, defaultSize);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different item once setData replaces the list.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder {
        TextView textViewName;
        TextView textViewDes;
        TextView textViewSize;
    }
}
