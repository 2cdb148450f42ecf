/*
 * Fills a grid of site tiles, with an optional native ad tile ahead of them. getView makes or
 * reuses a cell for each view type. A site tile shows one of three things: an asset icon for
 * sample sites, an icon resource for names under two characters, or a two-letter text avatar. It
 * then applies the site's text and background colours. Ad tiles show the ad's image and title and
 * report impressions and clicks back to the ad object.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotra.mysdk.adapter.BaseAdAdapter;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.SiteModel;

public class MainSiteAdapter extends BaseAdAdapter<SiteModel, NativeAdDetails> {

    public MainSiteAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ViewHolderAd viewHolderAd = null;

        int typeView = getItemViewType(position);
        if (convertView == null) {
            switch (typeView) {
                case TYPE_LAYOUT_AD:
                    viewHolderAd = new ViewHolderAd();
                    // The click target is the image view's parent, so grid_ad_item must place
                    // image_view directly inside a LinearLayout, or the cast in the bind step
                    // throws.
                    convertView = mInflater.inflate(R.layout.grid_ad_item, null);
                    viewHolderAd.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                    viewHolderAd.textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
                    convertView.setTag(viewHolderAd);
                    break;
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = new ViewHolder();
                    // Inflated against the grid without attaching, so the layout's own parameters
                    // apply to the cell.
                    convertView = mContext.getLayoutInflater().inflate(R.layout.grid_view_site_item, parent, false);
                    viewHolder.root = convertView.findViewById(R.id.root);
                    viewHolder.imageViewAvatar = (ImageView) convertView.findViewById(R.id.image_view_avatar);
                    viewHolder.textViewAvatar = (TextView) convertView.findViewById(R.id.text_view_avatar);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.text_view);
                    viewHolder.textViewSuggest = (TextView) convertView.findViewById(R.id.text_view_suggest);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            switch (typeView) {
                case TYPE_LAYOUT_AD:
                    // Assumes same-type recycling, or this cast fails.
                    viewHolderAd = (ViewHolderAd) convertView.getTag();
                    break;
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (typeView) {
            case TYPE_LAYOUT_AD:
                if (mAdData != null) {
                    viewHolderAd.imageView.setImageBitmap(mAdData.getImageBitmap());
                    viewHolderAd.textViewTitle.setText(mAdData.getTitle());
                    // Sent each time the ad cell is bound, so a rebind reports another impression.
                    mAdData.sendImpression(mContext);
                    ((LinearLayout) viewHolderAd.imageView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdData.sendClick(mContext);
                        }
                    });
                }
                break;
            case TYPE_LAYOUT_NORMAL:
                // With ad data present the ad takes the first slot, so grid position 4 reads site
                // index 3.
                SiteModel siteModel = mDataList.get(mAdData != null ? position - 1 : position);
                if (siteModel != null) {
                    // getType must not be null here, since it is compared with the sample-site
                    // value through equals.
                    if (siteModel.getType().equals(Constant.SiteType.SAMPLE_SITE.getValue())) {
                        // Each branch sets all three visibilities, so a recycled cell never keeps
                        // another site's layout; the suggest label is hidden in every case.
                        viewHolder.imageViewAvatar.setVisibility(View.VISIBLE);
                        viewHolder.textViewAvatar.setVisibility(View.GONE);
                        viewHolder.textViewSuggest.setVisibility(View.GONE);
                        // Sample-site icons are file names inside the app's assets, which Picasso
                        // loads from the asset URI.
                        Picasso.with(mContext).load("file:///android_asset/" + siteModel.getIcon()).into(viewHolder.imageViewAvatar);
                    } else {
                        viewHolder.imageViewAvatar.setVisibility(View.GONE);
                        viewHolder.textViewAvatar.setVisibility(View.VISIBLE);
                        viewHolder.textViewSuggest.setVisibility(View.GONE);
                        // Names shorter than two characters, including empty names, take this
                        // branch and show their icon, so it must be an integer string or parseInt
                        // throws. Longer names get a two-letter avatar, so "news" shows "Ne".
                        if (siteModel.getName().length() < 2) {
                            viewHolder.imageViewAvatar.setVisibility(View.VISIBLE);
                            viewHolder.textViewAvatar.setVisibility(View.GONE);
                            viewHolder.imageViewAvatar.setImageResource(Integer.parseInt(siteModel.getIcon()));
                        } else {
                            // Two-letter avatar from the site name
                            viewHolder.textViewAvatar.setText(siteModel.getName().substring(0, 1).toUpperCase()
                                    + siteModel.getName().substring(1, 2).toLowerCase());
                        }
                    }
                    // Colours are strings such as "#FFFFFF" or "#80FF0000"; Color.parseColor
                    // throws IllegalArgumentException on anything it cannot parse, so both fields
                    // must hold a valid colour. Both are set on every bind so a recycled cell
                    // takes the current site's colours.
                    viewHolder.textView.setText(siteModel.getName());
                    viewHolder.textView.setTextColor(Color.parseColor(siteModel.getText_color()));
                    viewHolder.root.setBackgroundColor(Color.parseColor(siteModel.getBg_color()));
                }
                break;
        }
        return convertView;
    }

    /**
     * Keeps the cell's views so a rebind skips findViewById; root is the view whose background
     * takes the site colour.
     */
    static class ViewHolder {
        View root;
        ImageView imageViewAvatar;
        TextView textViewAvatar;
        TextView textView;
        TextView textViewSuggest;

    }
}
