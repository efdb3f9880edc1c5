/*
 * A persisted record holding a nullable integer rank plus code, label, remark and description
 * texts, with rank constants that rise in steps of ten. The class offers a helper that empties its
 * table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;

public class RankedRecord extends AppModelTimestamp implements Serializable {

    // ランクコード
    public static final Integer RANK_LOW = 10;
    /**
     * The constants are spaced by ten, so comparing two ranks numerically orders them from low to
     * top, for example RANK_MID (20) is below RANK_HIGH (30).
     */
    public static final Integer RANK_MID = 20;
    public static final Integer RANK_HIGH = 30;
    public static final Integer RANK_TOP = 40;

    public Integer rank;

    public String code;
    public String label;
    public String remark;
    public String description;
 
    public RankedRecord() {}

    public RankedRecord(Integer rank) {
        this.rank = rank;
    }

    /**
     * Where Condition Queries
     */
    public static void deleteAll() {
        // Has no WHERE clause, so it removes every stored row.
        SQLite.delete(RankedRecord.class).execute();
    }

}
