/*
 * A thread that loads the latest video rows through the VideoDao, filtered by the private and
 * public flags given at construction. It hands the list to the listener on the UI thread through
 * the activity's runOnUiThread. The listener must be added before start(), since it is checked on
 * the worker thread.
 */
package lanrofen.pro.prodl.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;

import java.util.ArrayList;

public class GetVideoFromDatabase extends Thread {

    public static final String TAG = GetVideoFromDatabase.class.getSimpleName();

    private Activity mContext;
    private VideoDao mVideoDao;

    private Handler mHandler;

    /**
     * A single listener; with none set, the query still runs but nothing is reported.
     */
    private GetVideoFromDatabaseListener mListener;
    private ArrayList<VideoModel> mVideoList;
    /**
     * Passed unchanged to getAllLatest together with mIsPublic; this class does not interpret
     * either flag.
     */
    private boolean mIsPrivate;
    private boolean mIsPublic;

    public interface GetVideoFromDatabaseListener {
        void onResultAlready(ArrayList<VideoModel> list);
    }

    /**
     * Replaces any earlier listener.
     */
    public void addGetVideoFromDatabaseListener(GetVideoFromDatabaseListener listener) {
        this.mListener = listener;
    }

    public GetVideoFromDatabase(Activity context, boolean isPrivate, boolean isPublic) {

        this.mContext = context;
        // video dao
        this.mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        this.mHandler = new Handler(Looper.getMainLooper());
        mIsPrivate = isPrivate;
        mIsPublic = isPublic;
    }

    @Override
    public void run() {
        // Runs on the worker thread, keeping the database read off the UI thread.
        this.mVideoList = this.mVideoDao.getAllLatest(mIsPrivate, mIsPublic);
        if (this.mListener != null) {
            // Called from the worker thread, so the runnable is queued onto the activity's UI
            // thread and not run inline.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onResultAlready(mVideoList);
                }
            });

        }
    }
}
