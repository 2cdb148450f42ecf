/*
 * Binds download records to list rows and mixes in one native ad row backed by a NativeAdDetails.
 * getView asks the inherited getItemViewType which kind of row a position is. It inflates and tags
 * a holder of the matching kind only when no recycled view is given, then fills that holder.
 * Download rows show a thumbnail from the network URL or the finished file, a name, a colored
 * status label, the size and a new-item mark, and they forward taps on the private button to the
 * listener set through BaseDownloadAdapter. Ad rows show the ad's image and text, report an
 * impression on each bind and report a click when their container is tapped.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.ConvertUtils;
import com.brivotra.mysdk.util.CreateThumbnailUtils;
import com.brivotra.mysdk.util.NetworkUtils;
import com.brivotra.mysdk.util.SystemUtils;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.VideoModel;

/**
 * The type argument makes mAdData a NativeAdDetails, whose bitmap, title and description fill the
 * ad row.
 */
public class DownloadAdapter extends BaseDownloadAdapter<NativeAdDetails> {
    public static final String TAG = DownloadAdapter.class.getSimpleName();

    public DownloadAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides both the layout to inflate and the holder class kept in the tag.
        // The casts in the recycled branch rely on convertView having been created for the same
        // type.
        int typeView = getItemViewType(position);
        ViewHolder viewHolder = null;
        ViewHolderAd viewHolderAd = null;

        if (convertView == null) {
            switch (typeView) {

                case TYPE_LAYOUT_AD:
                    viewHolderAd = new ViewHolderAd();
                    convertView = mInflater.inflate(R.layout.list_ad_item, null);
                    viewHolderAd.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                    viewHolderAd.textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
                    viewHolderAd.textViewDes = (TextView) convertView.findViewById(R.id.text_view_des);
                    viewHolderAd.buttonAction = (Button) convertView.findViewById(R.id.button_action);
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
                case TYPE_LAYOUT_AD:
                    viewHolderAd = (ViewHolderAd) convertView.getTag();
                    break;
            }
        }

        switch (typeView) {
            case TYPE_LAYOUT_NORMAL:
                // When an ad is present, one row ahead of the data belongs to it, so the list
                // index is one less. For example, position 3 reads mDataList index 2; with no ad,
                // position and index match.
                int pos = mAdData != null ? position - 1 : position;
                final VideoModel item = mDataList.get(pos);
                // A null entry leaves a recycled row showing whatever it last displayed.
                if (item != null) {
                    // Load thumbnail if available, else load file downloaded
                    String imageUrl = item.getThumbnailURL();
                    Logging.writeLog(TAG, "imageURL: " + imageUrl);
                    // The URL is loaded only when the device is online. Otherwise the thumbnail is
                    // built from the local file, so completed downloads still show a picture
                    // offline.
                    if (!TextUtils.isEmpty(imageUrl) && NetworkUtils.isOnline(mContext)) {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .error(R.drawable.ic_help_gray_48dp)
                                .into(viewHolder.imageView, null);
                        // The private button is offered only for completed downloads whose file is
                        // still on disk; the local branch below applies the same rule.
                        viewHolder.imageButtonPrivate.setVisibility(FileHelper.checkFileExist(item.getFilePath())
                                && item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue() ? View.VISIBLE : View.GONE);
                    } else {
                        if (FileHelper.checkFileExist(item.getFilePath()) && item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue()) {
                            CreateThumbnailUtils.Builder builder = new CreateThumbnailUtils.Builder();
                            builder.with(mContext)
                                    .load(item.getFilePath())
                                    .into(viewHolder.imageView)
                                    .error(R.drawable.ic_help_gray_48dp)
                                    .execute();
                            viewHolder.imageButtonPrivate.setVisibility(View.VISIBLE);
                        } else {
                            // The placeholder is set explicitly so a recycled row does not keep
                            // another item's thumbnail.
                            viewHolder.imageView.setImageResource(R.drawable.ic_help_gray_48dp);
                            viewHolder.imageButtonPrivate.setVisibility(View.GONE);
                        }
                    }

                    if (item.getIsPrivate() == Constant.PrivateStatus.PRIVATE.getValue()) {
                        viewHolder.textViewFileName.setText(item.getFileNameOrigin());
                    } else {
                        viewHolder.textViewFileName.setText(item.getFileName());
                    }
                    // The status label comes from the app-wide map keyed by the numeric status
                    // value.
                    viewHolder.textViewStatus.setText(CustomApp.mStatusMap.get(item.getStatus()));
                    // Interrupted downloads get red, completed ones green, and every other status
                    // orange.
                    if (item.getStatus() == Constant.DownloadStatus.INTERRUPTED.getValue()) {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, android.R.color.holo_red_dark));
                    } else if (item.getStatus() == Constant.DownloadStatus.COMPLETED.getValue()) {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, R.color.theme_custom_green));
                    } else {
                        viewHolder.textViewStatus.setBackgroundColor(SystemUtils.getColor(mContext, R.color.theme_custom_orange));
                    }
                    viewHolder.textViewSize.setText(ConvertUtils.convertByteToStr(item.getFileSize()));

                    // The mark is toggled both ways so a recycled row does not carry over the
                    // previous item's new state.
                    if (item.getNewStatus() == Constant.DownloadNewStatus.NEW.getValue()) {
                        viewHolder.imageViewNewIndicator.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageViewNewIndicator.setVisibility(View.GONE);
                    }

                    // A fresh listener is attached on each bind so the captured final item is the
                    // one currently shown, not the item the recycled row first held.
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
                // If an ad row is bound before any ad is set, it is left unfilled.
                if (mAdData != null) {
                    viewHolderAd.imageView.setImageBitmap(mAdData.getImageBitmap());
                    viewHolderAd.textViewTitle.setText(mAdData.getTitle());
                    viewHolderAd.textViewDes.setText(mAdData.getDescription());
                    // An impression is sent on every bind, including each time the row scrolls
                    // back into view.
                    mAdData.sendImpression(mContext);
                    ((LinearLayout)viewHolderAd.imageView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdData.sendClick(mContext);
                        }
                    });
                }
                break;
        }

        return convertView;
    }
}
