package lanrofen.pro.prodl.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import lanrofen.pro.prodl.database.dao.BookmarkDao;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.model.SiteModel;

import java.util.ArrayList;

/**
 * Loads all bookmark rows on a worker thread and delivers them to the listener on the main thread.
 */
public class GetBookmarkFromDatabase extends Thread {

    public static final String TAG = GetBookmarkFromDatabase.class.getSimpleName();

    private Activity mContext;
    private BookmarkDao mBookmarkDao;

    private Handler mHandler;

    private GetBookmarkFromDatabaseListener mListener;

    private ArrayList<SiteModel> mBookmarkList;

    public interface GetBookmarkFromDatabaseListener {
        void onResultAlready(ArrayList<SiteModel> list);
    }

    public void addGetBookmarkFromDatabaseListener(GetBookmarkFromDatabaseListener listener) {
        this.mListener = listener;
    }

    public GetBookmarkFromDatabase(Activity context) {

        this.mContext = context;
        // bookmark dao
        this.mBookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
        // Main-looper handler, so onResultAlready runs on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // getAll gives an empty list, never null, when there is no bookmark.
        this.mBookmarkList = this.mBookmarkDao.getAll();
        if (this.mListener != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onResultAlready(mBookmarkList);
                }
            });
        }
    }
}
