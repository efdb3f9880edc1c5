/*
 * Builds request parameters for reservation, stock-search, saved-query, pricing, discount and
 * favorite-condition endpoints and sends each one as a POST through the inherited _request with
 * commonHeaders(), passing the reply to the caller's listener. Most methods copy fields from a
 * ReserveDatas into a map, format dates as yyyyMMddHHmm and turn condition flags into the server's
 * string codes. reservationParams supplies the shared identifying fields that the estimate,
 * submit, cancel and discount calls then extend. fetchReservationDetail is the only method that
 * reads the reply itself: it picks the lookup mode, maps the first returned reservation, and
 * deletes a stored past reservation when the lookup fails. submitReservation and
 * buildCurrentStockByClassRequest read the reservation held by the application instance instead of
 * taking one as an argument.
 */
package app.api;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import api.CarCodeList;
import api.HttpRequester;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.net.ApiErrorHandler;
import app.net.ErrorEventListener;
import app.net.JsonResponseHandler;
import app.reservation.ReservationMapper;
import app.util.AppUtils;
import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStock;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClassCode;
import jp.co.melneren.rent.app.android.api.params.reserve.HacchakuLimit;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own; each request method builds a new parameter map on every call.
 */
public class ReserveApi extends ApiBase {
    /**
     * 予約情報照会
     */
    public void getReservation(GetReservation params, final ApiErrorHandler handler){
        // toMapField supplies the base fields. With null params the request goes out with a null
        // map, and the reservationNo step below is skipped.
        Map map = params != null ? params.toMapField() : null;
        // 予約番号は変換してから送る
        if (params != null && !EmptyChecks.isNullOrEmptyString(params.reservationNo)) {
            // Replaces the raw reservationNo that toMapField put in with its normalized form. This
            // only happens when the number is non-empty; otherwise the value is sent as toMapField
            // left it.
            map.put("reservationNo", AppUtils.normalize(params.reservationNo));
        }
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getReservation", HttpRequester.HttpMethod.POST, map, commonHeaders(), handler);
    }

    /** 予約詳細の取得 */
    public void fetchReservationDetail(final BaseActivity activity, String memberId, String email, final String reservationNo, String startRStore, String webReserveInfoAcceptFlg, boolean immediate, final ApiErrorHandler handler) {
        // Builds the lookup parameters. Which identifying field goes with the reservation number
        // depends on whether a member id is present.
        GetReservation params = new GetReservation();
        params.memberId = memberId;
        params.reservationNo = reservationNo;
        // TextUtils.isEmpty is true for both null and empty, so either case takes the mode 3
        // branch, which sends the email and not startRStore. The mode 2 branch sends startRStore
        // and not the email.
        if (TextUtils.isEmpty(memberId)) {
            params.mode = "3";
            params.email = email;
        } else {
            params.mode = "2";
            params.startRStore = startRStore;
        }
        params.webReserveInfoAcceptFlg = webReserveInfoAcceptFlg;

        // The anonymous handler turns the raw reply into a ReserveDatas, or null, before calling
        // the caller's handler, and it forwards onFinish. setProgressHidden(immediate) decides
        // whether the progress indicator is hidden for this call.
        getReservation(params, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object json) {
                // The reply arrives as Object and is cast to JSONObject before it is handed to
                // handleJson, so the reply is expected to be a JSON object.
                handleJson(statusCode, (JSONObject) json);
            }

            @Override
            public void handleJson(int statusCode, JSONObject json) {
                try {
                    // Any status other than the string 1 counts as failure, and that includes a
                    // missing status.
                    if (!TextUtils.equals(json.optString("status"), "1")) {
                        //　予約照会でエラーが発生した場合
                        //　過去の予約ならば、その予約を削除する
                        ReserveDatas datas = ReserveDatas.getReserveDatas(reservationNo);
                        // Only a stored reservation that isBeforePreviousDay flags is removed from
                        // local storage; any other stored reservation is kept. The caller's
                        // handler gets null either way.
                        if (datas != null && datas.isBeforePreviousDay()) {
                            datas.delete();
                        }
                        // A null result tells the caller that no reservation was obtained;
                        // statusCode is passed through unchanged.
                        handler.onResponse2(statusCode, null);
                        return;
                    }
                    // If the reply has no data object, optJSONObject returns null and the chained
                    // call throws NullPointerException. The catch below turns that exception into
                    // an error dialog.
                    JSONArray reservations = json.optJSONObject("data").optJSONArray("reservations");
                    if (reservations != null) {
                        // reservations を確認して、結果は最初の1つだけとする
                        JSONObject reservation = reservations.optJSONObject(0);
                        // optJSONObject(0) gives null for an empty array or for a first element
                        // that is not an object. That case is handled the same way as an error
                        // status.
                        if (reservation == null) {
                            //　予約が取得できない場合
                            //　過去の予約ならば、その予約を削除する
                            ReserveDatas datas = ReserveDatas.getReserveDatas(reservationNo);
                            if (datas != null && datas.isBeforePreviousDay()) {
                                datas.delete();
                            }
                            handler.onResponse2(statusCode, null);
                            return;
                        }
                        // Only the first reservation is mapped, and later entries are ignored. The
                        // class master record found by the mapped classCode is then attached to
                        // the result.
                        ReserveDatas datas = ReservationMapper.parseReservation(reservation);
                        Classes clazz = MasterDataSync.findClassByCode(datas.classCode);
                        datas.setClasses(clazz);

                        // The reply's user data is saved under the reservation number before the
                        // handler receives the mapped result.
                        ReserveDatas.saveUserData(activity, datas.userData, datas.reservationNo);
                        handler.onResponse2(statusCode, datas);
                        return;
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException from a missing reply field ends up here. It is
                    // logged and shown in an ApiErrorDialog with the message and the raw JSON, and
                    // onResponse2 is not called on the caller's handler for this reply.
                    Logger.warnWithThrowable("", e);
                    ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(e.getMessage(), json.toString());
                    dialog.show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }

            @Override
            public void onFinish() {
                // Forwarded so that the caller's completion step runs whichever branch handleJson
                // took.
                handler.onFinish();
            }
        }.setProgressHidden(immediate));
    }

    /**
     * Runs the same lookup as fetchReservationDetail, with webReserveInfoAcceptFlg fixed to the OK
     * code 1.
     */
    public void fetchReservationWithInfoAccept(BaseActivity activity, String memberId, String email, String reservationNo, String startRStore, boolean immediate, ApiErrorHandler handler) {
        fetchReservationDetail(activity, memberId, email, reservationNo, startRStore, AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode(), immediate, handler);
    }


    /**
     * 車種情報取得
     *
     * @param classCode
     * @param carCode
     * @param welcabType
     * @param handler
     */
    public void getCarInfo(String classCode, String carCode, int welcabType, final ErrorEventListener handler) {
        // classCode and carCode are always sent. welcabType is added only when it equals one of
        // the six welcab constants checked below; any other value is left out of the request.
        Map params = new HashMap<String, Integer>();
        params.put("classCode", classCode);
        params.put("carCode", carCode);

        if (Cars.COLUMN_WELCAB_TYPES_W_CHAIR_SLOPE == welcabType
                || Cars.COLUMN_WELCAB_TYPES_S_LIFTUP == welcabType
                || Cars.COLUMN_WELCAB_TYPES_SLIDE_R_KAITEN == welcabType
                || Cars.COLUMN_WELCAB_TYPES_SLIDE_P_KAITEN == welcabType
                || Cars.COLUMN_WELCAB_TYPES_P_LIFTUP == welcabType
                || Cars.COLUMN_WELCAB_TYPES_S_ACCESS == welcabType) {
            params.put("welcabType", welcabType);
        }

        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getCarInfo", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * ワンウェイ可否判定
     *
     * @param startRStore
     * @param startStore
     * @param returnRStore
     * @param returnStore
     * @param startDateTime
     * @param returnDateTime
     * @param handler
     */
    public void getOnewayStatus(String startRStore, String startStore, String returnRStore, String returnStore, Calendar startDateTime, Calendar returnDateTime, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("startRStore", startRStore);
        params.put("startStore", startStore);
        params.put("returnRStore", returnRStore);
        params.put("returnStore", returnStore);
        // Both times are sent as 12-digit yyyyMMddHHmm strings, ordered from year down to minutes.
        // For example, a time of 14:05 makes the string end in 1405.
        params.put("startDateTime", AppUtils.formatCalendarWithPattern(startDateTime, "yyyyMMddHHmm"));
        params.put("returnDateTime", AppUtils.formatCalendarWithPattern(returnDateTime, "yyyyMMddHHmm"));

        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getOnewayStatus", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }


    /**
     * 登録済み検索条件取得
     *
     */
    public void getSavedQuery(String memberId, final ErrorEventListener handler) {
        Map params = new HashMap<String, String>();
        params.put("memberId", memberId);

        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getSavedQuery", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }


    /**
     * 検索条件登録
     *
     * @param reserveDatas
     * @param memberId
     * @param mode
     * @param handler
     */
    public void saveQuery(ReserveDatas reserveDatas, String memberId, String mode, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        params.put("startDateTime", AppUtils.formatCalendarWithPattern(reserveDatas.startDateTime, "yyyyMMddHHmm")); // YYYYMMDDHHMM
        params.put("startRStore", reserveDatas.startRStore);
        params.put("startStore", reserveDatas.startStore);
        params.put("returnDateTime", AppUtils.formatCalendarWithPattern(reserveDatas.returnDateTime, "yyyyMMddHHmm"));
        params.put("returnRStore", reserveDatas.returnRStore);
        params.put("returnStore", reserveDatas.returnStore);
        params.put("carCount", reserveDatas.carCount);
        params.put("classCode", reserveDatas.classCode);
        // Flags become the server's string codes: carNameAssign is 1 or 0 (isTrue treats null as
        // false), transmission is 1 when conditionAtFlg is true and 2 otherwise, drive is 1 or 0,
        // smoke is 2 when conditionSmokeFlg is true and 1 otherwise, and stud-less is 1 or 0.
        // These match the codes toStockRequest produces for the same flags.
        params.put("carNameAssign", BooleanUtils.isTrue(reserveDatas.carNameAssign) ? "1" : "0");
        params.put("carCode", reserveDatas.carCode);
        params.put("welcabType", reserveDatas.welcabType);
        params.put("transmission", BooleanUtils.toBoolean(reserveDatas.conditionAtFlg) ? "1" : "2");
        params.put("drive", BooleanUtils.toBoolean(reserveDatas.conditionFourwdFlg) ? "1" : "0");
        params.put("smoke", BooleanUtils.toBoolean(reserveDatas.conditionSmokeFlg) ? "2" : "1");
        // mode is passed through as given. saveClippedQuery uses the same endpoint with mode 2 and
        // sends a clipId in place of the conditions.
        params.put("mode", mode);
        params.put("carConditionStudLess", BooleanUtils.toBoolean(reserveDatas.carConditionStudLess) ? "1" : "0");

        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/saveQuery", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);

    }

    /**
     * クリップ済み検索条件の登録（mode 2）
     */
    public void saveClippedQuery(String memberId, String clipId, final ErrorEventListener handler) {
        // Sends only memberId, clipId and mode 2 to the saveQuery endpoint, with none of the date,
        // store or car conditions that saveQuery sends.
        Map params = new HashMap<String, String>();
        params.put("memberId", memberId);
        params.put("clipId", clipId);
        params.put("mode", "2");
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/saveQuery", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);

    }

    /**
     * Converts a reservation's search conditions into a GetStock request without sending it; pass
     * the result to getStock.
     */
    public GetStock toStockRequest(ReserveDatas datas) {
        GetStock params = new GetStock();
        params.startDateTime = AppUtils.formatCalendarWithPattern(datas.startDateTime, "yyyyMMddHHmm"); // YYYYMMDDHHMM
        params.startRStore = datas.startRStore;
        params.startStore = datas.startStore;
        params.returnDateTime = AppUtils.formatCalendarWithPattern(datas.returnDateTime, "yyyyMMddHHmm");
        params.returnRStore = datas.returnRStore;
        params.returnStore = datas.returnStore;
        // toBoolean treats null as false. So an unset smoke flag gives smoke 1, an unset AT flag
        // gives transmission 2, and an unset 4WD flag gives drive 0.
        if (BooleanUtils.toBoolean(datas.conditionSmokeFlg)) {
            params.smoke = "2";
        } else {
            params.smoke = "1";
        }
        if (BooleanUtils.toBoolean(datas.conditionAtFlg)) {
            params.transmission = "1";
        } else {
            params.transmission = "2";
        }
        if (BooleanUtils.toBoolean(datas.conditionFourwdFlg)) {
            params.drive = "1";
        } else {
            params.drive = "0";
        }
        params.carConditionStudLess = datas.getConditionStudLess();
        // carCount becomes a string through toStringOrNull. No class code or car code is sent;
        // only the top group number looked up from classCode is sent.
        params.num = AppUtils.toStringOrNull(datas.carCount);

        params.groupNo = Classes.getTopGroupNoWithClassCode(datas.classCode);
        return params;
    }

    /**
     * 在庫検索
     *
     */
    public void getStock(GetStock params, final ErrorEventListener handler) {
        // getStock, getStockByClass, getStockByClassCode and checkOrderLimit all accept null
        // params, and in that case they send a null map.
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getStock", HttpRequester.HttpMethod.POST, params != null ? params.toMapField() : null, commonHeaders(), handler);
    }

    /**
     * 車種別在庫検索のパラメータ作成（現在の予約データ利用）
     *
     */
    public GetStockByClass buildCurrentStockByClassRequest(Classes clazz) {
        // Reads the reservation held by the application instance, so that reservation must be set
        // before this is called. clazz contributes only its classCode.
        ReserveDatas datas = ToyoRentaApplication.getInstance().getReserveDatas();
        GetStockByClass params = new GetStockByClass();
        params.startDateTime = AppUtils.formatCalendarWithPattern(datas.startDateTime, "yyyyMMddHHmm"); // YYYYMMDDHHMM
        params.startRStore = datas.startRStore;
        params.startStore = datas.startStore;
        params.returnDateTime = AppUtils.formatCalendarWithPattern(datas.returnDateTime, "yyyyMMddHHmm");
        params.returnRStore = datas.returnRStore;
        params.returnStore = datas.returnStore;
        // Unlike toStockRequest, these condition codes come from the string getters on
        // ReserveDatas.
        params.smoke = datas.getConditionSmokeString();
        params.transmission = datas.getConditionAtString();
        params.drive = datas.getConditionFourwdString();
        params.classCode = clazz.classCode;
        // carCodes holds exactly one entry, the car code from the reservation.
        CarCodeList carCodeList = new CarCodeList();
        carCodeList.add(datas.carCode);
        params.carCodes = carCodeList;

        // subClass is set only when a Cars record is attached to the reservation; otherwise it
        // keeps GetStockByClass's default.
        if (datas.getCars() != null) {
            params.subClass = datas.getCars().subClass;
        }
        return params;
    }

    /**
     * Builds the same request as buildCurrentStockByClassRequest, but from the given reservation.
     * It also sends the stud-less condition and, when it is non-null, the welcab type as a string.
     */
    public GetStockByClass buildStockByClassRequest(ReserveDatas datas, Classes clazz) {
        GetStockByClass params = new GetStockByClass();
        params.startDateTime = AppUtils.formatCalendarWithPattern(datas.startDateTime, "yyyyMMddHHmm"); // YYYYMMDDHHMM
        params.startRStore = datas.startRStore;
        params.startStore = datas.startStore;
        params.returnDateTime = AppUtils.formatCalendarWithPattern(datas.returnDateTime, "yyyyMMddHHmm");
        params.returnRStore = datas.returnRStore;
        params.returnStore = datas.returnStore;
        params.smoke = datas.getConditionSmokeString();
        params.transmission = datas.getConditionAtString();
        params.drive = datas.getConditionFourwdString();
        params.carConditionStudLess = datas.getConditionStudLess();
        if (datas.welcabType != null) {
            params.welcabType = String.valueOf(datas.welcabType);
        }

        params.classCode = clazz.classCode;
        CarCodeList carCodeList = new CarCodeList();
        carCodeList.add(datas.carCode);
        params.carCodes = carCodeList;

        if (datas.getCars() != null) {
            params.subClass = datas.getCars().subClass;
        }
        return params;
    }

    /**
     * 車種別在庫検索
     *
     * @param handler
     */
    public void getStockByClass(GetStockByClass params, ErrorEventListener handler) {
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getStockByClass", HttpRequester.HttpMethod.POST, params != null ? params.toMapField() : null, commonHeaders(), handler);
    }

    /**
     * 車種別在庫検索（車種コード指定）
     */
    public void getStockByClassCode(GetStockByClassCode params, final ErrorEventListener handler) {
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getStockByClassCode", HttpRequester.HttpMethod.POST, params != null ? params.toMapField() : null, commonHeaders(), handler);
    }

    /**
     * 予約履歴照会
     *
     * @param memberId
     * @param handler
     */
    public void getReservationHistory(String memberId, ErrorEventListener handler) {
        Map params = new HashMap<String, String>();
        params.put("memberId", memberId);
        _request("https://rental-app.example/MobileApp/app/api/v1/history/getReservationHistory", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 発着制限チェック
     *
     * @param body
     * @param handler
     */
    public void checkOrderLimit(HacchakuLimit body, ErrorEventListener handler) {
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/checkHacchakuLimit", HttpRequester.HttpMethod.POST, body != null ? body.toMapField() : null, commonHeaders(), handler);
    }

    /**
     * Identifies the member, the reservation and its conditions: the fields the reservation
     * calls below send besides their own.
     */
    private Map reservationParams(String accessToken, ReserveDatas reserveDatas) {
        // memberId comes from the stored login id, not from reserveDatas. The times use
        // yyyyMMddHHmm as in the search calls, and every other value is copied from reserveDatas
        // as it is.
        Map params = new HashMap<String, Object>();
        params.put("memberId", ToyoRentaApplication.getPreference().getLoginId());
        params.put("accessToken", accessToken);
        params.put("reservationNo", reserveDatas.reservationNo);
        params.put("startDateTime", AppUtils.formatCalendarWithPattern(reserveDatas.startDateTime, "yyyyMMddHHmm"));
        params.put("startRStore", reserveDatas.startRStore);
        params.put("startStore", reserveDatas.startStore);
        params.put("returnDateTime", AppUtils.formatCalendarWithPattern(reserveDatas.returnDateTime, "yyyyMMddHHmm"));
        params.put("returnRStore", reserveDatas.returnRStore);
        params.put("returnStore", reserveDatas.returnStore);
        params.put("classCode", reserveDatas.classCode);
        params.put("carCode", reserveDatas.carCode);
        params.put("carCount", reserveDatas.carCount);
        params.put("responsibility", reserveDatas.responsibility);
        params.put("discountCondition", reserveDatas.discountCondition);
        params.put("discountCardCode", reserveDatas.discountCardCode);
        params.put("paymentMethod", reserveDatas.paymentMethod);
        params.put("mile", reserveDatas.mile);
        return params;
    }

    /**
     * 料金見積り
     */
    public void estimatePrice(String accessToken, ReserveDatas reserveDatas, ErrorEventListener handler) {
        // Sends exactly the shared reservation fields and nothing more.
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/estimatePrice", HttpRequester.HttpMethod.POST, reservationParams(accessToken, reserveDatas), commonHeaders(), handler);
    }

    /**
     * 予約状況確認（mode 1）・予約確定（mode 2）。アプリが保持する予約データを送る。
     */
    public void submitReservation(String accessToken, int mode, ErrorEventListener handler) {
        // Uses the reservation held by the application instance rather than a passed one, then
        // adds the integer mode, which is 1 to check status and 2 to confirm, as the method's doc
        // states.
        Map params = reservationParams(accessToken, ToyoRentaApplication.getInstance().getReserveDatas());
        params.put("mode", mode);
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/submitReservation", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 予約キャンセル
     */
    public void cancelReservation(ReserveDatas reserveDatas, String accessToken, ErrorEventListener handler) {
        // Sends the full shared field set, not only the reservation number.
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/cancelReservation", HttpRequester.HttpMethod.POST, reservationParams(accessToken, reserveDatas), commonHeaders(), handler);
    }

    /**
     * カード割引確認
     */
    public void checkCardDiscount(String accessToken, ReserveDatas reserveDatas, Integer paymentMethod, String cardIndex, String cardNo, ErrorEventListener handler) {
        // put replaces the paymentMethod copied from reserveDatas with this argument, so the check
        // uses the method chosen here. cardIndex and cardNo are added on top of the shared fields.
        Map params = reservationParams(accessToken, reserveDatas);
        params.put("paymentMethod", paymentMethod);
        params.put("cardIndex", cardIndex);
        params.put("cardNo", cardNo);
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/checkCardDiscount", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 割引の選択肢取得（対象は貸出日 fromDate〜toDate、yyyyMMdd）
     */
    public void getDiscountOptions(String classCode, String accessToken, String fromDate, String toDate, ErrorEventListener handler) {
        // fromDate and toDate are not formatted here, so callers must already supply them as
        // yyyyMMdd strings.
        Map params = new HashMap<String, Object>();
        params.put("classCode", classCode);
        params.put("accessToken", accessToken);
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/getDiscountOptions", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 割引の適用
     */
    public void submitDiscount(String accessToken, ReserveDatas reserveDatas, ErrorEventListener handler) {
        Map params = reservationParams(accessToken, reserveDatas);
        // discountOtherCode is the only field added to the shared set.
        params.put("discountOtherCode", reserveDatas.discountOtherCode);
        _request("https://rental-app.example/MobileApp/app/api/v1/reserve/submitDiscount", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * A nested static class that is its own ApiBase instance, so favorite-condition calls need a
     * FavoriteConditionApi rather than a ReserveApi.
     */
    public static class FavoriteConditionApi extends ApiBase {
        /**
         * お気に入り検索条件一覧
         *
         * @param memberId
         * @param handler
         */
        public void getFavoriteConditions(String memberId, ErrorEventListener handler) {
            Map params = new HashMap<String, String>();
            params.put("memberId", memberId);
            _request("https://rental-app.example/MobileApp/app/api/v1/favorite/getFavoriteCondition", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
        }
        /**
         * お気に入り検索条件削除
         *
         * @param memberId
         * @param seq
         * @param handler
         */
        public void deleteFavoriteCondition(String memberId, String seq, ErrorEventListener handler) {
            Map params = new HashMap<String, String>();
            params.put("memberId", memberId);
            params.put("seq", seq);
            _request("https://rental-app.example/MobileApp/app/api/v1/favorite/deleteFavoriteCondition", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
        }
        /**
         * お気に入り検索条件登録（予約の条件を「いつもの予約」に保存する。status "100" は登録数の上限超過）
         *
         * @param memberId
         * @param reservationNo
         * @param startRStore
         * @param seq
         * @param handler
         */
        public void addFavoriteCondition(String memberId, String reservationNo, String startRStore, String seq, ErrorEventListener handler) {
            // Sends the reservation number and startRStore along with seq. The listener has to
            // check for status 100, which the doc describes as exceeding the registration limit.
            Map params = new HashMap<String, String>();
            params.put("memberId", memberId);
            params.put("reservationNo", reservationNo);
            params.put("startRStore", startRStore);
            params.put("seq", seq);
            _request("https://rental-app.example/MobileApp/app/api/v1/favorite/addFavoriteCondition", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
        }
    }

    /**
     * Codes sent as webReserveInfoAcceptFlg; fetchReservationWithInfoAccept uses the OK code.
     */
    public enum AcceptFlag{
            WEB_RESERVE_INFO_ACCEPT_OK("1"),
            WEB_RESERVE_INFO_ACCEPT_NG("0");
            private String code;
            AcceptFlag(String code) {
                this.code = code;
            }
            public String getCode(){
                return this.code;
            }
    }
}
