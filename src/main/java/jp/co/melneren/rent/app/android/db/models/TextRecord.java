/*
 * Holds a description and a label with inherited timestamps; deleteAll removes every row of its
 * table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class TextRecord extends AppModelTimestamp {
    public String description;
    public String label;

    public static void deleteAll() {
        SQLite.delete(TextRecord.class).execute();
    }
}
