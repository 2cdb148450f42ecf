/*
 * Shows saved history entries as rows of name and URL, each with a delete button that reports its
 * row position to one registered listener; removing the entry is left to that listener. setData
 * swaps in a new list and refreshes the view, and getCount and getItem treat a missing list as
 * empty.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;
    private ArrayList<HistoryModel> mDataList;
    /**
     * Only one listener is held: registering again replaces it, and taps are ignored while it is
     * null.
     */
    private HistoryAdapterListener mListener;

    public void addHistoryAdapterListener(HistoryAdapterListener listener) {
        mListener = listener;
    }

    public interface HistoryAdapterListener {
        void onDeleteHistoryItem(int position);
    }

    public HistoryAdapter(Activity context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is kept by reference and the view refreshes at once; passing null shows an empty
     * list because getCount then returns 0.
     */
    public void setData(ArrayList<HistoryModel> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_history_item, parent, false);

            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
            viewHolder.textViewUrl = (TextView) convertView.findViewById(R.id.text_view_url);
            viewHolder.imageButtonDelete = (ImageButton) convertView.findViewById(R.id.image_button_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read without a null check on the list: the list only calls getView when getCount is
        // above zero, which needs a non-null list.
        HistoryModel model = mDataList.get(position);
        if (model != null) {
            viewHolder.textViewName.setText(model.getName());
            viewHolder.textViewUrl.setText(model.getUrl());
            // Set on every bind and capturing this position, so a recycled button reports the row
            // it now shows.
            viewHolder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeleteHistoryItem(position);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when earlier entries are removed.
        return position;
    }

    @Override
    public HistoryModel getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder {
        TextView textViewName;
        TextView textViewUrl;
        ImageButton imageButtonDelete;
    }


}
