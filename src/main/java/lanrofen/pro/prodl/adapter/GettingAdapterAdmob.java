/*
 * Binds the list of videos being fetched, with an AdMob AdView in the ad slot, and routes each
 * row's cancel and pause buttons to DownloadService or to the video DAO. getView creates or reuses
 * a view for each row type. Ad views are set up once when they are created, while normal rows are
 * refilled on every bind from the VideoModel and from the DownloadingModel looked up by video id.
 * Cancelling needs confirmation: it deletes the video record when no download id was found, and
 * otherwise asks the service to cancel. Pause toggles between pause and resume requests.
 */
package lanrofen.pro.prodl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brivotra.mysdk.adapter.BaseAdAdapter;
import com.brivotra.mysdk.ads.AdmobHelper;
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

public class GettingAdapterAdmob extends BaseAdAdapter<VideoModel, NativeAdDetails> {
    public static final String TAG = GettingAdapterAdmob.class.getSimpleName();
    /**
     * Fetched through DaoFactory in the constructor and read on each bind of a video row.
     */
    private DownloadingDao mDownloadingDao;
    /**
     * Only touched by the cancel path, for rows that never got a download id.
     */
    private VideoDao mVideoDao;

    public GettingAdapterAdmob(Activity context) {
        super(context);
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ViewHolderAdAdmob viewHolderAd = null;

        int typeView = getItemViewType(position);
        if (convertView == null) {
            switch (typeView) {
                case TYPE_LAYOUT_AD:
                    viewHolderAd = new ViewHolderAdAdmob();
                    // The AdView is built in code rather than inflated, so it becomes the row view
                    // itself.
                    viewHolderAd.adView = new AdView(mContext);
                    // AdSize takes its width and height in density-independent pixels, so the ad
                    // slot keeps a fixed size across screen densities.
                    viewHolderAd.adView.setAdSize(new AdSize(344, 100));
                    viewHolderAd.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    // The ad is handed to AdmobHelper only here, at creation; the bind switch
                    // below has no ad case, so a recycled ad row keeps whatever it already shows.
                    AdmobHelper.showNative(viewHolderAd.adView);
                    convertView = viewHolderAd.adView;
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
                    // Relies on the list passing back only views made for the same type, or this
                    // cast fails.
                    viewHolderAd = (ViewHolderAdAdmob) convertView.getTag();
                    break;
                case TYPE_LAYOUT_NORMAL:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        // Only normal rows are bound; an ad row skips the switch and is returned as it is.
        switch (typeView) {
            case TYPE_LAYOUT_NORMAL:
                // The offset depends on whether native ad data is set, so with it present,
                // position 1 maps to data index 0.
                VideoModel videoModel = mDataList.get(mAdData != null ? position - 1 : position);
                if (videoModel != null) {
                    Logging.writeLog(TAG, videoModel.getFileName());
                    // Logged for tracing only; the buttons use the download id from the DAO
                    // record.
                    Logging.writeLog(TAG, SharedPreHelper.getDownloadId(mContext, videoModel.getId()) + "");
                    viewHolder.gettingItemView.reset();
                    viewHolder.gettingItemView.setFileName(videoModel.getFileName());

                    // No record means the video has not been handed to the downloader yet.
                    DownloadingModel downloadingModel = mDownloadingDao.getItemViaVideoId(videoModel.getId());
                    if (downloadingModel == null) {
                        // This -1 is the value the cancel handler tests to choose between deleting
                        // the record and cancelling through the service.
                        viewHolder.gettingItemView.setDownloadID(-1L);
                        viewHolder.gettingItemView.setProgress(0L, 0L);
                    } else {
                        viewHolder.gettingItemView.setDownloadID(downloadingModel.getDownloadId());
                        viewHolder.gettingItemView.setProgress(downloadingModel.getDownloadedBytes(), downloadingModel.getFileSize());
                        viewHolder.gettingItemView.showDownloaderTypeIndicator(downloadingModel.getDownloaderType());
                    }
                    viewHolder.gettingItemView.setVideoID(videoModel.getId());
                    viewHolder.gettingItemView.setStatus(videoModel.getStatus());
                    // Selected mirrors a paused status; the tap handler flips it.
                    viewHolder.gettingItemView.getButtonPause().setSelected(videoModel.getStatus() == Constant.DownloadStatus.PAUSED.getValue());
                    // Final so the listeners can capture it; the ids are read from the view when
                    // tapped, so they match the row the view shows at that moment.
                    final ViewHolder holder = viewHolder;
                    viewHolder.gettingItemView.getButtonCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The negative handler does nothing beyond the dialog's default close.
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
                            // Unselected means the download is running, so the first tap pauses;
                            // the selected state changes before the service has done anything.
                            if (!view.isSelected()) {
                                view.setSelected(true);
                                Intent intent = new Intent(mContext, DownloadService.class);
                                intent.setAction(Constant.PAUSE_DOWNLOAD_ACTION);
                                intent.putExtra(Constant.VIDEO_ID_KEY, holder.gettingItemView.getVideoID());
                                intent.putExtra(Constant.DOWNLOAD_ID_KEY, holder.gettingItemView.getDownloadID());
                                mContext.startService(intent);
                            } else {
                                // Returns to unselected and sends a resume request carrying the
                                // same two ids.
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


    static class ViewHolder {
        GettingItemView gettingItemView;
    }
}
