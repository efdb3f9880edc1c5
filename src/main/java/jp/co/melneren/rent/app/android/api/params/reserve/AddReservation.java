/*
 * Holds the parameters for adding a reservation as public String fields, with no constructor,
 * setters or checks; callers fill them directly and unset fields stay null. Besides trip, car and
 * customer details, it carries card values (number, expiry, holder, security code), store names
 * and phone numbers, and equipment counts, all as plain text.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class AddReservation extends ApiParameterBase {

    public String tel;
    public String email;
    public String deptTransCode;
    public String arrivalTransCode;
    public String arrivalTransNo;
    public String deptTransNo;
    public String carCode;
    public String classCode;
    public String jafCard;
    public String carrier;

    /**
     * Child, baby and junior seat counts are three separate text fields rather than one list, so
     * each count is written as a string by the caller.
     */
    public String childSeatNum;
    public String babySeatNum;
    public String juniorSeatNum;

    public String subClass;
    public String customerName;
    public String customerNameKana;
    /**
     * Start and return each take one combined date-time string here, unlike the separate date and
     * time fields of the reservation-request parameters.
     */
    public String startDateTime;
    public String returnDateTime;
    public String returnStore;
    public String memberId;
    public String mode;
    public String passengers;
    public String drive;
    public String transmission;
    public String welcabType;
    public String wheelCount;
    public String wheelLong;
    public String wheelWidth;
    public String carCount;
    public String responsibility;
    public String threeHoursRentCarFlg;
    public String optionReserveFlg;
    public String startStore;
    /**
     * cardIndex sits alongside the raw card fields; this class holds both, and any choice between
     * them is left to the code that fills and reads it.
     */
    public String cardIndex;
    public String cardHolderName;
    public String securityCode;
    public String cardCompanyShortName;
    public String cardNo;
    public String cardExpire;
    public String registerCard;
    public String etcCard;
    public String paymentMethod;

    public String discountCondition;
    public String carConditionStudLess;
    public String smoke;
    public String sheet;
    public String discountCardCode;
    public String discountOtherCode;
    public String snowboardCarrierNum;
    public String skiCarrierNum;
    public String campaignCode;
    public String price;
    public String priceLabel;
    public String monthlyFlg;
    public String favoriteReserveFlg;
    public String favoriteReserveDataSeq;

    public String mile;
    public String carNameAssign;

    public String beforeStartRStore;
    public String startRStore;
    public String returnRStore;
    public String returnStoreName;
    public String returnStoreTel;
    public String startStoreName;
    public String startStoreTel;

    public String tireChain;
    public String studless;
    public String rope;
    public String blueSheet;

    public String beforeNeoReservationNo;
}
