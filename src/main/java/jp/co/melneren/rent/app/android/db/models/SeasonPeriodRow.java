/*
 * Model for rows that carry condition, from and to strings, with static queries built from the
 * ShinkansenLines and ShinkansenStop adapters' properties. findJoinedByConditionAndFrom runs two
 * queries in order: the first finds one row's id, and the second lists the stops joined to it. The
 * other helpers list distinct rows for an area code, delete the whole table, and run raw SQL for
 * areas that have lines.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeasonPeriodRow extends AppModelTimestamp implements Serializable {

  public String condition;

  public String from;

  public String to;

  public static List findJoinedByConditionAndFrom(String conditionKey,
      String from) {
    // Matches on both area code and code, and limit(1) keeps only the first row when several
    // match.
    Where findRowQuery =
        SQLite.select().from(SeasonPeriodRow.class).where(
            ShinkansenLinesAdapter.areasCodeProperty.withTable()
                .eq(conditionKey)).and(ShinkansenLinesAdapter.codeProperty.withTable()
                .eq(from)).limit(1);
    findRowQuery.execute();
    // If no row matches, an empty list is returned.
    List rows = findRowQuery.queryList();
    if (rows.isEmpty()) {
      return new ArrayList();
    }
    // This id links the second query to stops through their shinkansenLineId.
    final Long rowId = ((SeasonPeriodRow) rows.get(0)).id;


    // Selects name, code, latitude and longitude of the area's stops whose line id equals rowId,
    // ordered by stop id ascending.
    Where query = SQLite.select(
        ShinkansenStopAdapter.nameProperty.withTable(),
        ShinkansenStopAdapter.codeProperty.withTable(),
        ShinkansenStopAdapter.latitudeProperty.withTable(),
        ShinkansenStopAdapter.longitudeProperty.withTable()).from(
            ShinkansenStop.class).leftOuterJoin(SeasonPeriodRow.class)
            .on(ShinkansenLinesAdapter.idProperty.withTable().eq(
                ShinkansenStopAdapter.shinkansenLineIdProperty.withTable()))
            .where(ShinkansenStopAdapter.areasCodeProperty.withTable()
                .eq(conditionKey))
            .and(ShinkansenLinesAdapter.idProperty.withTable().eq(rowId))
            .orderBy(ShinkansenStopAdapter.idProperty.withTable(), true);

    query.execute();
    return query.queryList();
  }

  public static List findByCondition(String areasCode) {
    // distinct merges rows that share name, code and area code into one.
    Where query = SQLite.select(
        ShinkansenLinesAdapter.nameProperty.withTable(),
        ShinkansenLinesAdapter.codeProperty.withTable(),
        ShinkansenLinesAdapter.areasCodeProperty.withTable()).distinct().from(
            SeasonPeriodRow.class).where(
                ShinkansenLinesAdapter.areasCodeProperty
                    .eq(areasCode))
                    .orderBy(ShinkansenLinesAdapter.areasCodeProperty, true);

    query.execute();
    return query.queryList();
  }

  public static void deleteAll() {
    // Removes every row of the table, with no condition.
    SQLite.delete(SeasonPeriodRow.class).execute();
  }


  public static List getShinkansenAreas() {
    // Lists each area once if at least one line's areasCode equals its code; casting code to
    // INTEGER sorts "2" before "10", which text order would reverse. Rows come back as
    // RankedRecord objects.
    StringQuery words =
        new StringQuery(RankedRecord.class, "SELECT DISTINCT"
            + " ar.id, ar.code, ar.name"
            + " FROM areas ar"
            + " INNER JOIN shinkansen_lines ln ON ar.code = ln.areasCode"
            + " WHERE ar.type = 40"
            + " ORDER BY CAST(ar.code AS INTEGER);");
    words.execute();
    return words.queryList();
  }

}
