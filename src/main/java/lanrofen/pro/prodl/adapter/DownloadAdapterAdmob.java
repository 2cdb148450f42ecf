/*
 * Binds download records to list rows in the same way as DownloadAdapter, but the ad row is a
 * Google AdMob AdView created in code. When a new ad row is needed, an AdView is built, passed to
 * AdmobHelper.showNative and used directly as the row view. Recycled ad rows are returned
 * untouched, so they keep whatever they already show. Download rows use list_download_item and the
 * shared ViewHolder, and show a thumbnail, name, colored status, size, a new mark and a private
 * button that reflects and forwards the item's private state.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.ConvertUtils;
import com.brivotra.mysdk.util.CreateThumbnailUtils;
import com.brivotra.mysdk.util.NetworkUtils;
import com.brivotra.mysdk.util.SystemUtils;
import com.squareup.picasso.Picasso;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.VideoModel;

/**
 * Here mAdData is only checked for null, which decides the data index offset; the row itself is an
 * AdView built in getView.
 */
public class DownloadAdapterAdmob extends BaseDownloadAdapter<NativeExpressAdView> {

    public DownloadAdapterAdmob(Activity context) {
        super(context);
    }
    public static final String TAG = DownloadAdapterAdmob.class.getSimpleName();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        int typeView = getItemViewType(position);
        if (convertView == null) {
            switch (typeView) {

                case TYPE_LAYOUT_AD:
                    ViewHolderAdAdmob viewHolderAd = new ViewHolderAdAdmob();

                    // Create AdView
                    AdView adView = null;
                    // A new AdView is created for each inflated ad row, sized 344 by 100 in
                    // AdSize's density-independent units.
                    adView = new AdView(mContext);
                    adView.setAdSize(new AdSize(344, 100));
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdmobHelper.showNative(adView);

                    // Add to viewholder
                    convertView = adView;
                    viewHolderAd.adView = adView;
                    convertView.setTag(viewHolderAd);
                    break;

                case TYPE_LAYOUT_NORMAL:
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.list_download_item, parent, false);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view_thumbnail);
                    viewHolder.textViewFileName = (TextView) convertView.findViewById(R.id.text_view_file_name);
                    viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.text_view_status);
                    viewHolder.textViewSize = (TextView) convertView.findViewById(R.id.text_view_size);
                    viewHolder.imageViewNewIndicator = (ImageView) convertView.findViewById(R.id.image_view_new_indicator);
                    viewHolder.imageButtonPrivate = (ImageButton) convertView.findViewById(R.id.image_button_private);
                    convertView.setTag(viewHolder);
                    break;

            }
        } else {
            switch (typeView) {
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                // A recycled ad row needs no lookup because the view itself is the ad.
                case TYPE_LAYOUT_AD:
                    break;
            }
        }


        switch (typeView) {
            case TYPE_LAYOUT_NORMAL:
                // An ad present means one row is taken ahead of the data, so position 3 reads
                // index 2; without an ad they match.
                int pos = mAdData != null ? position - 1 : position;
                final VideoModel item = mDataList.get(pos);
                if (item != null) {
                    // Load thumbnail if available, else load file downloaded
                    String imageUrl = item.getThumbnailURL();
                    Logging.writeLog(TAG, "imageURL: " + imageUrl);
                    // The network thumbnail is used only when a URL exists and the device is
                    // online; otherwise a completed local file supplies it.
                    if (!TextUtils.isEmpty(imageUrl) && NetworkUtils.isOnline(mContext)) {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .error(R.drawable.ic_help_gray_48dp)
                                .into(viewHolder.imageView, null);
                    } else {
                        if (FileHelper.checkFileExist(item.getFilePath()) && item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue()) {
                            CreateThumbnailUtils.Builder builder = new CreateThumbnailUtils.Builder();
                            builder.with(mContext)
                                    .load(item.getFilePath())
                                    .into(viewHolder.imageView)
                                    .error(R.drawable.ic_help_gray_48dp)
                                    .execute();
                        } else {
                            // The placeholder is set explicitly so a recycled row does not keep
                            // another item's thumbnail.
                            viewHolder.imageView.setImageResource(R.drawable.ic_help_gray_48dp);
                        }
                    }

                    // Visibility is decided once, after thumbnail loading, so the same rule of
                    // completed and still on disk applies whichever thumbnail source was used.
                    if (FileHelper.checkFileExist(item.getFilePath()) && item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue()) {
                        viewHolder.imageButtonPrivate.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageButtonPrivate.setVisibility(View.GONE);
                    }

                    if (item.getIsPrivate() == Constant.PrivateStatus.PRIVATE.getValue()) {
                        viewHolder.textViewFileName.setText(item.getFileNameOrigin());
                    } else {
                        viewHolder.textViewFileName.setText(item.getFileName());
                    }
                    // The status text is looked up in the app-wide map by the numeric status
                    // value.
                    viewHolder.textViewStatus.setText(CustomApp.mStatusMap.get(item.getStatus()));
                    // Red marks interrupted, green marks completed, and orange marks any other
                    // status.
                    if (item.getStatus() == Constant.DownloadStatus.INTERRUPTED.getValue()) {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, android.R.color.holo_red_dark));
                    } else if (item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue()) {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, R.color.theme_custom_green));
                    } else {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, R.color.theme_custom_orange));
                    }
                    viewHolder.textViewSize.setText(ConvertUtils.convertByteToStr(item.getFileSize()));

                    // The mark is toggled both ways because recycled rows may still show it.
                    if (item.getNewStatus() == Constant.DownloadNewStatus.NEW.getValue()) {
                        viewHolder.imageViewNewIndicator.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageViewNewIndicator.setVisibility(View.GONE);
                    }
                    // The selected state mirrors whether the item is private, so the button's
                    // drawable state can show the current setting.
                    viewHolder.imageButtonPrivate.setSelected(item.getIsPrivate() == Constant.PrivateStatus.PRIVATE.getValue());

                    // The listener is replaced on each bind so the captured item matches the row's
                    // current record after recycling.
                    viewHolder.imageButtonPrivate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onPrivateAction(item);
                            }
                        }
                    });
                }
                break;

            case TYPE_LAYOUT_AD:
                // Ad rows need no binding here, since the AdView was set up when it was created.
                break;
        }

        return convertView;
    }
}
