/*
 * Stock search parameters: the shared date, store and condition fields plus a group number. The
 * empty constructor leaves every field null.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melneren.rent.app.android.db.models.Stores;

public class GetStock extends CarClassParameterBase implements Serializable {

  /**
   * グループ番号
   */
  public String groupNo;

  public GetStock() {
  }

  /**
   * Fills dates and store codes from the Stores objects, then the group number. Car conditions
   * stay null.
   */
  public GetStock(Calendar startDateTime, Stores startStore,
                  Calendar returnDateTime, Stores returnStore, String groupNo) {
    super(startDateTime, startStore, returnDateTime, returnStore);
    this.groupNo = groupNo;
  }
}
