/*
 * Model with label id, label name and price-list JSON text fields; deleteAll removes every stored
 * row.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class TextRecord2 extends AppModelTimestamp {
    public String labelId;

    public String labelName;

    public String priceListJson;

    public static void deleteAll() {
        SQLite.delete(TextRecord2.class).execute();
    }
}
