/*
 * Writes each older schema by hand through SQLiteDatabase and sets its user version. It then opens
 * the same file through the app's own driver and reads every old row back through the generated
 * queries. Passing means the upgrade kept the rows and made the new key part and the multiplier
 * usable.
 */
package ad.impressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.cash.sqldelight.db.SqlDriver;

import in.mellavo.admon.AndroidData;
import in.mellavo.admon.MainAppDatabase;
import in.mellavo.admon.features.DataBaseHelper_androidKt;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An ad database file written by an older app version (schema 1 or 2) opens as version 3 and keeps its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDatabaseUpgradeTest {

    /**
     * The old day row's midNightTimeStamp, which is also the key the test reads the row back by.
     */
    private static final long DAY = 1_765_670_400_000L;
    private static final long IMPRESSION_TIME = DAY + 3_600_000L;

    @Test
    public void olderDatabaseFilesKeepTheirRowsAndGainTheNewColumns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createDriver takes no arguments, so the activity is handed to AndroidData before the
        // driver is made.
        AndroidData.INSTANCE.setPlatformActivity(activity);
        // The path the driver opens, so the old schema must be written here for the upgrade to
        // find it.
        File file = activity.getDatabasePath("admonData.db");

        for (int version = 1; version <= 2; version++) {
            // openOrCreateDatabase needs the databases directory to exist; once it does, mkdirs
            // returns false and does nothing.
            file.getParentFile().mkdirs();
            writeOldDatabase(file, version);

            // The driver is made as DataBaseHelper makes it, on the same file.
            SqlDriver driver = DataBaseHelper_androidKt.createDriver();
            MainAppDatabase database = MainAppDatabase.Companion.invoke(driver);

            // Version 1 had no type column and version 2 stored "", so this lookup finds the old
            // row only if the upgrade keyed it under the empty type.
            AggregatedGameData day = database.getAggregatedGameDataQueries().getData(DAY, "").executeAsOneOrNull();
            assertNotNull("v" + version + ": the day row was lost", day);
            assertEquals(3L, day.getPuzzleCount());
            assertEquals(95L, day.getPuzzleClearTime());
            assertEquals(120L, day.getWalletBalance());
            // Version 2 keys the day rows by puzzle type as well: a second type on the same day is a new row.
            database.getAggregatedGameDataQueries().insert(DAY, "daily", 1, 40, 120);
            // Must be the new row's 1, not the old row's 3 stored under the same DAY.
            assertEquals(1L, database.getAggregatedGameDataQueries().getData(DAY, "daily").executeAsOne().getPuzzleCount());

            List<ImpressionLevelData> impressions = database.getImpressionLevelDataQueries().get(10).executeAsList();
            assertEquals("v" + version, 1, impressions.size());
            assertEquals(0.5, impressions.get(0).getRevenue(), 1e-9);
            // Version 3 adds the multiplier; old impressions count once.
            assertEquals(1.0, impressions.get(0).getMultiplier(), 1e-9);
            // With one impression, any average over it equals its 0.5 revenue.
            assertEquals(0.5, database.getImpressionLevelDataQueries()
                    .getNImpressionRevenueAverage(1, 1, 1, 10).executeAsOne().getAverage_revenue(), 1e-9);

            GetLifetime lifetime = database.getAggregatedImpressionDataQueries().getLifetime(1, -1, -1).executeAsOne();
            // 4 is the count in the one old aggregated row; the getter returns a nullable Long,
            // hence Long.valueOf.
            assertEquals(Long.valueOf(4), lifetime.getCountOfImpressions());

            // Closed before deleting, so the file is released and the next pass starts with an
            // empty one.
            driver.close();
            activity.deleteDatabase("admonData.db");
        }
    }

    /** The tables as the given older version had them, with one row each. */
    private static void writeOldDatabase(File file, int version) {
        // try-with-resources closes the database and releases the file before the driver opens it.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE AdUnitData (adUnitName TEXT NOT NULL, midNightTimeStamp INTEGER NOT NULL,"
                    + " requestCount INTEGER NOT NULL, loadCount INTEGER NOT NULL, loadFailCount INTEGER NOT NULL,"
                    + " PRIMARY KEY (adUnitName, midNightTimeStamp))");
            // Version 1 keys the day table by timestamp alone; version 2 adds puzzleType, with
            // default '', to the key.
            if (version == 1) {
                db.execSQL("CREATE TABLE AggregatedGameData (midNightTimeStamp INTEGER NOT NULL PRIMARY KEY,"
                        + " puzzleCount INTEGER NOT NULL, puzzleClearTime INTEGER NOT NULL, walletBalance INTEGER NOT NULL)");
                db.execSQL("INSERT INTO AggregatedGameData VALUES (" + DAY + ", 3, 95, 120)");
            } else {
                db.execSQL("CREATE TABLE AggregatedGameData (midNightTimeStamp INTEGER NOT NULL,"
                        + " puzzleType TEXT NOT NULL DEFAULT '', puzzleCount INTEGER NOT NULL,"
                        + " puzzleClearTime INTEGER NOT NULL, walletBalance INTEGER NOT NULL,"
                        + " PRIMARY KEY (midNightTimeStamp, puzzleType))");
                db.execSQL("INSERT INTO AggregatedGameData VALUES (" + DAY + ", '', 3, 95, 120)");
            }
            db.execSQL("CREATE TABLE AggregatedImpressionData (midNightTimeStamp INTEGER NOT NULL, adType INTEGER NOT NULL,"
                    + " gamePlacement INTEGER NOT NULL, mediationSource INTEGER NOT NULL, adUnitName TEXT NOT NULL,"
                    + " revenueSum REAL NOT NULL, countOfImpressions INTEGER NOT NULL, clicks INTEGER NOT NULL,"
                    + " PRIMARY KEY (midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName))");
            // One aggregated row holding four impressions, the total the lifetime check expects.
            db.execSQL("INSERT INTO AggregatedImpressionData VALUES (253402300800000, 1, 1, 1, '', 2.0, 4, 0)");
            // There is no multiplier column here, so getMultiplier can only read one that the
            // upgrade adds.
            db.execSQL("CREATE TABLE ImpressionLevelData (adType INTEGER NOT NULL, gamePlacement INTEGER NOT NULL,"
                    + " mediationSource INTEGER NOT NULL, revenue REAL NOT NULL,"
                    + " timeStamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), PRIMARY KEY(timeStamp, adType)) WITHOUT ROWID");
            // In column order: ad type 1, placement 1, source 1, revenue 0.5, then the time.
            db.execSQL("INSERT INTO ImpressionLevelData VALUES (1, 1, 1, 0.5, " + IMPRESSION_TIME + ")");
            // SQLite's user_version, which Android's open helpers compare with the schema version
            // to decide on an upgrade.
            db.setVersion(version);
        }
    }
}
