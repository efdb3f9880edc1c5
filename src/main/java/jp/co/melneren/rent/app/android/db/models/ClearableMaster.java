/*
 * Model holding name and value strings on top of the shared timestamp base, with a helper that
 * deletes every row.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class ClearableMaster extends AppModelTimestamp {
    public String name;

    public String value;

    public static void deleteAll() {
        SQLite.delete(ClearableMaster.class).execute();
    }
}
