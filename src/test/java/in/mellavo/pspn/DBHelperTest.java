/*
 * Calls DBHelper.insertContact twice on a fresh database. The table still has one row, id 41, and
 * it holds the second call's three values. Deleting id 41 reports one row removed and leaves the
 * table empty. The cursor is closed by try-with-resources before the delete runs.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cross-game share store keeps one row (id 41) that each save overwrites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    @Test
    public void savesInsertOnceThenUpdateTheSingleRow() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

        db.insertContact("{\"games\":1}", 100L, "{\"p\":1}");
        db.insertContact("{\"games\":2}", 200L, "{\"p\":2}");

        assertEquals(1, db.numberOfRows());
        try (Cursor row = db.getData(41)) {
            // Without moving to the first row, the cursor sits before it and the reads below would
            // fail.
            row.moveToFirst();
            assertEquals("{\"games\":2}", row.getString(row.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_ALL_GAMES_DATA)));
            assertEquals(200L, row.getLong(row.getColumnIndexOrThrow(DBHelper.CONTACTS_COLUMN_LAST_UPDATE)));
            assertEquals("{\"p\":2}", row.getString(row.getColumnIndexOrThrow(DBHelper.CONTACTS_CROSS_GAME_PROGRESS)));
        }
        assertEquals(Integer.valueOf(1), db.deleteContact(41));
        assertEquals(0, db.numberOfRows());
        db.close();
    }
}
