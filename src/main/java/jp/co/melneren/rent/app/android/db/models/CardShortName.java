/*
 * Model with one name field, plus deleteAll, which issues an unconditional DELETE.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class CardShortName extends AppModelTimestamp {

  public String name;

  static public void deleteAll() {
      SQLite.delete(CardShortName.class).execute();
  }
}
