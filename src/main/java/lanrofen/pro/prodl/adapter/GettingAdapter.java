/*
 * Binds the rows of a list of videos being fetched, with an optional native ad row placed ahead of
 * them, and turns row button taps into requests to DownloadService or into video record deletes.
 * getView builds or reuses a view for each row type. It then fills a normal row from its
 * VideoModel and from the DownloadingModel that the downloading DAO returns for that video id on
 * every bind. The cancel button asks for confirmation first; the pause button toggles between
 * pause and resume requests. Both DAOs are looked up once in the constructor, while the list data,
 * ad data and inflater are inherited.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotra.mysdk.adapter.BaseAdAdapter;
import com.brivotra.mysdk.tracking.Logging;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.SharedPreHelper;
import lanrofen.pro.prodl.service.DownloadService;
import lanrofen.pro.prodl.widget.GettingItemView;

public class GettingAdapter extends BaseAdAdapter<VideoModel, NativeAdDetails> {
    public static final String TAG = GettingAdapter.class.getSimpleName();
    /**
     * Queried on every bind of a normal row to find the download state for that row's video id.
     */
    private DownloadingDao mDownloadingDao;
    /**
     * Only used when a row is cancelled before it has a download id, to delete the video record by
     * its id passed as a string.
     */
    private VideoDao mVideoDao;

    public GettingAdapter(Activity context) {
        super(context);
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this position's view type gets set; the other stays null
        // and is never read in that type's branch.
        ViewHolder viewHolder = null;
        ViewHolderAd viewHolderAd = null;

        int typeView = getItemViewType(position);
        if (convertView == null) {
            switch (typeView) {
                case TYPE_LAYOUT_AD:
                    viewHolderAd = new ViewHolderAd();
                    convertView = mInflater.inflate(R.layout.list_ad_item, null);
                    viewHolderAd.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                    viewHolderAd.textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
                    viewHolderAd.textViewDes = (TextView) convertView.findViewById(R.id.text_view_des);
                    viewHolderAd.buttonAction = (Button) convertView.findViewById(R.id.button_action);
                    // The holder travels in the view's tag, so a recycled view can be rebound
                    // without repeating the findViewById lookups.
                    convertView.setTag(viewHolderAd);
                    break;
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = new ViewHolder();
                    convertView = new GettingItemView(mContext);
                    viewHolder.gettingItemView = (GettingItemView) convertView;
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            switch (typeView) {
                case TYPE_LAYOUT_AD:
                    // This cast relies on the list handing back only views first made for the same
                    // view type.
                    viewHolderAd = (ViewHolderAd) convertView.getTag();
                    break;
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (typeView) {
            case TYPE_LAYOUT_AD:
                // With no ad data the ad row is returned unfilled.
                if (mAdData != null) {
                    viewHolderAd.imageView.setImageBitmap(mAdData.getImageBitmap());
                    viewHolderAd.textViewTitle.setText(mAdData.getTitle());
                    viewHolderAd.textViewDes.setText(mAdData.getDescription());
                    // An impression is sent on each bind of the ad row, so scrolling it out and
                    // back in sends another. The click target is the image view's parent, which
                    // the cast requires to be a LinearLayout in list_ad_item.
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
                // When ad data exists the ad takes one slot ahead of the data, so list position 3
                // reads data index 2; without it, positions map one to one.
                VideoModel videoModel = mDataList.get(mAdData != null ? position - 1 : position);
                if (videoModel != null) {
                    Logging.writeLog(TAG, videoModel.getFileName());
                    // This is only logged: the id that the buttons use comes from the downloading
                    // DAO below, not from this stored value.
                    Logging.writeLog(TAG, SharedPreHelper.getDownloadId(mContext, videoModel.getId()) + "");
                    // reset runs before any setter, so it cannot undo the values set for this row
                    // on a recycled view.
                    viewHolder.gettingItemView.reset();
                    viewHolder.gettingItemView.setFileName(videoModel.getFileName());

                    // Runs a DAO query on every bind; a null result means no download record
                    // exists for this video yet.
                    DownloadingModel downloadingModel = mDownloadingDao.getItemViaVideoId(videoModel.getId());
                    if (downloadingModel == null) {
                        // -1 marks a row with no download yet; the cancel handler tests for
                        // exactly this value to choose between deleting the record and asking the
                        // service to cancel.
                        viewHolder.gettingItemView.setDownloadID(-1L);
                        viewHolder.gettingItemView.setProgress(0L, 0L);
                    } else {
                        viewHolder.gettingItemView.setDownloadID(downloadingModel.getDownloadId());
                        viewHolder.gettingItemView.setProgress(downloadingModel.getDownloadedBytes(), downloadingModel.getFileSize());
                        viewHolder.gettingItemView.showDownloaderTypeIndicator(downloadingModel.getDownloaderType());
                    }
                    viewHolder.gettingItemView.setVideoID(videoModel.getId());
                    viewHolder.gettingItemView.setStatus(videoModel.getStatus());
                    // The pause button's selected state stands for paused: it is selected when the
                    // stored status equals PAUSED, and the click handler below flips it.
                    viewHolder.gettingItemView.getButtonPause().setSelected(videoModel.getStatus() == Constant.DownloadStatus.PAUSED.getValue());
                    // A final copy is needed for the anonymous listeners. Because the holder
                    // belongs to the view, taps read the ids the view holds at tap time, which
                    // follow the view through recycling.
                    final ViewHolder holder = viewHolder;
                    viewHolder.gettingItemView.getButtonCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing happens until the user confirms; the negative button's
                            // handler is empty, so it only closes the dialog.
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.cancel_getting_title)
                                    .setMessage(R.string.cancel_getting_message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Not yet handed to the downloader: just drop the record
                                            if (holder.gettingItemView.getDownloadID() == -1L) {
                                                mVideoDao.delete(String.valueOf(holder.gettingItemView.getVideoID()));
                                            } else {
                                                Intent intent = new Intent(mContext, DownloadService.class);
                                                // The pause and resume requests below use the
                                                // same extra keys.
                                                intent.setAction(Constant.CANCEL_DOWNLOAD_ACTION);
                                                intent.putExtra(Constant.VIDEO_ID_KEY, holder.gettingItemView.getVideoID());
                                                intent.putExtra(Constant.DOWNLOAD_ID_KEY, holder.gettingItemView.getDownloadID());
                                                mContext.startService(intent);
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    });

                    viewHolder.gettingItemView.getButtonPause().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unselected means running, so this tap pauses. The selection flips at
                            // once, before the service has acted, so the button shows the
                            // requested state rather than a confirmed one.
                            if (!view.isSelected()) {
                                view.setSelected(true);
                                Intent intent = new Intent(mContext, DownloadService.class);
                                intent.setAction(Constant.PAUSE_DOWNLOAD_ACTION);
                                intent.putExtra(Constant.VIDEO_ID_KEY, holder.gettingItemView.getVideoID());
                                intent.putExtra(Constant.DOWNLOAD_ID_KEY, holder.gettingItemView.getDownloadID());
                                mContext.startService(intent);
                            } else {
                                // Resume carries the same two extras as pause; their order does
                                // not matter to an Intent.
                                view.setSelected(false);
                                Intent intent = new Intent(mContext, DownloadService.class);
                                intent.setAction(Constant.RESUME_DOWNLOAD_ACTION);
                                intent.putExtra(Constant.DOWNLOAD_ID_KEY, holder.gettingItemView.getDownloadID());
                                intent.putExtra(Constant.VIDEO_ID_KEY, holder.gettingItemView.getVideoID());

                                mContext.startService(intent);
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }


    /**
     * Holds the single custom row view and lives in the view's tag, so a rebind needs no new view
     * and no lookup.
     */
    static class ViewHolder {
        GettingItemView gettingItemView;
    }
}
