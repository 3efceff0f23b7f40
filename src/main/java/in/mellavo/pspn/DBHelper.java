/*
 * Keeps one row of cross-game shared data in a local SQLite database. The row holds all-games data
 * text, a last-update number and cross-game progress text, always stored under id 41.
 * insertContact works as an upsert: it inserts when the table is empty and otherwise updates row
 * 41. updateContact only updates. The schema is at version 2, and an upgrade drops and recreates
 * the table, so stored data does not survive a version change.
 */
package in.mellavo.pspn;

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
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";

    private HashMap hashMap;

    public DBHelper(Context context)
    {
        // Raising the version number triggers onUpgrade, which discards all stored rows.
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint on id; the single-row rule comes only from
        // insertContact's row-count check.
        db.execSQL(
                "create table sharedData " +
                        "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);

    }

    public boolean insertContact  (String allGamesData,long lastUpdate,String crossGameProgressData)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, Integer.valueOf(41));
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgressData);
        // If the table holds rows but none with id 41, the update matches nothing. The method
        // returns true regardless of how many rows insert or update affected.
        if (numberOfRows() == 0) {
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        } else {
            db.update(CONTACTS_TABLE_NAME, contentValues, CONTACTS_COLUMN_ID + " = ? ", new String[]{Integer.toString(41)});
        }
        return true;
    }

    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is concatenated as an integer. The returned Cursor is left open for the caller to
        // close.
        Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME+" where id="+Integer.toString(id), null );
        return res;
    }

    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    /**
     * On an empty table this changes zero rows and still returns true; use insertContact to create
     * the row.
     */
    public boolean updateContact (String allGamesData,long lastUpdate,String crossGameProgressData)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_ID, Integer.valueOf(41));
        contentValues.put(CONTACTS_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(CONTACTS_COLUMN_LAST_UPDATE, lastUpdate);
        contentValues.put(CONTACTS_CROSS_GAME_PROGRESS, crossGameProgressData);
        db.update(CONTACTS_TABLE_NAME, contentValues, CONTACTS_COLUMN_ID + " = ? ", new String[]{Integer.toString(41)});
        return true;
    }

    /**
     * Returns the count of deleted rows. A null id throws NullPointerException when it is unboxed
     * for Integer.toString.
     */
    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(CONTACTS_TABLE_NAME,
                CONTACTS_COLUMN_ID + " = ? ",
                new String[] { Integer.toString(id) });
    }

}
