/*
 * Maps an integer type code to a newly built DAO and gives it the database connection and context
 * held in CustomApp's static fields at call time. Every call creates a new DAO instance. A code
 * outside 0 to 3 returns null, and callers cast the BaseDao result to the concrete type they asked
 * for.
 */
package lanrofen.pro.prodl.database.dao;

import com.brivotra.mysdk.database.dao.BaseDao;

import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.HistoryModel;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.database.model.VideoModel;

public class DaoFactory {
    /**
     * These codes are the switch keys in getDao, so a new DAO needs both a new constant and a new
     * case.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_DOWNLOADING = 3;

    public static BaseDao getDao(int dataType) {
        BaseDao baseDao = null;
        switch (dataType) {
            case TYPE_VIDEO:
                baseDao = new VideoDao(VideoModel.class, CustomApp.mDatabaseConnection, CustomApp.mContext);
                break;
            case TYPE_BOOKMARK:
                baseDao = new BookmarkDao(SiteModel.class, CustomApp.mDatabaseConnection, CustomApp.mContext);
                break;
            case TYPE_HISTORY:
                baseDao = new HistoryDao(HistoryModel.class, CustomApp.mDatabaseConnection, CustomApp.mContext);
                break;
            case TYPE_DOWNLOADING:
                baseDao = new DownloadingDao(DownloadingModel.class, CustomApp.mDatabaseConnection, CustomApp.mContext);
                break;
        }
        return baseDao;
    }
}
