/*
 * Static DBFlow read queries over local area tables. Each one logs its SQL at debug level before
 * running. They filter by a type number together with a code, a list of codes or an area code.
 */
package jp.co.melneren.rent.app.android.logic;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

import app.api.ApiBase;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.AreaAdapter;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.db.models.LocalAreaAdapter;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;

public abstract class ReserveQueries extends ApiBase {

  /**
   * Matches store against CODE and type against TYPE. querySingle returns the first matching row,
   * or null when there is none.
   */
  public static LocalArea findModelByStoreAndSeq(String store, int type) {
    Where where = SQLite
        .select()
        .from(LocalArea.class)
        .where(LocalAreaAdapter.CODE.eq(store))
        .and(LocalAreaAdapter.TYPE.eq(type));
    Logger.debug("実行SQL：sql=" + where.getQuery());
    return (LocalArea) where.querySingle();
  }

  /**
   * Returns RankedRecord rows whose type matches and whose code is in listOfStrings. Both the list
   * and the result are raw, untyped Lists.
   */
  public static List listByIdsIn(int type, List listOfStrings) {
    Where where = SQLite.select().from(RankedRecord.class)
        .where(AreaAdapter.typeProperty.eq(type))
        .and(AreaAdapter.codeProperty.in(listOfStrings));
    Logger.debug("実行SQL：sql=" + where.getQuery());
    return where.queryList();
  }

  /**
   * Like listByIdsIn, but without the code filter.
   */
  public static List listById(int type) {
    Where where = SQLite.select().from(RankedRecord.class).where(AreaAdapter.typeProperty.eq(type));
    Logger.debug("実行SQL：sql=" + where.getQuery());
    return where.queryList();
  }

  /**
   * Returns the LocalArea rows of one area and type, in ascending ID order.
   */
  public static List listOrderedByStore(String areaCode, int type) {
    Where where = SQLite.select().from(LocalArea.class)
        .where(LocalAreaAdapter.AREAS_CODE.eq(areaCode))
        .and(LocalAreaAdapter.TYPE.eq(type)).orderBy(LocalAreaAdapter.ID, true);
    Logger.debug("実行SQL：sql=" + where.getQuery());
    return where.queryList();
  }
}
