/*
 * Supplies rows for a side action list from two parallel arrays of resource ids, one for labels
 * and one for icons, and picks one of four row styles by position. getView inflates
 * list_action_left_item only for new rows and keeps its child views in a ViewHolder. Each bind
 * then makes exactly one of the category block or the three content blocks visible and hides the
 * other three. setActivatedPos stores which row shows its indicator and asks the list to redraw,
 * so it must be called again whenever the selection changes.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanrofen.pro.prodl.R;

public class ActionLeftAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Label string resource ids, one per row. getCount uses this array's length, so mDataIcon must
	 * have an entry at every non-header position that is bound.
	 */
	private Integer[] mDataName;
    /**
     * Icon drawable resource ids indexed by the same position as mDataName. The header rows at 0
     * and 7 never read it.
     */
    private Integer[] mDataIcon;
    /**
     * Only consulted in the default branch of getView.
     */
    private boolean mFirstTime;
    /**
     * Defaults to 0, which is a header position, so no indicator appears until setActivatedPos
     * picks a row from 1 to 6.
     */
    private int mActivatedPos;

    public ActionLeftAdapter(Activity context, Integer[] dataName, Integer[] dataIcon, boolean firstTime) {
        mContext = context;
		mDataName = dataName;
        mDataIcon = dataIcon;
        mFirstTime = firstTime;
	}

    /**
     * Only rows 1 to 6 compare against this value, so any other position leaves every indicator
     * hidden. notifyDataSetChanged makes visible rows rebind, which clears the indicator from the
     * previously chosen row.
     */
    public void setActivatedPos(int pos) {
        mActivatedPos = pos;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// A null label array yields an empty list rather than a crash.
		return mDataName != null ? mDataName.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed label resource id, not the label text.
		return mDataName == null ? null : mDataName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and findViewById run only for new rows; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with attach set to false gives the row the parent's layout params
			// without adding it, since the list adds the row itself.
			convertView = mContext.getLayoutInflater().inflate(R.layout.list_action_left_item, parent, false);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            viewHolder.imageViewRight = (ImageView) convertView.findViewById(R.id.image_view_right);
            viewHolder.textView2 = (TextView) convertView.findViewById(R.id.text_view_2);
            viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.image_view_2);
            viewHolder.textView3 = (TextView) convertView.findViewById(R.id.text_view_3);
            viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.image_view_3);
            viewHolder.indicator = convertView.findViewById(R.id.indicator);

            viewHolder.textViewCateName = (TextView) convertView.findViewById(R.id.text_view_cate_name);
            viewHolder.layoutCate = (LinearLayout) convertView.findViewById(R.id.layout_cate);
            viewHolder.layoutContent1 = (LinearLayout) convertView.findViewById(R.id.layout_content_1);
            viewHolder.layoutContent2 = (LinearLayout) convertView.findViewById(R.id.layout_content_2);
            viewHolder.layoutContent3 = (LinearLayout) convertView.findViewById(R.id.layout_content_3);
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
		}

        // Positions 0 and 7 are category headers. Only the name text is shown, and the label id is
        // used as the header text.
        if (position == 0 || position == 7) {
            viewHolder.layoutCate.setVisibility(View.VISIBLE);
            viewHolder.layoutContent1.setVisibility(View.GONE);
            viewHolder.layoutContent2.setVisibility(View.GONE);
            viewHolder.layoutContent3.setVisibility(View.GONE);

            viewHolder.textViewCateName.setText(mDataName[position]);
        } else if (position > 0 && position < 7)  {
            viewHolder.layoutCate.setVisibility(View.GONE);
            viewHolder.layoutContent1.setVisibility(View.GONE);
            viewHolder.layoutContent2.setVisibility(View.VISIBLE);
            viewHolder.layoutContent3.setVisibility(View.GONE);

            viewHolder.imageView2.setImageResource(mDataIcon[position]);
            viewHolder.textView2.setText(mDataName[position]);

            // Visibility is set in both directions because a recycled row may still show the
            // indicator from an earlier position.
            if (position == mActivatedPos) {
                viewHolder.indicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.indicator.setVisibility(View.GONE);
            }

        } else if ((position >= 14 && position <= 15 && !"lanrofen.pro.prodl".endsWith("full")) || (position >= 13 && position <= 14 && "lanrofen.pro.prodl".endsWith("full"))) {
            viewHolder.layoutCate.setVisibility(View.GONE);
            viewHolder.layoutContent1.setVisibility(View.GONE);
            viewHolder.layoutContent2.setVisibility(View.GONE);
            viewHolder.layoutContent3.setVisibility(View.VISIBLE);

            viewHolder.imageView3.setImageResource(mDataIcon[position]);
            viewHolder.textView3.setText(mDataName[position]);
        } else {
            viewHolder.layoutCate.setVisibility(View.GONE);
            viewHolder.layoutContent1.setVisibility(View.VISIBLE);
            viewHolder.layoutContent2.setVisibility(View.GONE);
            viewHolder.layoutContent3.setVisibility(View.GONE);

            viewHolder.imageView.setImageResource(mDataIcon[position]);
            // Multiplying by white keeps the icon's own colors.
            viewHolder.imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            viewHolder.textView.setText(mDataName[position]);

            if (mFirstTime && position == 7) {
                viewHolder.imageViewRight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewRight.setVisibility(View.GONE);
            }
        }

		return convertView;
	}

	/**
	 * Holds the child views of all four blocks, because every style shares one inflated layout and
	 * a recycled row may be rebound to any style.
	 */
	static class ViewHolder {
        LinearLayout layoutCate, layoutContent1, layoutContent2, layoutContent3;
        TextView textView, textView2, textView3, textViewCateName;
        ImageView imageView, imageViewRight, imageView2, imageView3;
        View indicator;
    }

}
