/*
 * Shows one download as a list row: file name, status text, a progress bar with byte counts, a
 * downloader-type label, and pause and cancel buttons whose clicks the caller wires through the
 * getters. Each instance registers a local broadcast receiver for the UPDATE_GETTING_ITEM action.
 * A broadcast whose download id matches mDownloadID feeds its status and byte counts into
 * setStatus and setProgress. The caller sets the ids, file name and downloader type, and reset
 * returns the widgets to a waiting state for reuse. Registration follows the window: it is removed
 * on detach and renewed on attach.
 */
package lanrofen.pro.prodl.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.ConvertUtils;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.DMFactory;

public class GettingItemView extends LinearLayout {

    /**
     * Used both in the receiver's filter and in the check inside onReceive; senders must put the
     * download id, byte counts and status in the extras under the Constant keys.
     */
    public static final String UPDATE_GETTING_ITEM = "lanrofen.pro.prodl.widget.GettingItemView.UPDATE";

    /**
     * Matched against each broadcast's id; it starts at zero, and Bundle.getLong returns zero for
     * a missing key, so a view whose id was never set accepts broadcasts that carry no id.
     */
    private long mDownloadID;

    private long mVideoID;
    private TextView mTextViewFileName;
    private TextView mTextViewStatus;
    private TextView mTextViewProgress;
    private TextView mTextViewForegroundStatus;
    private ProgressBar mProgressBar;
    private ImageButton mImageButtonPause;
    private ImageButton mImageButtonCancel;


    public GettingItemView(Context context) {
        super(context);
        init();
    }

    public GettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BroadcastReceiver mUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_GETTING_ITEM)) {
                Bundle bundle = intent.getExtras();
                long downloadId = bundle.getLong(Constant.DOWNLOAD_ID_KEY);
                // Every registered row receives every update, so this comparison is what ties a
                // broadcast to its own row.
                if (mDownloadID == downloadId) {
                    long downloadedBytes = bundle.getLong(Constant.DOWNLOADED_BYTES_KEY);
                    long totalBytes = bundle.getLong(Constant.TOTAL_BYTES_KEY);
                    int status = bundle.getInt(Constant.DOWNLOAD_STATUS_KEY);

                    Logging.writeLog("DownloadId", "" + mDownloadID);
                    Logging.writeLog("VideoId", "" + mVideoID);
                    Logging.writeLog("Downloaded", "" + downloadedBytes);
                    Logging.writeLog("Total", "" + totalBytes);
                    Logging.writeLog("Status", "" + status);
                    setStatus(status);
                    setProgress(downloadedBytes, totalBytes);
                }
            }
        }
    };

    /**
     * All three constructors call this, so each instance listens from its creation. It stops when
     * the view leaves its window and listens again when it is attached.
     */
    private void init() {
        inflate(getContext(), R.layout.getting_item_view, this);
        mTextViewFileName = (TextView) findViewById(R.id.text_view_file_name);
        mTextViewStatus = (TextView) findViewById(R.id.text_view_status);
        mTextViewProgress = (TextView) findViewById(R.id.text_view_progress);
        mTextViewForegroundStatus = (TextView) findViewById(R.id.text_view_foreground_status);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mImageButtonCancel = (ImageButton) findViewById(R.id.image_button_cancel);
        mImageButtonPause = (ImageButton) findViewById(R.id.image_button_pause);

        IntentFilter intentFilter = new IntentFilter(UPDATE_GETTING_ITEM);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new view still holds the registration made in init; unregistering first keeps it to one.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateBroadcastReceiver, new IntentFilter(UPDATE_GETTING_ITEM));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so no further update reaches a detached view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateBroadcastReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Leaves the ids and the foreground label's text as they were and shows both buttons again, so
     * the caller should call showDownloaderTypeIndicator afterwards to hide them where needed.
     */
    public void reset() {
        mTextViewFileName.setText(null);
        mTextViewStatus.setText(Constant.DownloadStatusName.WAITING.getValue());
        mTextViewProgress.setText(null);
        mProgressBar.setIndeterminate(true);
        mImageButtonPause.setVisibility(View.VISIBLE);
        mImageButtonCancel.setVisibility(View.VISIBLE);
        mTextViewForegroundStatus.setVisibility(View.VISIBLE);
    }

    public ImageButton getButtonCancel() {
        return mImageButtonCancel;
    }

    public ImageButton getButtonPause() {
        return mImageButtonPause;
    }

    public void setDownloadID(long downloadID) {
        mDownloadID = downloadID;
    }

    public long getDownloadID() {
        return mDownloadID;
    }

    public long getVideoID() {
        return mVideoID;
    }

    public void setVideoID(long videoID) {
        this.mVideoID = videoID;
    }

    public void setFileName(String fileName) {
        mTextViewFileName.setText(fileName);
    }

    /**
     * Only the three listed codes change the text; any other code keeps the status already shown,
     * such as WAITING from reset.
     */
    public void setStatus(int status) {
        if (status == Constant.DownloadStatus.DOWNLOADING.getValue()) {
            mTextViewStatus.setText(Constant.DownloadStatusName.DOWNLOADING.getValue());
        } else if (status == Constant.DownloadStatus.COMPLETED.getValue()) {
            mTextViewStatus.setText(Constant.DownloadStatusName.COMPLETED.getValue());
        } else if (status == Constant.DownloadStatus.PAUSED.getValue()) {
            mTextViewStatus.setText(Constant.DownloadStatusName.PAUSED.getValue());
        }
    }

    /**
     * Three cases: the file downloader hides the label and leaves both buttons as they are, the
     * thin downloader hides pause, and any other type is labelled as the system downloader and
     * hides both buttons. Nothing here makes a button visible again.
     */
    public void showDownloaderTypeIndicator(int downloaderType) {
        if (downloaderType == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
            mTextViewForegroundStatus.setVisibility(View.GONE);
        } else if (downloaderType == DMFactory.DM_TYPE_THIN) {
            mTextViewForegroundStatus.setText(R.string.downloader_type_indicator_foreground);
            mTextViewForegroundStatus.setVisibility(View.VISIBLE);
            getButtonPause().setVisibility(View.GONE);
        } else {
            mTextViewForegroundStatus.setText(R.string.downloader_type_indicator_system);
            mTextViewForegroundStatus.setVisibility(View.VISIBLE);
            getButtonPause().setVisibility(View.GONE);
            getButtonCancel().setVisibility(View.GONE);
        }
    }

    public void setProgress(long downloadedSofar, long fileSize) {
        // Zero or negative bytes mean nothing has arrived yet: the bar spins and the byte text
        // keeps its previous value.
        if (downloadedSofar <= 0) {
            mProgressBar.setIndeterminate(true);
        } else {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMax(100);
            // The percentage is computed in float: 512 of 2048 bytes gives 0.25 * 100 = 25. A
            // fileSize of zero gives an infinite ratio, which the int cast turns into
            // Integer.MAX_VALUE, and the bar then caps it at its max.
            mProgressBar.setProgress((int) ((float) downloadedSofar / fileSize * 100));
            mTextViewProgress.setText(ConvertUtils.convertByteToStr(downloadedSofar) + "/" + ConvertUtils.convertByteToStr(fileSize));
        }
    }
}
