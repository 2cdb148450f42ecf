/*
 * Gives the history table a DAO typed to HistoryModel with no methods beyond BaseDao's; DaoFactory
 * builds it for TYPE_HISTORY.
 */
package lanrofen.pro.prodl.database.dao;

import android.content.Context;

import com.brivotra.mysdk.database.DatabaseConnection;
import com.brivotra.mysdk.database.dao.BaseDao;

import lanrofen.pro.prodl.database.model.HistoryModel;

public class HistoryDao extends BaseDao<HistoryModel> {
    public HistoryDao(Class<HistoryModel> tClass, DatabaseConnection dbConnection, Context context) {
        super(tClass, dbConnection, context);
    }
}
