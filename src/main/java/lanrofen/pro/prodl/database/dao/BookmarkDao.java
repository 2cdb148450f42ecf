/*
 * Reads bookmark rows from the site table into SiteModel objects, on top of BaseDao.
 * getBookmarkViaURL returns the first row that matches a URL exactly, and getAll returns every
 * row. Both sort by ascending _id and map the same seven columns, so a change to the SiteEntry
 * columns has to be made in both mappings.
 */
package lanrofen.pro.prodl.database.dao;

import android.content.Context;
import android.database.Cursor;

import com.brivotra.mysdk.database.DatabaseConnection;
import com.brivotra.mysdk.database.dao.BaseDao;

import lanrofen.pro.prodl.database.model.SiteModel;

import java.util.ArrayList;

public class BookmarkDao extends BaseDao<SiteModel> {
    public BookmarkDao(Class<SiteModel> tClass, DatabaseConnection dbConnection, Context context) {
        super(tClass, dbConnection, context);
    }

    public SiteModel getBookmarkViaURL(String url) {
        SiteModel site = null;
        // The URL is bound as a parameter, so quotes or wildcard characters in it are compared
        // literally as part of the text.
        String selection = DaoDefinition.SiteEntry.COLUMN_NAME_URL + " = ?";
        Cursor c = mDB.query(
                DaoDefinition.SiteEntry.TABLE_NAME,  // The table to query
                null,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                new String[]{url},                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                DaoDefinition.SiteEntry.COLUMN_NAME_ENTRY_ID  + " ASC"         // The sort order
        );

        // Only the first row is read, so with duplicate URLs the bookmark with the lowest _id
        // wins. With no match the method returns null.
        if (c.moveToFirst()) {
            site = new SiteModel();
            // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks the
            // column, rather than returning -1.
            site.setId(c.getInt(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_ENTRY_ID)));
            site.setType(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_TYPE)));
            site.setIcon(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_ICON)));
            site.setName(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_NAME)));
            site.setUrl(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_URL)));
            site.setText_color(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_TEXT_COLOR)));
            site.setBg_color(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_BG_COLOR)));
        }
        c.close();

        return site;
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public ArrayList<SiteModel> getAll() {
        ArrayList<SiteModel> dataList = new ArrayList<>();
        Cursor c = mDB.query(
                DaoDefinition.SiteEntry.TABLE_NAME,  // The table to query
                null,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                DaoDefinition.SiteEntry.COLUMN_NAME_ENTRY_ID  + " ASC"         // The sort order
        );

        SiteModel site;
        if (c.moveToFirst()) {
            // The do-while reads the current row before it advances, which works because
            // moveToFirst has already placed the cursor on a row. Each pass builds a new
            // SiteModel, so every list entry is a separate object.
            do {
                site = new SiteModel();
                site.setId(c.getInt(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_ENTRY_ID)));
                site.setType(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_TYPE)));
                site.setIcon(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_ICON)));
                site.setName(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_NAME)));
                site.setUrl(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_URL)));
                site.setText_color(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_TEXT_COLOR)));
                site.setBg_color(c.getString(c.getColumnIndexOrThrow(DaoDefinition.SiteEntry.COLUMN_NAME_BG_COLOR)));
                dataList.add(site);
            } while (c.moveToNext());
        }
        c.close();

        return dataList;
    }
}
