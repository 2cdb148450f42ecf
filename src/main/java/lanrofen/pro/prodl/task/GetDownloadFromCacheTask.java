package lanrofen.pro.prodl.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brivotra.mysdk.restful.model.ConnectionResponse;

import lanrofen.pro.prodl.ConfigApp;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.model.DownloadRequest;
import lanrofen.pro.prodl.model.DownloadResponse;

/**
 * Finds the formats of a page on a worker thread: first in CustomApp.mDownloadMap, where the
 * browser keeps what it detected (only when ConfigApp.ALLOW_CACHE), else from the server through
 * GetDownloadFromServerTask, which also filters the formats. The listener gets the result on the
 * main thread, or null when nothing was found.
 */
public class GetDownloadFromCacheTask extends Thread {

    public static final String TAG = GetDownloadFromCacheTask.class.getSimpleName();

    private Activity mContext;
    private String mPageUrl;

    private Handler mHandler;

    private GetDownloadFromCacheTaskListener mListener;
    private boolean mDelivered;

    public interface GetDownloadFromCacheTaskListener {
        void onResultAlready(DownloadResponse downloadResponse);
    }

    public void addGetDownloadFromCacheTaskListener(GetDownloadFromCacheTaskListener listener) {
        this.mListener = listener;
    }

    public GetDownloadFromCacheTask(Activity context, String pageUrl) {

        this.mContext = context;
        this.mPageUrl = pageUrl;
        // Main-looper handler, so onResultAlready runs on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        DownloadResponse cached = null;
        if (ConfigApp.ALLOW_CACHE && CustomApp.mDownloadMap != null) {
            cached = CustomApp.mDownloadMap.get(mPageUrl);
        }

        if (cached != null) {
            deliver(cached);
            return;
        }

        DownloadRequest request = new DownloadRequest();
        request.setUrl(mPageUrl);
        GetDownloadFromServerTask serverTask = new GetDownloadFromServerTask(mContext, request, true);
        serverTask.addGetDownloadFromServerTaskListener(new GetDownloadFromServerTask.GetDownloadFromServerTaskListener() {
            @Override
            public void onResultAlready(DownloadResponse downloadResponse) {
                mDelivered = true;
                if (mListener != null) {
                    mListener.onResultAlready(downloadResponse);
                }
            }

            @Override
            public void onErrorAlready(ConnectionResponse connectionResponse) {
                mDelivered = true;
                if (mListener != null) {
                    mListener.onResultAlready(null);
                }
            }
        });
        // Runs the lookup on this thread; its callbacks are posted to the main looper.
        serverTask.run();

        // The server task ends without a callback when it finds neither formats nor a URL. This
        // runnable is queued after any callback it posted, so null goes out only when none did.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDelivered && mListener != null) {
                    mListener.onResultAlready(null);
                }
            }
        });
    }

    private void deliver(final DownloadResponse downloadResponse) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResultAlready(downloadResponse);
                }
            }
        });
    }
}
