/*
 * Turns one reservation JSON object from the server into a ReserveDatas record, reusing the stored
 * record with the same reservation number when there is one. Fields are read with opt getters,
 * which return null, 0 or an empty string for missing keys instead of throwing. Counts and fees
 * default to 0, most flags to false, and a few conditions stay null to mean unset. The car, class
 * and store lookups run partway through and depend on codes assigned just before them. Dates use
 * fixed patterns, and an empty or unparsable value leaves the field as it was.
 */
package app.reservation;

import static app.util.AppUtils.parseDate;
import static app.util.AppUtils.toInteger;
import static app.util.AppUtils.toStringOrNull;
import static jp.co.melneren.rent.app.android.logic.MasterDataSync.findClassByCode;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONObject;

public abstract class ReservationMapper {

    public static ReserveDatas parseReservation(JSONObject reservation) {
        if (reservation == null) {
            return null;
        }
        // The lookup uses the raw reservationNo before the field is assigned further down. On a
        // reused record, any field this method does not assign keeps its stored value.
        ReserveDatas reserve = ReserveDatas.getReserveDatas(toStringOrNull(reservation.opt("reservationNo")));
        if (reserve == null) {
            reserve = new ReserveDatas();
        }
        // User and payment data are always replaced with new objects, never merged into the reused
        // record's old ones.
        UserData userData = new UserData();
        userData.userName1 = reservation.optString("customerName");
        userData.userName2 = reservation.optString("customerNameKana");
        userData.telMobile = toStringOrNull(reservation.opt("tel"));
        userData.mail = toStringOrNull(reservation.opt("email"));
        reserve.userData = userData;
        PaymentData paymentData = new PaymentData();
        paymentData.cardCompanyShortName = toStringOrNull(reservation.opt("paidCardCompanyShortName"));
        paymentData.cardNo = toStringOrNull(reservation.opt("paidCardNo"));
        reserve.paymentData = paymentData;
        String tmp = toStringOrNull(reservation.opt("useMile"));
        // Empty or missing useMile becomes "0" before conversion, so a missing key yields 0.
        reserve.mile = toInteger(TextUtils.isEmpty(tmp) ? "0" : tmp);
        reserve.arrivalTransNo = toStringOrNull(reservation.opt("arrivalTransNo"));
        reserve.arrivalTransCode = toStringOrNull(reservation.opt("arrivalTransCode"));
        reserve.classCode = toStringOrNull(reservation.opt("classCode"));
        reserve.carCode = toStringOrNull(reservation.opt("carCode"));
        reserve.carCount = reservation.optInt("carCount");
        // Only the number 1 counts as true; 0, 2 or a missing key all give false.
        reserve.carNameAssign = reservation.optInt("carNameAssign") == 1;
        reserve.welcabType = reservation.optInt("welcabType");
        // The car is looked up from the class code, car code and assign flag set just above, and
        // the result is used directly. welcabType is then copied onto it.
        Cars car = new Cars().getCar(reserve.classCode, reserve.carCode, reserve.carNameAssign);
        car.welcabType = reserve.welcabType;
        reserve.setCars(car);
        // クラス情報設定
        reserve.classCode = car.classesClassCode;
        reserve.setClasses(findClassByCode(reserve.classCode));
        // レスポンスのクラスコード設定
        reserve.setResponseClassCode(toStringOrNull(reservation.opt("classCode")));

        reserve.deptTransNo = toStringOrNull(reservation.opt("deptTransNo"));
        reserve.deptTransCode = toStringOrNull(reservation.opt("deptTransCode"));
        tmp = toStringOrNull(reservation.opt("drive"));
        // Three states: empty or missing drive gives null (no condition), "1" gives true, and any
        // other value gives false.
        reserve.conditionFourwdFlg = TextUtils.isEmpty(tmp) ? null : "1".equals(tmp);
        reserve.reservationNo = toStringOrNull(reservation.opt("reservationNo"));
        tmp = toStringOrNull(reservation.opt("requestReserveFlg"));
        // Only the string "1" sets the flag; a missing key gives false.
        reserve.requestReserveFlg = "1".equals(tmp);
        reserve.returnRStore = toStringOrNull(reservation.opt("returnRStore"));
        reserve.returnStore = toStringOrNull(reservation.opt("returnStore"));
        // One Stores instance serves both the return-store and start-store lookups. Each lookup
        // takes the store and R-store codes assigned just before it.
        Stores storeObj = new Stores();
        reserve.setReturnStoresData(storeObj.getStore(reserve.returnStore, reserve.returnRStore));
        reserve.seq = toStringOrNull(reservation.opt("seq"));
        tmp = toStringOrNull(reservation.opt("smoke"));
        // Only "2" sets the smoking flag; "1", any other value or a missing key give false.
        reserve.conditionSmokeFlg = "2".equals(tmp);
        reserve.startRStore = toStringOrNull(reservation.opt("startRStore"));
        reserve.startStore = toStringOrNull(reservation.opt("startStore"));
        reserve.setStartStoresData(storeObj.getStore(reserve.startStore, reserve.startRStore));
        tmp = toStringOrNull(reservation.opt("transmission"));
        // Same three-state rule as drive: empty gives null, "1" gives true, anything else gives
        // false.
        reserve.conditionAtFlg = TextUtils.isEmpty(tmp) ? null : "1".equals(tmp);

        // optInt gives 0 for a missing or non-numeric key, so absent boarding values read as 0.
        ReserveDatas.BoardingConditions board = new ReserveDatas.BoardingConditions();
        board.passengers = reservation.optInt("passengers");
        board.wheelCount = reservation.optInt("wheelCount");
        board.wheelLong = reservation.optInt("wheelLong");
        board.wheelWidth = reservation.optInt("wheelWidth");
        reserve.setBoardingConditions(board);

        ReserveDatas.Equipment eq = new ReserveDatas.Equipment();
        tmp = toStringOrNull(reservation.opt("skiCarrierNum"));
        eq.skiCarrierCount = toInteger(TextUtils.isEmpty(tmp) ? "0" : tmp);
        tmp = toStringOrNull(reservation.opt("snowboardCarrierNum"));
        eq.snowboardCarrierCount = toInteger(TextUtils.isEmpty(tmp) ? "0" : tmp);
        tmp = toStringOrNull(reservation.opt("studless"));
        // Each equipment flag is true only when the value equals the CHECKED constant; null or any
        // other string gives false.
        eq.studless = ReserveDatas.Equipment.CHECKED.equals(tmp);
        tmp = toStringOrNull(reservation.opt("tireChain"));
        eq.tireChain = ReserveDatas.Equipment.CHECKED.equals(tmp);
        tmp = toStringOrNull(reservation.opt("rope"));
        eq.rope = ReserveDatas.Equipment.CHECKED.equals(tmp);
        tmp = toStringOrNull(reservation.opt("blueSheet"));
        eq.blueSheet = ReserveDatas.Equipment.CHECKED.equals(tmp);
        tmp = toStringOrNull(reservation.opt("sheet"));
        eq.sheet = ReserveDatas.Equipment.CHECKED.equals(tmp);
        tmp = toStringOrNull(reservation.opt("carrier"));
        eq.carrier = ReserveDatas.Equipment.CHECKED.equals(tmp);
        eq.optionReserveFlg = reservation.optInt("optionReserveFlg");
        reserve.setEquipment(eq);

        reserve.equipArrngStatus = reservation.optString("equipArrngStatus");
        reserve.equipArrngMsg = reservation.optString("equipArrngMsg");

        // Each seat count is 0 when its value is empty or missing, otherwise it goes through
        // toInteger; for example "2" gives 2.
        ReserveDatas.ChildSeat seat = new ReserveDatas.ChildSeat();
        tmp = toStringOrNull(reservation.opt("babySeatNum"));
        if (TextUtils.isEmpty(tmp)) {
            seat.babySeatNum = 0;
        } else {
            seat.babySeatNum = toInteger(tmp);
        }
        tmp = toStringOrNull(reservation.opt("childSeatNum"));
        if (TextUtils.isEmpty(tmp)) {
            seat.childSeatNum = 0;
        } else {
            seat.childSeatNum = toInteger(tmp);
        }
        tmp = toStringOrNull(reservation.opt("juniorSeatNum"));
        if (TextUtils.isEmpty(tmp)) {
            seat.juniorSeatNum = 0;
        } else {
            seat.juniorSeatNum = toInteger(tmp);
        }
        reserve.setChildSeat(seat);

        // Unlike the fees below, the raw opt value goes to toInteger with no empty check.
        reserve.responsibility = toInteger(reservation.opt("responsibility"));
        tmp = toStringOrNull(reservation.opt("originalFee"));
        if (TextUtils.isEmpty(tmp)) {
            reserve.originalFee = 0;
        } else {
            reserve.originalFee = toInteger(tmp);
        }

        tmp = toStringOrNull(reservation.opt("onewayFee"));
        if (TextUtils.isEmpty(tmp)) {
            reserve.onewayFee = 0;
        } else {
            reserve.onewayFee = toInteger(tmp);
        }

        tmp = toStringOrNull(reservation.opt("responsibilityFee"));
        if (TextUtils.isEmpty(tmp)) {
            reserve.responsibilityFee = 0;
        } else {
            reserve.responsibilityFee = toInteger(tmp);
        }

        tmp = toStringOrNull(reservation.opt("carAssignFreeOption"));
        reserve.carAssignFreeOption = "1".equals(tmp);

        tmp = toStringOrNull(reservation.opt("paymentMethod"));
        if (TextUtils.isEmpty(tmp)) {
            reserve.paymentMethod = 0;
        } else {
            reserve.paymentMethod = toInteger(tmp);
        }

        tmp = toStringOrNull(reservation.opt("reservationStatus"));
        if (TextUtils.isEmpty(tmp)) {
            reserve.reservationStatus = 0;
        } else {
            reserve.reservationStatus = toInteger(tmp);
        }
        reserve.gmoErrorMessage = toStringOrNull(reservation.opt("gmoErrorMessage"));
        reserve.attachedFee = reservation.optInt("attachedFee");
        reserve.discountOtherCode = reservation.optString("otherDiscountCode");
        reserve.discountCondition = reservation.optString("discountCondition");
        String cardDiscountRate = toStringOrNull(reservation.opt("cardDiscountRate"));
        String otherDiscountRate = toStringOrNull(reservation.opt("otherDiscountRate"));

        // An empty card discount rate is stored as "0", but the other discount rate is stored as
        // received, which may be null or empty.
        reserve.cardDiscountRate = TextUtils.isEmpty(cardDiscountRate) ? "0" : cardDiscountRate;
        reserve.otherDiscountRate = otherDiscountRate;

        reserve.otherDiscountFee = reservation.optInt("otherDiscountFee");

        Date date;
        tmp = toStringOrNull(reservation.opt("entryDateTime"));
        // parseDate uses minute precision here. A null result leaves entryDate unchanged.
        date = parseDate(tmp, "yyyyMMddHHmm");
        if (date != null) {
            Calendar modCal = Calendar.getInstance();
            modCal.setTime(date);
            reserve.entryDate = modCal;
        }

        tmp = toStringOrNull(reservation.opt("lastReservationDate"));
        // This also writes entryDate, and runs second. If both dates parse, the
        // lastReservationDate value (day precision) replaces the entryDateTime one.
        date = parseDate(tmp, "yyyyMMdd");
        if (date != null) {
            Calendar modCal = Calendar.getInstance();
            modCal.setTime(date);
            reserve.entryDate = modCal;
        }

        // Reset so a date parsed earlier cannot be applied to startDateTime. The single formatter
        // is a local, shared only by the two parses below.
        date = null;
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmm");
        tmp = toStringOrNull(reservation.opt("startDateTime"));
        if (!TextUtils.isEmpty(tmp)) {
            try {
                date = sdFormat.parse(tmp);
            } catch (ParseException e) {
                // A parse failure is only logged; date stays null and startDateTime keeps its
                // previous value.
                Logger.warnWithThrowable("", e);
            }
            if (date != null) {
                Calendar modCal = Calendar.getInstance();
                modCal.setTime(date);
                reserve.startDateTime = modCal;
            }
        }
        // Reset again so the start date cannot be reused as the return date when returnDateTime
        // fails to parse.
        date = null;
        tmp = toStringOrNull(reservation.opt("returnDateTime"));
        if (!TextUtils.isEmpty(tmp)) {
            try {
                date = sdFormat.parse(tmp);
            } catch (ParseException e) {
                Logger.warnWithThrowable("", e);
            }
            if (date != null) {
                Calendar modCal = Calendar.getInstance();
                modCal.setTime(date);
                reserve.returnDateTime = modCal;
            }
        }

        reserve.consumptionTax = reservation.optInt("consumptionTax");
        reserve.totalFee = reservation.optInt("totalFee");
        reserve.totalFeeIncMile = reservation.optInt("totalFeeIncMile");
        reserve.totalAmount = reservation.optInt("totalAmount");
        reserve.memberId = reservation.optString("memberId");
        reserve.requestReserveCloseFlg = reservation.optInt("requestReserveCloseFlg");
        reserve.baseFee = reservation.optInt("baseFee");
        reserve.optionFee = reservation.optInt("optionFee");
        reserve.nocFreeOption = "1".equals(reservation.optString("nocFreeOption"));

        String modifyFlag = reservation.optString("modAllowflg");
        // Defaults to allowed: a missing or empty modAllowflg gives true. Only an explicit value
        // other than "1" gives false; for example "0" gives false.
        reserve.modAllowflg = true;
        if (!TextUtils.isEmpty(modifyFlag)) {
            reserve.modAllowflg = TextUtils.equals("1", modifyFlag);
        }

        reserve.addMile = reservation.optInt("addMile");
        reserve.discountCardCode = reservation.optString("cardCode");
        reserve.cardDiscountFee = reservation.optInt("cardDiscountFee");
        reserve.freeFee = reservation.optInt("freeFee");
        reserve.freeFeeLabel = reservation.optString("freeFeeLabel");
        reserve.returnMileFee = reservation.optInt("returnMileFee");
        reserve.consumptionTaxIncMile = reservation.optInt("consumptionTaxIncMile");
        reserve.campaignCode = reservation.optString("campaignCode");
        reserve.reserveRoute = reservation.optString("reserveRoute");
        // The JSON key is read exactly as spelled here, webReserveMassage, so renaming it would
        // stop the message being read.
        reserve.webReserveMessage = reservation.optString("webReserveMassage");
        reserve.neoCoreFlg = "1".equals(reservation.optString("neoCoreFlg"));

        reserve.etcCard = "1".equals(reservation.optString("etcCard"));
        reserve.jafCard = "1".equals(reservation.optString("jafCard"));
        // Three states again: empty or missing gives null, "1" gives true, anything else gives
        // false.
        reserve.carConditionStudLess = TextUtils.isEmpty(toStringOrNull(reservation.opt("carConditionStudLess"))) ? null : "1".equals(reservation.optString("carConditionStudLess"));
        // optString never returns null, so a missing key reaches toStringOrNull as an empty
        // string.
        reserve.operationalFlg = toStringOrNull(reservation.optString("operationalFlg"));
        reserve.reservationStatusForDisp = toStringOrNull(reservation.optString("reservationStatusForDisp"));
        reserve.localClass = toStringOrNull(reservation.optString("localClass"));
        return reserve;
    }

}
