/*
 * Model holding a code, a name and a discount value as strings. The static deleteAll clears its
 * whole table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

// 割引訳コードマスタ
public class DiscountCardCode extends AppModelTimestamp {
    public static void deleteAll() {
        SQLite.delete(DiscountCardCode.class).execute();
    }

    public String code;

    public String name;

    // 割引値
    public String discountRate;
}
