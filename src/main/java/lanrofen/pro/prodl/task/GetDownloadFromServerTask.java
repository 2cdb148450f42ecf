/*
 * Resolves a DownloadRequest into a DownloadResponse with usable formats on a background thread,
 * then reports to the listener on the main thread. With checkServer set, the info comes from
 * DownloadData. Without it, a local response with status 200 is built around the request URL as a
 * single mp4. The format list is then filtered and reversed, or built from the direct URL. If at
 * least one format remains, onResultAlready receives the response; otherwise onErrorAlready
 * receives the connection response. The listener is read on the worker thread, so it must be added
 * before start().
 */
package lanrofen.pro.prodl.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivotra.mysdk.restful.ConnectionDefinition;
import com.brivotra.mysdk.restful.model.ConnectionResponse;
import com.brivotra.mysdk.restful.model.ResultResponse;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.DateTimeUtils;

import lanrofen.pro.prodl.bussiness.DailymotionUrlExtractor;
import lanrofen.pro.prodl.model.DownloadFormatResponse;
import lanrofen.pro.prodl.model.DownloadInfoResponse;
import lanrofen.pro.prodl.model.DownloadRequest;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.restful.data.DownloadData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class GetDownloadFromServerTask extends Thread {

    public static final String TAG = GetDownloadFromServerTask.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private DownloadRequest mRequest;
    private DownloadData mDownloadData;
    private DailymotionUrlExtractor mDailymotionUrlExtractor;
    /**
     * Written on the worker thread and read again inside the runnables posted to the main thread.
     */
    private ResultResponse<DownloadResponse> mResultResponse;

    /**
     * A single listener; with none set, the thread finishes without reporting anything.
     */
    private GetDownloadFromServerTaskListener mListener;
    private boolean mCheckServer;

    public interface GetDownloadFromServerTaskListener {
        void onResultAlready(DownloadResponse downloadResponse);

        void onErrorAlready(ConnectionResponse connectionResponse);
    }

    /**
     * Replaces any earlier listener rather than adding another.
     */
    public void addGetDownloadFromServerTaskListener(GetDownloadFromServerTaskListener listener) {
        this.mListener = listener;
    }

    public GetDownloadFromServerTask(Context context, DownloadRequest request, boolean checkServer) {

        this.mContext = context;
        this.mRequest = request;
        // Bound to the main looper, so callbacks run on the UI thread whichever thread created the
        // task.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mCheckServer = checkServer;
    }

    @Override
    public void run() {

        if (mCheckServer) {
            Logging.writeLog(TAG, "new DownloadData");
            this.mDownloadData = new DownloadData(mContext);
            Logging.writeLog(TAG, "others");
            // Both the content and the connection status come from the server call. A null content
            // object leads to the error callback.
            this.mResultResponse = this.mDownloadData.getDownloadInfo(mRequest);

        } else {

            mResultResponse = new ResultResponse<>();
            ConnectionResponse connectionResponse = new ConnectionResponse();
            // A synthetic 200 status. An invalid URL therefore reaches onErrorAlready carrying
            // status 200, not an HTTP error code.
            connectionResponse.setStatusCode(ConnectionDefinition.HttpCode.C200.getValue());
            mResultResponse.setConnectionResponse(connectionResponse);

            //validate url
            boolean validUrl = true;
            try {
                // The created URL is discarded. A malformed URL is logged and reported as an error.
                new URL(mRequest.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                validUrl = false;
            }

            DownloadResponse downloadResponse = new DownloadResponse();
            DownloadInfoResponse downloadInfoResponse = new DownloadInfoResponse();
            // With no title, the current time in milliseconds as decimal text is used, so the
            // title is never null.
            downloadInfoResponse.setTitle(mRequest.getTitle() == null ? "" + DateTimeUtils.getCurrentDate().getTime() : mRequest.getTitle());
            downloadInfoResponse.setUrl(mRequest.getUrl());
            // The extension is fixed to mp4 whatever the URL points to.
            downloadInfoResponse.setExt("mp4");

            downloadResponse.setInfo(downloadInfoResponse);

            // A malformed URL leaves the content object unset, so data below is null and the error
            // path runs.
            if (validUrl) {
                mResultResponse.setContentObject(downloadResponse);
            }

        }
        Logging.writeLog(TAG, "result already");

        // Null when the server gave no content or the local URL failed validation.
        DownloadResponse data = mResultResponse.getContentObject();

        if (data != null) {

            // The list is edited in place, so the response delivered to the listener carries the
            // filtered list.
            ArrayList<DownloadFormatResponse> refineFormatList = data.getInfo().getFormats();

            // If every entry is filtered out, the list ends up empty. The direct-URL fallback
            // below is not tried in that case, and the error callback runs.
            if (refineFormatList != null && refineFormatList.size() > 0) {

                //remove format not match criterion
                for (int i = refineFormatList.size() - 1; i >= 0; i--) {
                    DownloadFormatResponse item = refineFormatList.get(i);
                    // Null entries are neither checked nor removed.
                    if (item != null) {
                        // remove non-http, non-mp4, dash video and formats without audio
                        if (!item.getProtocol().contains("http") || !item.getExt().equals("mp4") || item.getFormat().contains("DASH video") || (item.getAcodec() != null && item.getAcodec().equals("none"))) {
                            // A null acodec does not count as none, so such formats are kept.
                            refineFormatList.remove(i);
                        }
                    }
                }

                //reverse
                Collections.reverse(refineFormatList);
            } else if (data.getInfo().getUrl() != null) {

                // No formats: the direct URL becomes the only one. With no URL either, control
                // falls through to the error callback.
                DownloadFormatResponse downloadFormat = new DownloadFormatResponse();
                // Copies the top-level info fields into one format entry, so the listener reads
                // the direct link the same way as a server format.
                downloadFormat.setUrl(data.getInfo().getUrl());
                downloadFormat.setExt(data.getInfo().getExt());
                downloadFormat.setFormat(data.getInfo().getFormat());
                downloadFormat.setHeight(data.getInfo().getHeight());
                downloadFormat.setWidth(data.getInfo().getWidth());
                downloadFormat.setProtocol(data.getInfo().getProtocol());

                // set info object
                refineFormatList = new ArrayList<>();
                refineFormatList.add(downloadFormat);
                // Stored back on the info so the object passed to onResultAlready includes it.
                data.getInfo().setFormats(refineFormatList);
            }

            // Checked again because filtering may have emptied a list that was non-empty before.
            if (refineFormatList != null && refineFormatList.size() > 0) {
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Receives the same object that was filtered above, read through the
                            // shared field.
                            mListener.onResultAlready(mResultResponse.getContentObject());
                        }
                    });
                }

                // Returning here keeps the error callback from also firing.
                return;
            }

        }

        // Reached when there is no content, when no format survives filtering, or when there are
        // no formats and no direct URL.
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Carries either the server's connection response or the synthetic 200 built
                    // locally.
                    mListener.onErrorAlready(mResultResponse.getConnectionResponse());
                }
            });
        }

    }
}
