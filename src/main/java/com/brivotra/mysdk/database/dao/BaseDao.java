package com.brivotra.mysdk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivotra.mysdk.database.DatabaseConnection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Generic table access derived from the model class: the table is named after the class's simple
 * name and every non-static, non-transient declared field is a column of the same name. The field
 * "_id" is the autoincrement key. String maps to TEXT, float/double to REAL, and int, long and
 * boolean (boxed or not) to INTEGER.
 */
public class BaseDao<T> {

    public static final String TAG = BaseDao.class.getSimpleName();
    public static final String COLUMN_ID = "_id";

    /**
     * Null while the connection is still opening (DAOs built in onCreate/onUpgrade), which only
     * call createTable with the database they are given.
     */
    protected SQLiteDatabase mDB;
    protected Context mContext;

    private Class<T> mClass;
    private String mTableName;
    private ArrayList<Field> mFields = new ArrayList<>();
    private Field mIdField;

    public BaseDao(Class<T> tClass, DatabaseConnection dbConnection, Context context) {
        mClass = tClass;
        mContext = context;
        mDB = dbConnection.getDatabase();
        mTableName = tClass.getSimpleName();
        for (Field field : tClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                mFields.add(field);
                if (COLUMN_ID.equals(field.getName())) {
                    mIdField = field;
                }
            }
        }
    }

    /**
     * Safe to call again on an existing table.
     */
    public void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName + " (");
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ");
            sql.append(COLUMN_ID.equals(field.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                    : getColumnType(field.getType()));
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * An _id of 0 lets the database pick one. Returns the new row id, or -1 on failure.
     */
    public long insert(T item) {
        return mDB.insert(mTableName, null, toContentValues(item, true));
    }

    public int update(T item) {
        return mDB.update(mTableName, toContentValues(item, false), COLUMN_ID + "=?",
                new String[]{getId(item)});
    }

    public int delete(T item) {
        return delete(getId(item));
    }

    public int delete(String id) {
        return mDB.delete(mTableName, COLUMN_ID + "=?", new String[]{id});
    }

    /**
     * Returns null when no row has this _id.
     */
    public T getItem(String id) {
        T item = null;
        Cursor c = mDB.query(mTableName, null, COLUMN_ID + "=?", new String[]{id}, null, null, null);
        try {
            if (c.moveToFirst()) {
                item = fromCursor(c);
            }
        } finally {
            c.close();
        }
        return item;
    }

    /**
     * Every row in _id order, ascending when isAsc is true, otherwise newest first.
     */
    public ArrayList<T> getAll(boolean isAsc) {
        ArrayList<T> result = new ArrayList<>();
        Cursor c = mDB.query(mTableName, null, null, null, null, null,
                COLUMN_ID + (isAsc ? " ASC" : " DESC"));
        try {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static String getColumnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == double.class
                || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private String getId(T item) {
        try {
            return String.valueOf(mIdField.get(item));
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private ContentValues toContentValues(T item, boolean withId) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getName();
                Object value = field.get(item);
                if (COLUMN_ID.equals(name)
                        && (!withId || value == null || ((Number) value).longValue() == 0)) {
                    continue;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return values;
    }

    private T fromCursor(Cursor c) {
        try {
            T item = mClass.getDeclaredConstructor().newInstance();
            for (Field field : mFields) {
                int index = c.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (c.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(item, null);
                    }
                } else if (type == String.class) {
                    field.set(item, c.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, c.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, c.getLong(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(item, c.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(item, c.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(item, c.getInt(index) != 0);
                }
            }
            return item;
        } catch (Exception ex) {
            throw new IllegalStateException("Can not read a " + mTableName + " row", ex);
        }
    }
}
