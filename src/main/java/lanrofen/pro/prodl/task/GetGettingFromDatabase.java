/*
 * Worker thread: run() queries the video DAO away from the main thread, then posts the list
 * through a main-looper Handler to the listener, which must be added before start() because run
 * checks it only once.
 */
package lanrofen.pro.prodl.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;

import java.util.ArrayList;

/**
 * Loads the videos being downloaded or paused, newest first, on a worker thread and delivers them
 * to the listener on the main thread.
 */
public class GetGettingFromDatabase extends Thread {

    public static final String TAG = GetGettingFromDatabase.class.getSimpleName();

    private Activity mContext;
    private VideoDao mVideoDao;

    private Handler mHandler;

    private GetGettingFromDatabaseListener mListener;

    private ArrayList<VideoModel> mVideoList;

    public interface GetGettingFromDatabaseListener {
        void onResultAlready(ArrayList<VideoModel> list);
    }

    /**
     * Holds one listener only; a new call replaces the previous one.
     */
    public void addGetGettingFromDatabaseListener(GetGettingFromDatabaseListener listener) {
        this.mListener = listener;
    }

    public GetGettingFromDatabase(Activity context) {

        this.mContext = context;
        // video dao
        this.mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        // Bound to the main looper, so the callback reaches the UI thread whichever thread built
        // this object.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // The posted Runnable reads this field, so it must be set before posting.
        this.mVideoList = this.mVideoDao.getGettingLatest();
        // With no listener, the loaded list is simply dropped.
        if (this.mListener != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onResultAlready(mVideoList);
                }
            });
        }
    }
}
