/*
 * Adds three free-text fields to the timestamped base model and offers a bulk delete of every row.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class TimestampedRecord extends AppModelTimestamp {

    public String textA;

    public String textB;

    public String textC;

    public static void deleteAll() {
        SQLite.delete(TimestampedRecord.class).execute();
    }
}
