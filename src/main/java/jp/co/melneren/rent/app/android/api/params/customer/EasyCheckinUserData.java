/*
 * Serializable holder of member and driver details, including licence, address and emergency
 * contact. It has no behaviour, and every field is a public string that starts null.
 */
package jp.co.melneren.rent.app.android.api.params.customer;

import java.io.Serializable;

public class EasyCheckinUserData implements Serializable {

  /**
   * モード
   */
  public String mode;

  /**
   * 会員ID
   */
  public String memberId;

  /**
   * メールアドレス
   */
  public String mail;

  /**
   * 運転者名
   */
  public String driverName;

  /**
   * 運転者カナ
   */
  public String driverNameKana;

  /**
   * 免許証番号
   */
  public String licenceNo;

  /**
   * タイプ
   */
  public String licenceType;

  /**
   * 郵便番号
   */
  public String postNumberSpecial;

  /**
   * 住所
   */
  public String driverAddress;

  /**
   * 緊急連絡先
   */
  public String telEmergency;

}
