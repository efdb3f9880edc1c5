/*
 * Holds one payment card: number, expiry, holder, card company and flags for whether it is the
 * member's own card and whether it is registered. The full constructor always starts the card as
 * not registered (REGISTER_MY_CARD_NO). getMaskedNumber builds the display form of cardNo, and
 * clone gives a shallow copy.
 */
package jp.co.melneren.rent.app.android.api.entity;

import java.io.Serializable;

public class PaymentData implements Serializable, Cloneable {


  /**
   * isMyCard takes MY_CARD_NO or MY_CARD_YES. registerMyCard takes the REGISTER_ pair, where "1"
   * and "2" do not follow the "0"/"1" order used here.
   */
  public static final String MY_CARD_NO = "0";
  public static final String MY_CARD_YES = "1";

  public static final String REGISTER_MY_CARD_NO = "2";
  public static final String REGISTER_MY_CARD_YES = "1";

  public static final int PAYMENT_ID_PAY_IN_STORE = -1;

  /**
   * The mask is always twelve asterisks, whatever the length of the number: "1234567890" becomes
   * "************7890".
   */
  static final String MASK_STRINGS = "************";

  public int cardIndex;

  public String cardNo;

  public String cardExpiration;

  public String cardHolderName;

  public String cardCompanyShortName;

  // 登録済みの場合：1, 未登録の場合：2
  public String registerMyCard;

  public String isMyCard;

  // セキュリティコード（画面入力のみ）
  public String securityCode;

  // 支払回数
  public int paymentNum;


  public PaymentData() {
    super();
  }

  /**
   * securityCode and paymentNum are not set here, so they stay null and 0.
   */
  public PaymentData(int cardIndex, String cardNo, String cardExpiration,
                     String cardHolderName, String cardCompanyShortName,
                     String isMyCard) {
    super();
    this.cardIndex = cardIndex;
    this.cardNo = cardNo;
    this.cardExpiration = cardExpiration;
    this.cardHolderName = cardHolderName;
    this.cardCompanyShortName = cardCompanyShortName;
    this.registerMyCard = REGISTER_MY_CARD_NO;
    this.isMyCard = isMyCard;
  }

  /**
   * The card number with all but its last four digits replaced by MASK_STRINGS; a number of four
   * digits or fewer, or null, is returned as it is.
   */
  public String getMaskedNumber() {
    if (cardNo == null || cardNo.length() <= 4) {
      return cardNo;
    }
    return MASK_STRINGS + cardNo.substring(cardNo.length() - 4);
  }

  @Override
  public PaymentData clone() {
    PaymentData data = null;
    try {
      // The class implements Cloneable, so Object.clone makes a field-by-field copy. The String
      // fields point to the same immutable objects.
      data = (PaymentData) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return data;
  }

}
