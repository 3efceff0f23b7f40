/* Stand-in for Cocos2d-x's Cocos2dxLocalStorage (org.cocos2dx.lib): a plain local key/value store over SQLite, written from this app's calls. */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static String dbName;
    private static String tableName;

    public static synchronized void setContext(Context ctx) {
        context = ctx;
    }

    /** Opens (creating if needed) the database file and its key/value table. */
    public static synchronized boolean init(String dbName, String tableName) {
        if (helper == null || !dbName.equals(Cocos2dxLocalStorage.dbName)) {
            if (helper != null) {
                helper.close();
            }
            helper = new SQLiteOpenHelper(context, dbName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            Cocos2dxLocalStorage.dbName = dbName;
        }
        Cocos2dxLocalStorage.tableName = tableName;
        helper.getWritableDatabase().execSQL(
                "CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static synchronized String getItem(String key) {
        try (Cursor c = helper.getReadableDatabase().query(tableName, new String[]{"value"},
                "key=?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static synchronized void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        helper.getWritableDatabase().insertWithOnConflict(tableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
