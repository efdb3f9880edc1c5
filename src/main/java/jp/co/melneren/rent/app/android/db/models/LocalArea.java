/*
 * Holds one local area: codes, a name, latitude and longitude kept as strings, and a numeric type.
 * The id and timestamps are inherited.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;

public class LocalArea extends AppModelTimestamp implements Serializable {
    public static final Integer TYPE_DOMESTIC = RankedRecord.RANK_LOW;
    public static final Integer TYPE_INTERNATIONAL = RankedRecord.RANK_MID;
    public static final Integer TYPE_REGIONAL = RankedRecord.RANK_HIGH;
    public static final Integer TYPE_DEFAULT = 35;
    public static final Integer TYPE_OTHER = RankedRecord.RANK_TOP;
    public String areasCode;
    public String code;
    public String name;
    public String latitude;
    public String longitude;
    public String airportPrefCode;
    public Integer type;

    public LocalArea() {
    }

    /**
     * Sets only the type; every other field stays null.
     */
    public LocalArea(Integer num) {
        this.type = num;
    }

    public static void deleteAll() {
        // Deletes every LocalArea row, since no WHERE clause is given.
        SQLite.delete(LocalArea.class).execute();
    }
}
