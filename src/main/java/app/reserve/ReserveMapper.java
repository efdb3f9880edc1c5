/*
 * Converts a reservation detail JSON object into a ReserveDatas model. It resolves the car through
 * Cars.getCar, turns code strings into condition flags, and parses the date-time strings with
 * fixed digit-only patterns.
 */
package app.reserve;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

public abstract class ReserveMapper {

    /**
     * 予約データの詳細情報を ReserveData に変換する.
     *
     * @param data 詳細情報
     * @return 予約データ
     */
    public static ReserveDatas parseReserve(JSONObject data) {
        if (data == null) {
            return null;
        }
        ReserveDatas reserveData = new ReserveDatas();

        // The formats are created on each call, so no SimpleDateFormat instance is shared between
        // threads, which that class does not support. The first pattern expects 12 digits (year to
        // minute) and the second expects 14 (year to second).
        DateFormat FORMAT_DATE_REGISTER = new SimpleDateFormat("yyyyMMddHHmm");
        DateFormat FORMAT_DATE_TIME_REGISTER = new SimpleDateFormat("yyyyMMddHHmmss");
        try {

            reserveData.arrivalTransNo = AppUtils.toStringOrNull(data.opt("arrivalTransNo"));
            reserveData.arrivalTransCode = AppUtils.toStringOrNull(data.opt("arrivalTransCode"));
            reserveData.carCode = AppUtils.toStringOrNull(data.opt("carCode"));
            reserveData.carCount = AppUtils.toInteger(data.opt("carCount"));
            // BooleanUtils.toBoolean(int) maps 0 to false and any other value to true. For
            // example, carNameAssign "1" gives true.
            reserveData.carNameAssign = BooleanUtils.toBoolean(AppUtils.toInteger(data.opt("carNameAssign")).intValue());
            reserveData.classCode = AppUtils.toStringOrNull(data.opt("classCode"));

            // The server's class code is kept here before classCode is replaced below, so the
            // original value stays available.
            reserveData.setResponseClassCode(AppUtils.toStringOrNull(data.opt("classCode")));

            // The lookup uses the class code from the response, because the overwrite with the
            // car's classesClassCode comes only after it.
            Cars car = new Cars().getCar(reserveData.classCode, reserveData.carCode, reserveData.carNameAssign);
            reserveData.setCars(car);

            reserveData.classCode = car.classesClassCode;
            reserveData.deptTransNo = AppUtils.toStringOrNull(data.opt("deptTransNo"));
            reserveData.deptTransCode = AppUtils.toStringOrNull(data.opt("deptTransCode"));
            reserveData.returnRStore = AppUtils.toStringOrNull(data.opt("returnRStore"));
            reserveData.returnStore = AppUtils.toStringOrNull(data.opt("returnStore"));
            // Only the code "2" sets the smoking condition. Any other value, or a missing one,
            // gives false.
            reserveData.conditionSmokeFlg = "2".equals(AppUtils.toStringOrNull(data.opt("smoke")));
            reserveData.startRStore = AppUtils.toStringOrNull(data.opt("startRStore"));
            reserveData.startStore = AppUtils.toStringOrNull(data.opt("startStore"));
            // Transmission and drive count as set only when the code is exactly "1".
            reserveData.conditionAtFlg = "1".equals(AppUtils.toStringOrNull(data.opt("transmission")));
            reserveData.conditionFourwdFlg = "1".equals(AppUtils.toStringOrNull(data.opt("drive")));
            // When welcabType is absent, optInt gives 0.
            reserveData.welcabType = data.optInt("welcabType");

            String returnDate = AppUtils.toStringOrNull(data.opt("returnDateTime"));
            if (returnDate != null) {
                // A date that does not match the 12-digit pattern throws ParseException. Every
                // assignment after that point is then skipped, including start, created and
                // clipId.
                reserveData.setReturnDateTime(FORMAT_DATE_REGISTER.parse(returnDate));
            }
            String startDate = AppUtils.toStringOrNull(data.opt("startDateTime"));
            if (startDate != null) {

                reserveData.setStartDateTime(FORMAT_DATE_REGISTER.parse(startDate));
            }

            String created = AppUtils.toStringOrNull(data.opt("createdDateTime"));
            if (created != null) {
                // The created timestamp uses the 14-digit pattern, which includes seconds.
                reserveData.created = FORMAT_DATE_TIME_REGISTER.parse(created);
            }
            String clipId = AppUtils.toStringOrNull(data.opt("clipId"));
            // clipId is stored as an extra even when it is null.
            reserveData.putExtra("clipId", clipId);
        } catch (ParseException ex) {
            // 予約期間は取れなくても処理を継続する
            Logger.warnWithThrowable("Calendar変換不可フォーマット", ex);
        }

        // After a parse failure, the partly filled object is still returned rather than null.
        return reserveData;
    }
}
