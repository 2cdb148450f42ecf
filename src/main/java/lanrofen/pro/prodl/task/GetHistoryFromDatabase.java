/*
 * A thread that reads history rows through the HistoryDao from DaoFactory. It posts the resulting
 * list to the listener on the main thread. The listener has to be added before start() because it
 * is read on the worker thread. With no listener, the list is loaded and then dropped.
 */
package lanrofen.pro.prodl.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.HistoryDao;
import lanrofen.pro.prodl.database.model.HistoryModel;

import java.util.ArrayList;

public class GetHistoryFromDatabase extends Thread {

    public static final String TAG = GetHistoryFromDatabase.class.getSimpleName();

    private Activity mContext;
    private HistoryDao mHistoryDao;

    private Handler mHandler;

    private GetHistoryFromDatabaseListener mListener;

    /**
     * Filled on the worker thread and then read by the runnable posted to the main thread.
     */
    private ArrayList<HistoryModel> mHistoryList;

    public interface GetHistoryFromDatabaseListener {
        void onResultAlready(ArrayList<HistoryModel> list);
    }

    /**
     * Replaces any earlier listener.
     */
    public void addGetHistoryFromDatabaseListener(GetHistoryFromDatabaseListener listener) {
        this.mListener = listener;
    }

    public GetHistoryFromDatabase(Activity context) {

        this.mContext = context;
        // history dao
        this.mHistoryDao = (HistoryDao) DaoFactory.getDao(DaoFactory.TYPE_HISTORY);
        // Bound to the main looper so onResultAlready runs on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // The false argument goes straight to the DAO; its effect is decided there.
        this.mHistoryList = this.mHistoryDao.getAll(false);
        if (this.mListener != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after the query has finished.
                    mListener.onResultAlready(mHistoryList);
                }
            });
        }
    }
}
