/*
 * Holds the parameters for changing an existing reservation as public String fields, filled
 * directly by callers with no checks; unset fields stay null. Alongside the new trip, car,
 * customer and payment values, it carries fields prefixed "before" next to their current
 * counterparts and an authEmail next to email, so both appear in one object.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class UpdateReservation extends ApiParameterBase {

    public String authEmail;
    public String email;
    /**
     * This field and startDateTime are independent strings. Nothing here ties them together or
     * checks their order or format.
     */
    public String beforeStartDateTime;

    public String startStore;
    public String startDateTime;
    public String returnStore;
    public String returnDateTime;
    public String carCode;
    public String classCode;
    public String customerName;
    public String customerNameKana;
    public String transmission;
    public String drive;
    public String mile;
    public String passengers;
    public String jafCard;
    public String etcCard;
    public String discountCondition;
    public String tel;
    public String price;
    public String cardNo;
    public String cardExpire;
    public String monthlyFlg;
    public String discountOtherCode;
    public String cardHolderName;
    public String cardCompanyShortName;
    public String priceLabel;
    /**
     * arrivalTransLine appears only in this class, not in AddReservation, so code copying values
     * between the two classes must handle it on its own.
     */
    public String arrivalTransNo;
    public String arrivalTransLine;
    public String deptTransNo;
    public String memberId;
    public String mode;
    public String carConditionStudLess;
    public String cardIndex;
    public String paymentMethod;
    public String securityCode;
    public String subClass;
    public String discountCardCode;
    public String campaignCode;
    public String carCount;
    public String carNameAssign;
    public String childSeatNum;
    public String babySeatNum;
    public String juniorSeatNum;
    public String smoke           ;
    public String rope            ;
    public String blueSheet       ;
    public String arrivalTransCode;
    public String deptTransCode   ;
    public String carrier         ;
    public String registerCard;
    public String beforeNeoReservationNo;
    public String beforeStartRStore;
    public String returnRStore;
    public String startRStore;
    public String responsibility;
    public String threeHoursRentCarFlg;
}
