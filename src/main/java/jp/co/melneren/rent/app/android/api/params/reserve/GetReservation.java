/*
 * Request parameters that look up a reservation by mode, number, email, departure store, favorite
 * sequence or member ID, together with an accept flag.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class GetReservation extends ApiParameterBase {

  /**
   * モード
   */
  public String mode;

  /**
   * 予約番号
   */
  public String reservationNo;

  /**
   * メールアドレス
   */
  public String email;

  /**
   * 出発予約店舗
   */
  public String startRStore;

  /**
   * お気に入り予約データ連番
   */
  public String favoriteReserveDataSeq;

  public String webReserveInfoAcceptFlg;

  public String memberId;

}
