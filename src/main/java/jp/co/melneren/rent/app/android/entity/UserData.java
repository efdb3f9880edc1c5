/*
 * Holds a user's profile, contact, driver licence, membership and point-balance data as plain
 * public fields, and is Serializable and Cloneable. It reads the check-in status string against
 * four code constants to answer registration questions, masks the password for display, and clones
 * with a separate birthday copy.
 */
package jp.co.melneren.rent.app.android.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class UserData implements Serializable, Cloneable {

    public String loginId;
    public String pass;

    public String userName1;      // 姓
    public String userName2;      // 名
    public int gender;      // 性別
    public Calendar birthday;         //生年月日
    public String postNumber;     // 郵便番号1
    public String postNumberSpecial;     // 郵便番号2
    public String address1;       // 都道府県-市区
    public String address2;       // 番地以降
    public String mail;           // メールアドレス
    public String telHome;
    public String telBusiness;
    public String telEmergency;
    public String telMobile;

    public String driverName;
    public String driverNameKana;
    public String licenceType;
    public String licenceNo;
    public String ryoCode; // 居住地コード
    public String driverAddress;

    public boolean isGoldMember; //ゴールドメンバー
    public boolean isOneIdLinked;     //ワンID連携済フラグ
    public boolean isOneIdTransferred;//ワンID移行済フラグ
    public boolean newsLetter = true;

    public String rakurakuCheckInStatus;
    public boolean ememberFlg;
    public String ememberRegistDate;
    public String ememberRegistTime;
    public long usableMile; // 利用可能な残高ポイント
    public long totalMile;  // 累計P

    /**
     * Status codes compared with rakurakuCheckInStatus; any other value, including null, matches
     * none of the checks below.
     */
    static final public String RAKURAKU_CHECK_IN_STATUS_NOT_REG = "0";      //未登録
    static final public String RAKURAKU_CHECK_IN_STATUS_REGISTERED = "1";   //登録済み
    static final public String RAKURAKU_CHECK_IN_STATUS_CAN_REG = "2";      //利用可で未登録の場合
    static final public String RAKURAKU_CHECK_IN_STATUS_MUST_REG = "3";     //利用必須で未登録の場合


    public boolean isEasyCheckinUser() {
        // TextUtils.equals accepts null, so a null status returns false here instead of throwing.
        return TextUtils.equals(rakurakuCheckInStatus, RAKURAKU_CHECK_IN_STATUS_REGISTERED);
    }

    public boolean isMustRegEasyCheckin() {
        return TextUtils.equals(rakurakuCheckInStatus, RAKURAKU_CHECK_IN_STATUS_MUST_REG);
    }

    public boolean needEasyCheckIn() {
        // True for code "2" or "3", when the status is still unregistered but registration is
        // allowed or required.
        return TextUtils.equals(rakurakuCheckInStatus, RAKURAKU_CHECK_IN_STATUS_CAN_REG) || TextUtils.equals(rakurakuCheckInStatus, RAKURAKU_CHECK_IN_STATUS_MUST_REG);
    }

    public boolean isRegisteredEasyCheckin() {
        return TextUtils.equals(rakurakuCheckInStatus, RAKURAKU_CHECK_IN_STATUS_REGISTERED);
    }

    public String getPassMasked() {
        if (TextUtils.isEmpty(pass)) {
            return "";
        }
        // The regex dot replaces each character that is not a line terminator, so "abc1" becomes
        // "****"; null or empty input returns "".
        return pass.replaceAll(".", "*");
    }

    @Override
    public UserData clone() {
        // Copies the fields shallowly, then gives the copy its own Calendar so changing the copy's
        // birthday leaves the original unchanged. The other fields are strings and primitives, so
        // sharing them is enough. If the exception is thrown, null is returned.
        UserData copy = null;
        try {
            copy = (UserData) super.clone();
            //birthday
            if (birthday != null)
                copy.birthday = (Calendar) birthday.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }
}
