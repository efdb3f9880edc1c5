/*
 * Model with one string value per row on top of the shared timestamp base. deleteAll empties its
 * table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class CodeRecord extends AppModelTimestamp {
    public static void deleteAll() {
        SQLite.delete(CodeRecord.class).execute();
    }

    public String value;
}
