/*
 * Keeps one row of shared game data in a local SQLite table: two text blobs plus a last-update
 * timestamp, always under the fixed id 41. insertContact writes that row, inserting when the table
 * is empty and updating otherwise, while updateContact only updates. getData returns a raw cursor,
 * and the caller must close it.
 */
package in.mellavo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_DAILY_QUEST_DATA = "dqData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    private HashMap hp;

    public DBHelper(Context context)
    {
        // Schema version 1; raising it runs onUpgrade, which drops the table and everything stored
        // in it.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The table has no primary key, so the single-row rule is kept by insertContact's row
        // count check.
        db.execSQL("create table sharedData (id int, allGamesData text,dqData text,lastUpdate int8)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public boolean insertContact (String allGamesData,String dqData,long lastUpdate)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 41);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("dqData", dqData);
        contentValues.put("lastUpdate", lastUpdate);

        // Any existing row, whatever its id, sends control to the update branch, which only
        // touches rows with id 41.
        if(numberOfRows()==0)
        {
            db.insert("sharedData", null, contentValues);
        }
        else
        {
            db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(41)});
        }
        return true;
    }

    public boolean updateContact (String allGamesData,String dqData,long lastUpdate)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 41);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("dqData", dqData);
        contentValues.put("lastUpdate", lastUpdate);
        // On an empty table this matches no rows and stores nothing, so the first write must go
        // through insertContact.
        db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(41)});
        return true;
    }

    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is an int, so building the query by concatenation yields e.g. "where id=41"; the
        // returned cursor stays open until the caller closes it.
        Cursor res =  db.rawQuery( "select * from sharedData where id=" + Integer.toString(id), null );
        return res;
    }

    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, "sharedData");
        return numRows;
    }

    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, e.g. 1 when the shared row existed and 0 when it did
        // not.
        return db.delete("sharedData", "id = ? ", new String[]{Integer.toString(id)});
    }


}
