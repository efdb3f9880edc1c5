/*
 * Gathers the store-master logic: fetching stores from the server through StoreApi, caching the
 * full list in the local Stores table, querying that table, and turning opening-hours data into
 * dialog text. Network methods hand an anonymous JsonResponseHandler to StoreApi, parse the JSON
 * in handleJson and pass the result to the caller's handler or show an error dialog.
 * fetchAllStores refreshes the table at most once per 60 minutes, and loadAllStores,
 * loadNearbyStores and findStore read it back, the nearby search matching on the geohash that
 * saveStores writes. registerStore begins a validate-then-execute chain run by
 * StoreRegisterCallback and ExecuteRegisterCallback, and the four static date formats are shared
 * by every call.
 */
package jp.co.melneren.rent.app.android.logic;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapters.BooleanTypeAdapter;
import app.airport.AirportRef;
import app.airport.ServiceResponse;
import app.airport.StationRef;
import app.airport.StoreInfo;
import app.api.ApiBase;
import app.api.StoreApi;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.net.ErrorCallback;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.store2.DateRange;
import app.store2.OpenHours;
import app.store2.StoreResponse;
import app.store2.TimeRule;
import flags.AppConfig;
import app.util.AppUtils;
import app.util.EmptyChecks;
import app.util.GeoHash;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.StoresAdapter;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import callback.MapLoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店舗マスタ取り扱い
 */
public abstract class StoreComponent extends ApiBase {

    /**
     * 日付フォーマット(MMdd)
     */
    private static final SimpleDateFormat dateFormatMMdd = new SimpleDateFormat("MMdd");

    /**
     * 時刻フォーマット(HHmm)
     */
    private static final SimpleDateFormat timeFormatHHmm = new SimpleDateFormat("HHmm");

    /**
     * 日付フォーマット(M/d)
     */
    private static final SimpleDateFormat mdFormat = new SimpleDateFormat("M/d");

    /**
     * 時刻フォーマット(H:mm)
     */
    private static final SimpleDateFormat hmFormat = new SimpleDateFormat("H:mm");

    /**
     * 日付指定の営業時間の案内文言を作成します。
     * @param hours           店舗営業時間
     * @param dateFirstLine   trueの場合、先頭に改行を入れる
     * @param insertBlankLine falseの場合、末尾の改行を除く
     * @return 営業時間案内文言
     */
    public static String formatBusinessHours(OpenHours hours,
                                             boolean dateFirstLine, boolean insertBlankLine) {
        // Stays empty when there are no dated ranges, so callers can append the result
        // unconditionally, as fetchStoreDetail does.
        String result = "";
        List<DateRange> oh = hours.datesForceSet;

        if (!EmptyChecks.isNullOrEmptyList(oh)) {
            if (dateFirstLine) {
                result += System.lineSeparator();
            }
            for (int i = 0; i < oh.size(); i++) {
                DateRange d = oh.get(i);
                String dateStr;
                // A single-day range shows one date, e.g. startDate "0503" with 1000 to 1800 gives
                // "5/3の営業時間は10:00～18:00とさせて頂きます。"; otherwise both dates are joined, as
                // "5/3～5/5の営業時間は…".
                if (d.isSameDay()) {
                    dateStr = formatMonthDay(d.startDate)
                            + describeOpeningHours(d.startTime, d.endTime);
                } else {
                    dateStr = String.format("%s～%s",
                            formatMonthDay(d.startDate), formatMonthDay(d.endDate))
                            + describeOpeningHours(d.startTime, d.endTime);
                }
                result += dateStr + System.lineSeparator();
            }
            // Cuts the final character, which is the separator appended after the last entry, so
            // the block ends without a line break.
            if (!insertBlankLine) {
                return result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * 営業時間の文言を作成する。
     * @param start 開始時間(HHmm)
     * @param end   終了時間(HHmm)
     * @return 営業時間文言
     */
    private static String describeOpeningHours(String start, String end) {
        // Each HHmm value is parsed and reprinted as H:mm, which drops a leading hour zero: "0930"
        // becomes "9:30".
        return "の営業時間は"
                + String.format("%s～%s", hmFormat.format(timeFormatHHmm.parse(start, new ParsePosition(0))),
                hmFormat.format(timeFormatHHmm.parse(end, new ParsePosition(0))))
                + "とさせて頂きます。";
    }

    /**
     * 受信した店舗一覧情報を店舗DBに保存します。
     * @param serviceResponse データ部を含むサービスレスポンス
     */
    public static void saveStores(ServiceResponse serviceResponse) {
        // Replaces the table wholesale: all earlier rows are deleted before the response's stores
        // are inserted, so a store missing from the response disappears; fetchAllStores runs this
        // inside one transaction.
        Logger.debug("DB保存処理：「店舗マスタ」保存処理開始。");

        // 以前に取得した店舗情報を削除
        Stores.deleteAll();

        // 取得した店舗情報を新しく登録
        List<StoreInfo> storeList = serviceResponse.data.stores;
        for (StoreInfo storeInfo : storeList) {
            Stores store = new Stores();
            store.storeCode = storeInfo.storeCode;
            store.storeRCode = storeInfo.storeRCode;
            store.storeName = storeInfo.storeName;
            store.storeNameKana = storeInfo.storeNameKana;
            store.prefName = storeInfo.prefName;
            store.prefCode = storeInfo.prefCode;
            store.townCode = storeInfo.townCode;
            store.hokkaidoAreaCode = storeInfo.hokkaidoAreaCode;
            store.hokkaidoAreaName = storeInfo.hokkaidoAreaName;
            store.latitude = storeInfo.latitude;
            store.longitude = storeInfo.longitude;
            // The geohash is stored with the coordinates so loadNearbyStores can find stores by
            // prefix match on this column.
            store.geoHash = AppUtils.toGeoHash(store.latitude, store.longitude);
            // At most three station IDs are kept, filled in list order: two stations leave
            // stationId3 unset, and a fourth or later entry is ignored.
            if (!EmptyChecks.isNullOrEmptyList(storeInfo.stationIdList)) {
                int stationCount = storeInfo.stationIdList.size();
                if (stationCount > 0) {
                    store.stationId1 = ((StationRef) storeInfo.stationIdList.get(0)).stationId;
                    if (stationCount > 1) {
                        store.stationId2 = ((StationRef) storeInfo.stationIdList.get(1)).stationId;
                        if (stationCount > 2) {
                            store.stationId3 = ((StationRef) storeInfo.stationIdList.get(2)).stationId;
                        }
                    }
                }
            }
            // Airports follow the same rule as stations: at most three, in list order.
            if (!EmptyChecks.isNullOrEmptyList(storeInfo.airportIdList)) {
                int airportCount = storeInfo.airportIdList.size();
                if (airportCount > 0) {
                    store.airportId1 = ((AirportRef) storeInfo.airportIdList.get(0)).airportId;
                    if (airportCount > 1) {
                        store.airportId2 = ((AirportRef) storeInfo.airportIdList.get(1)).airportId;
                        if (airportCount > 2) {
                            store.airportId3 = ((AirportRef) storeInfo.airportIdList.get(2)).airportId;
                        }
                    }
                }
            }
            // Flags arrive as strings; only "1" maps to true, so null or any other value becomes
            // false.
            store.noSelectFlg = "1".equals(storeInfo.noSelectFlg);
            store.tel = storeInfo.tel;
            store.selfStationFlg = "1".equals(storeInfo.selfStationFlg);
            store.selfStationName = storeInfo.selfStationName;
            store.selfStationAbbrName = storeInfo.selfStationAbbrName;
            store.neoCoreFlg = "1".equals(storeInfo.neoCoreFlg);
            store.returnRStore = storeInfo.returnRStore;
            store.returnStore = storeInfo.returnStore;
            store.insert();
        }

        if (AppConfig.DEBUG) {
        }
    }

    /**
     * 検索キーワードに該当する店舗情報を取得
     * @param userCode        ユーザーコード
     * @param searchWord      キーワード
     * @param activity        呼び出し元アクティビティ
     * @param responseHandler レスポンスハンドラ
     */
    public static void fetchStores(String userCode, String searchWord, final BaseActivity activity, final ResponseHandler responseHandler) {
        // The list is reported even when parsing fails part-way: stores added before the exception
        // are delivered, and an unreadable response gives an empty list, never null.
        new StoreApi().searchStoreByKeyword(userCode, searchWord, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                super.handleJson(statusCode, response);

                // レスポンスをパース
                List<Stores> stores = new ArrayList<>();
                try {
                    JSONObject dataJson = response.optJSONObject("data");
                    JSONArray storeList = dataJson.optJSONArray("stores");
                    for (int i = 0; i < storeList.length(); i++) {
                        JSONObject store = storeList.optJSONObject(i);
                        stores.add(new Stores().parseStore(store));
                    }
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。"
                            + "：e=" + e.getMessage()
                            + ", response=" + response, e);
                }

                // レスポンス通知
                if (responseHandler != null) {
                    responseHandler.onResponse2(statusCode, stores);
                }
            }
        }.skipProgress());
    }

    /**
     * 指定の店舗の詳細を取得・表示します。
     * @param activity    呼び出し元アクティビティ
     * @param userCode    ユーザーコード
     * @param storeCode   店舗コード
     * @param storeRCode  店舗Rコード
     * @param targetDate  対象日
     * @param isDeparture 出発ならtrue
     */
    public static void fetchStoreDetail(final BaseActivity activity, String userCode, String storeCode, String storeRCode,
                                        String targetDate, final boolean isDeparture) {
        // 店舗詳細を取得する。
        new StoreApi().getStoreDetail(userCode, storeCode, storeRCode, targetDate,
                new JsonResponseHandler(activity) {

                    @Override
                    public void onResponse2(int statusCode, Object response) {
                        handleJson(statusCode, (JSONObject) response);
                    }

                    @Override
                    public void handleJson(int statusCode, JSONObject response) {
                        // This handler shows its dialogs itself and notifies no caller.
                        JSONObject data = response.optJSONObject("data");
                        String rentDepart = isDeparture ? "出発" : "返却";
                        String closedFlg = data.optString("closedFlg"); // 店舗閉鎖フラグ
                        // A closed store ("1") gets only a short message built from
                        // confirm_dateFull with 出発 or 返却, and none of the hours below are read.
                        if ("1".equals(closedFlg)) {
                            SingleButtonDialog dialog = SingleButtonDialog.newInstance();
                            dialog.title = "";
                            dialog.message = activity.getString(R.string.confirm_dateFull, rentDepart);
                            dialog.show(activity.getSupportFragmentManager(), "showStoreDetailDialog");
                            return;
                        }
                        // 店舗営業時間
                        JSONObject openHours = data.optJSONObject("openHours");

                        // 期間指定の営業時間
                        JSONArray dates = openHours.optJSONArray("dates");
                        // 文言組み立て
                        String msg = AppUtils.toStringOrNull(data.opt("storeName"))
                                + activity.getString(R.string.dialog_store_detail_dates_body);
                        for (int i = 0; i < dates.length(); i++) {
                            JSONObject date = dates.optJSONObject(i);
                            String startDate = AppUtils.toStringOrNull(date.opt("startDate"));
                            String endDate = AppUtils.toStringOrNull(date.opt("endDate"));
                            String startTime = AppUtils.toStringOrNull(date.opt("startTime"));
                            String endTime = AppUtils.toStringOrNull(date.opt("endTime"));

                            // Each dated range is reprinted from MMdd/HHmm into M/d and H:mm, e.g.
                            // 0503 to 0505 with 1000 to 1800 appends "10:00～18:00(5/3～5/5)" and a
                            // newline.
                            Date startD = getMonthDayFormat().parse(startDate, new ParsePosition(0));
                            String startD2 = getShortDateFormat().format(startD);
                            Date endD = getMonthDayFormat().parse(endDate, new ParsePosition(0));
                            String endD2 = getShortDateFormat().format(endD);
                            Date startT = getTimeFormat().parse(startTime, new ParsePosition(0));
                            String startT2 = getShortTimeFormat().format(startT);
                            Date endT = getTimeFormat().parse(endTime, new ParsePosition(0));
                            String endT2 = getShortTimeFormat().format(endT);

                            msg += String.format("%s～%s(%s～%s)", startT2, endT2, startD2, endD2);
                            msg += "\n";
                        }

                        // 曜日ごとの営業時間
                        OpenHours oh = new OpenHours(openHours);
                        if (oh.dayOfWeeks != null) {
                            for (TimeRule dayOfWeek : (List<TimeRule>) oh.dayOfWeeks) {
                                // Each weekday rule becomes a label such as "10:00～18:00 (days) "
                                // followed by a line break.
                                msg += formatStoreLabel(
                                        formatTimeRange(dayOfWeek.startTime, dayOfWeek.endTime),
                                        dayOfWeek.describeDays());
                                if (!EmptyChecks.isNullOrEmptyString(msg)) {
                                    msg += System.lineSeparator();
                                }
                            }
                        }
                        // 日付指定の営業時間
                        msg += formatBusinessHours(oh, true, true);

                        msg += "\n予約を進めるには、" + rentDepart + "日時を変更するか、" + rentDepart + "店舗を変更してください。";

                        String dialogTitle = "ご指定のご" + rentDepart + "日時は、休業期間もしくは営業時間外です。";

                        SingleButtonDialog dialog = SingleButtonDialog.newInstance();
                        dialog.title = dialogTitle;
                        dialog.message = msg;
                        dialog.show(activity.getSupportFragmentManager(), "showStoreDetailDialog");
                    }
                });
    }

    /**
     * These getters return the shared instances, so a caller changing a pattern or time zone
     * changes it for every method here.
     */
    static SimpleDateFormat getMonthDayFormat() {
        return dateFormatMMdd;
    }

    static SimpleDateFormat getTimeFormat() {
        return timeFormatHHmm;
    }

    static SimpleDateFormat getShortDateFormat() {
        return mdFormat;
    }

    static SimpleDateFormat getShortTimeFormat() {
        return hmFormat;
    }

    /**
     * Receives the registration outcome: status is the server's status on failure, 999 when it
     * could not be read, and 1 on success; stores is the store given to registerStore.
     */
    public interface StoreRegisterListener {
        void onRegisterResult(int statusCode, JSONObject response, int status, Stores stores);
    }

    /**
     * True only for status 1; see checkStatusCode.
     */
    static boolean isSuccessStatus(int status) {
        return checkStatusCode(status);
    }

    static CharSequence formatStoreLabel(String formatTimeRange,
                                         String describeDays) {
        return buildStoreLabel(formatTimeRange, describeDays);
    }

    /**
     * Starts the two-step registration by sending the validation request (mode "2");
     * StoreRegisterCallback sends the executing request only if validation returns status 1, and
     * the listener hears the result from whichever step ends the chain. The user code also serves
     * as the session key of the second request.
     */
    public static void registerStore(String userCode, Stores stores, BaseActivity activity, StoreRegisterListener storeRegisterListener) {
        // 登録処理のバリデーション実行・バリデーションモード「2.バリデーション」
        new StoreApi().addFavoriteStore(
                userCode,
                stores.storeCode,
                stores.storeRCode,
                "2",
                new StoreRegisterCallback(activity, storeRegisterListener, stores, userCode, activity));
    }

    private static boolean checkStatusCode(int jsonResult) {
        // Status 1 is the only success; 100, 101, 300 and 999 are known failures returned quietly,
        // and any other value is also a failure but logged as unexpected.
        switch (jsonResult) {
            case 1: // 成功
                return true;
            case 100:
            case 101:
            case 300:
            case 999:
                break;
            default:
                Logger.warn("想定外のレスポンスコードが返却されました。"
                        + "：status=" + jsonResult);
                break;
        }
        return false;
    }

    private static CharSequence buildStoreLabel(String timeRangeLabel, String daysLabel) {
        // Produces "<time range> (<days>) " with a trailing space, which callers follow with a
        // line break.
        return new StringBuilder().append(timeRangeLabel).append(" (").append(daysLabel).append(") ");
    }

    /**
     * 日付を文字列(M/d)に変換します。
     * @param s 日付を表す文字列(MMdd)
     * @return 変換後の文字列(M/d)
     */
    private static String formatMonthDay(String s) {
        // s must parse as MMdd; only month and day appear in the result, e.g. "0503" gives "5/3".
        // A missing date gives "".
        if (s == null) {
            return "";
        }
        Date d = dateFormatMMdd.parse(s, new ParsePosition(0));
        return mdFormat.format(d);
    }

    /**
     * 営業時間の範囲説明を作成します。
     * @param startTime 開始時刻(HHmm)
     * @param endTime   終了時刻(HHmm)
     * @return 「10:30～18:00」のような時間範囲
     */
    public static String formatTimeRange(String startTime, String endTime) {
        // convertDateString turns "1030" into "10:30"; the range is built only when both ends
        // convert to non-empty text, so one missing time yields an empty string rather than half a
        // range.
        String openTime = AppUtils.convertDateString(startTime, "HHmm", "H:mm");
        String closeTime = AppUtils.convertDateString(endTime, "HHmm", "H:mm");
        StringBuilder sb = new StringBuilder();
        if (!EmptyChecks.isNullOrEmptyString(openTime) && !EmptyChecks.isNullOrEmptyString(closeTime)) {
            sb.append(openTime).append("～").append(closeTime);
        }
        return sb.toString();
    }

    /**
     * 全店舗の情報を取得し、店舗DBに保存します。<br />
     * 前回の取得から60分以内の場合は取得処理をスキップします。
     * @param userCode      ユーザーコード
     * @param activity      呼び出し元アクティビティ
     * @param handler       処理結果を処理するハンドラ
     * @param errorCallback エラー時のコールバック
     */
    public static void fetchAllStores(String userCode, final BaseActivity activity, final JsonResponseHandler handler,
                                      ErrorCallback errorCallback) {

        // Throttles the download: with a save at 10:00, a call at 10:59 is skipped because 11:00
        // is later than now, while a call at 11:00 fetches because the times are equal, not
        // greater.
        Date saveDate = ToyoRentaApplication.getPreference().getAllStoreSaveDate();
        Date now = new Date();
        if (saveDate != null && AppUtils.addMinutes(saveDate, 60).getTime() > now.getTime()) {
            Logger.debug("取得間隔以内に取得しているので店舗取得処理をスキップします。"
                    + "：saveDate=" + saveDate.toString());
            // A skip is reported through errorCallback with code 200 and the endpoint string, not
            // through handler, so handler hears nothing in this case.
            if (errorCallback != null) {
                errorCallback.onFailure(
                        200,
                        "https://rental-app.example/MobileApp/app/api/v1/store/getAllStore");
            }
            return;
        }

        StoreApi api = new StoreApi();
        // errorCallback is also given to the API object for failures of the request itself.
        api.setErrorCallback(errorCallback);
        api.getAllStores(userCode, new JsonResponseHandler(activity) {

            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, final JSONObject jsonObject) {

                // 返戻値を整形
                ServiceResponse serviceResponse = null;
                // If the response cannot be parsed the table is left untouched, an error dialog is
                // shown and handler is not notified.
                try {
                    serviceResponse = new ServiceResponse(jsonObject);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。"
                            + "：response=" + jsonObject.toString()
                            + ", e=" + e.getMessage(), e);
                    activity.showErrorDialog(e.getMessage(), jsonObject.toString());
                    return; // 解析失敗
                }

                // 旧データを削除し、新しいデータを保存
                DatabaseWrapper wrapper = FlowManager.getDatabase("ToyoRentaDatabase").getWritableDatabase();
                wrapper.beginTransaction();
                try {
                    saveStores(serviceResponse);
                    wrapper.setTransactionSuccessful();
                    ToyoRentaApplication.getPreference().setAllStoreSaveDate(new Date());
                } catch (Exception e) {
                    Logger.errorWithThrowable("マスタ取得に失敗しました。：e=" + e.getMessage(), e);
                    activity.showErrorDialog(e.getMessage(), jsonObject.toString());
                } finally {
                    wrapper.endTransaction();
                }

                // 呼び出し元に通知
                if (handler != null) {
                    handler.handleJson(statusCode, jsonObject);
                }
            }
        }.skipProgress());
    }

    /**
     * 保存済みの履歴店舗情報を、保存順の逆順で取得します。
     * @return 履歴店舗一覧。履歴がない場合はnull
     */
    public static List<Stores> getHistoryStores() {
        Map historyMap = ToyoRentaApplication.getPreference().getHistoryStores();
        Stores[] historyStores;
        if (!EmptyChecks.isNullOrEmptyMap(historyMap)) {
            Set keySet = historyMap.keySet();
            int index = 0;
            // Keys are copied in the map's iteration order and read back from the end, e.g. keys
            // a, b, c give stores c, b, a.
            String[] keys = (String[]) keySet.toArray(new String[0]);
            int size = historyMap.size();
            historyStores = new Stores[size];
            for (int i = size - 1; i >= 0; i--) {
                historyStores[index] = (Stores) historyMap.get(keys[i]);
                index++;
            }
        } else {
            // An absent or empty history map yields null, not an empty list.
            historyStores = null;
        }
        if (historyStores == null) {
            return null;
        }
        return Arrays.asList(historyStores);
    }

    /**
     * 店舗一覧を取得し、Gsonで店舗情報に変換して通知します。
     * @param userCode        ユーザーコード
     * @param searchCondition 検索条件
     * @param activity        呼び出し元アクティビティ
     * @param responseHandler レスポンスハンドラ
     */
    public static void fetchStoreList(String userCode, String searchCondition, final BaseActivity activity, final ResponseHandler responseHandler) {
        new StoreApi().getFavoriteStoresByMode(userCode, searchCondition, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                super.handleJson(statusCode, response);

                // レスポンスをパース
                List<Stores> stores;
                try {
                    JSONArray storeList = response.optJSONObject("data").optJSONArray("stores");
                    // BooleanTypeAdapter is registered for Boolean so the JSON flag values can
                    // fill Boolean fields; any parse failure sends null to the handler instead of
                    // a partial list.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter()).create();
                    Type listType = new TypeToken<List<Stores>>() {}.getType();
                    stores = gson.fromJson(storeList.toString(), listType);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。"
                            + "：e=" + e.getMessage()
                            + ", response=" + response, e);
                    stores = null;
                }

                // レスポンス通知
                if (responseHandler != null) {
                    responseHandler.onResponse2(statusCode, stores);
                }
            }
        });
    }

    /**
     * 店舗のバリデーション結果を取得します。
     * @param userCode        ユーザーコード
     * @param storeCode       店舗コード
     * @param storeRCode      店舗Rコード
     * @param activity        呼び出し元アクティビティ
     * @param responseHandler レスポンスハンドラ（成功時以外はnullを通知）
     */
    public static void fetchValidationResult(String userCode, String storeCode, String storeRCode,
                                             final BaseActivity activity, final ResponseHandler responseHandler) {
        new StoreApi().getServiceStatus(userCode, storeCode, storeRCode, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                super.handleJson(statusCode, response);

                String validationResult = null;
                try {
                    // Only status 1 yields validationResult; any other status, or a missing status
                    // or data key that makes getInt or getJSONObject throw, leaves it null.
                    if (response.getInt("status") == 1) {
                        validationResult = AppUtils.toStringOrNull(response.getJSONObject("data").opt("validationResult"));
                    }
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。"
                            + "：e=" + e.getMessage()
                            + ", response=" + response, e);
                }

                // レスポンス通知
                if (responseHandler != null) {
                    responseHandler.onResponse2(statusCode, validationResult);
                }
            }
        });
    }

    /**
     * 指定の店舗の詳細を取得し、解析結果を通知します。
     * @param userCode   ユーザーコード
     * @param storeCode  店舗コード
     * @param storeRCode 店舗Rコード
     * @param targetDate 対象日
     * @param activity   呼び出し元アクティビティ
     * @param callback   店舗詳細を受け取るハンドラ
     */
    public static void loadStoreDetail(String userCode, String storeCode, String storeRCode, String targetDate,
                                       final BaseActivity activity, final ResponseHandler callback) {
        new StoreApi().getStoreDetail(userCode, storeCode, storeRCode, targetDate, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                super.handleJson(statusCode, response);

                StoreResponse storeResponse;
                try {
                    // A parse failure shows an error dialog and skips the callback, so callback
                    // only ever receives a built StoreResponse.
                    storeResponse = new StoreResponse(response);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。"
                            + "：response=" + response.toString()
                            + ", e=" + e.getMessage(), e);
                    activity.showErrorDialog(e.getMessage(), response.toString());
                    return; // 解析失敗
                }

                // レスポンス通知
                if (callback != null) {
                    callback.onResponse2(statusCode, storeResponse);
                }
            }
        });
    }

    public static void loadAllStores(MapLoadCallback callback) {
        // Reads every cached row asynchronously; the callback gets the list in onListQueryResult,
        // while a query error is only logged and the callback is not called.
        final From<Stores> sql = SQLite.select().from(Stores.class);
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        sql.async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Stores>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Stores> result) {
                        Logger.debug("[店舗情報]DB検索完了："
                                + "店舗情報取得が完了しました。");
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        Logger.debug("[店舗情報]DB検索エラー："
                                + "店舗情報取得時にエラーが発生しました。"
                                + "：error=" + error.getMessage());
                    }
                })
                .execute();
    }

    /**
     * 緯度経度から現在地の近くの店舗を取得します。
     * @param currentLocation 現在地
     * @param callback        店舗取得コールバック
     */
    public static void loadNearbyStores(LatLng currentLocation, MapLoadCallback callback) {

        // 現在地周辺のgeohashに前方一致する店舗をDBから検索する
        ArrayList<String> nearbyHashes = GeoHash.nearbyHashes(currentLocation);
        // The geohash prefixes around the current location define the search area; when none are
        // produced no query runs and the callback gets null.
        if (EmptyChecks.isNullOrEmptyList(nearbyHashes)) {
            callback.onResponse(null);
            return;
        }
        Where<Stores> sql = SQLite.select().from(Stores.class).where();
        // Each prefix adds an OR'd LIKE 'prefix%' clause, so a store matches if its stored geohash
        // starts with any one of them.
        for (String geohash : nearbyHashes) {
            sql.or(StoresAdapter.GEO_HASH.like(geohash + "%"));
        }
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        sql.async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Stores>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Stores> result) {
                        Logger.debug("[店舗情報]DB検索完了："
                                + "店舗情報取得が完了しました。");
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                        // Debug builds repeat the query per prefix, synchronously, only to log
                        // which stores each prefix matched; the result already delivered is
                        // unchanged.
                        if (AppConfig.DEBUG) {
                            // 【デバッグ】
                            for (String geohash : nearbyHashes) {
                                List<Stores> list = SQLite.select().from(Stores.class)
                                        .where(StoresAdapter.GEO_HASH.like(geohash + "%"))
                                        .queryList();
                                for (Stores stores : list) {
                                    Logger.debug("【geohash関連処理】"
                                            + "geohash=" + geohash
                                            + ", storeName=" + stores.storeName
                                            + ", stores=" + stores);
                                }
                            }
                        }
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        Logger.debug("[店舗情報]DB検索エラー："
                                + "店舗情報取得時にエラーが発生しました。"
                                + "：error=" + error.getMessage());
                    }
                })
                .execute();
    }

    /**
     * Synchronous lookup by the store code pair; querySingle returns the matching row, or null
     * when none matches.
     */
    public static Stores findStore(String storeCode, String storeRCode) {
        From<Stores> from = SQLite.select().from(Stores.class);
        Where<Stores> where = from.where(StoresAdapter.STORE_CODE.eq(storeCode))
                .and(StoresAdapter.STORE_R_CODE.eq(storeRCode));
        Logger.debug("実行SQL：sql=" + where.getQuery());
        Stores stores = where.querySingle();
        return stores;
    }

    /**
     * 店舗履歴情報を端末に保存します。
     * @param store 保存する店舗
     */
    public static void saveStoreHistory(Stores store) {
        Logger.debug("履歴店舗情報保存："
                + "store=" + store.toString());

        // Failures while storing the history are logged and swallowed, so the caller is never told
        // the save failed.
        try {
            ToyoRentaApplication.getPreference().addHistoryStore(store);
        } catch (Exception e) {
            Logger.warnWithThrowable("json変換中にエラーが発生しました。"
                    + "：e=" + e.getMessage(), e);
        }
    }

    /**
     * 店舗種別から区分コードを取得する
     * @param storeType 店舗種別
     * @return 区分コード（Dropoffの場合は"2"、それ以外は"1"）
     */
    public static String getReturnTypeCode(G2020_SelectStore.StoreSelectType storeType) {
        // Only Dropoff maps to "2"; null and every other type give "1".
        if (storeType == null) {
            return "1";
        }
        switch (storeType) {
            case Dropoff:
                return "2";
            default:
                return "1";
        }
    }

}
