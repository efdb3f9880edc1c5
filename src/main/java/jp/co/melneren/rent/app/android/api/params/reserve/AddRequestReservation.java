/*
 * Carries the values for a reservation-request call as a flat set of public String fields. There
 * is no constructor, setter or check, so callers assign each field directly and any field left
 * unset stays null. Numbers, dates and flags all travel as text, so their format is whatever the
 * caller writes.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class AddRequestReservation extends ApiParameterBase {

    public String carNameAssign;
    public String favoriteReserveDataSeq;
    public String startStore;
    public String returnStore;
    public String startDate;
    public String returnDate;
    public String startime;
    public String returnTime;
    public String passengers;
    public String carCode;
    public String drive;
    public String transmission;
    public String operationCode;
    public String mile;
    public String carCount;
    public String carClass;
    public String memberId;
    public String customerName;
    public String customerNameKana;
    public String tel;
    public String email;
    public String dept;
    public String arrival;
    public String beforeNeoReservationNo;
    public String beforeStartRStore;
    public String favoriteReserveFlg;

    public String welcabType;
    public String discountOtherCode;
    public String discountCardCode;
    /**
     * Options use five fixed pairs of code and number fields rather than a list, so no more than
     * five options can be carried.
     */
    public String optionCode1;
    public String optionCode2;
    public String optionCode3;
    public String optionCode4;
    public String optionCode5;
    public String optionNum1;
    public String optionNum2;
    public String optionNum3;
    public String optionNum4;
    public String optionNum5;
    public String remark;
    public String price;
    public String priceLabel;

    public String campaignCode;
    public String startRStore;
    public String returnRStore;

}
