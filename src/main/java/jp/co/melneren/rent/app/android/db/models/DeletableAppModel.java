/*
 * DBFlow model holding two strings; deleteAll runs one DELETE with no WHERE clause, emptying its
 * whole table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class DeletableAppModel extends AppModel {
  public String firstValue;

  public String secondValue;

  public static void deleteAll() {
    SQLite.delete(DeletableAppModel.class).execute();
  }
}
