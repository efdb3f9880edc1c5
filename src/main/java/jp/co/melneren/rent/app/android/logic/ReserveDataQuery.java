/*
 * Reads and writes reservation rows in the local database through DBFlow and drives the
 * reservation API calls that refresh them. The find methods query ReserveDatas, attach matching
 * Stores rows by a combined region and store key, and call backUpResponseClassCodeAndSetCars to
 * link car data. The fetch methods send a request through ReserveApi and, inside a
 * JsonResponseHandler, parse the JSON, merge it with class or car master data and pass the result
 * to the caller's handler. fetchReservations saves the member's server reservations through
 * saveReservations, then starts a ReserveSync. ReserveSync re-requests each upcoming history row
 * on a background thread and reports back on the main thread.
 */
package jp.co.melneren.rent.app.android.logic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiBase;
import app.api.ReserveApi;
import api.ApiTask;
import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import callback.MapLoadCallback;
import callback.ResultCallback;
import carstock.CarStockBody;
import carstock.CarStockItem;
import carstock.CarStockResponse;
import app.car.ClassStockInfo;
import app.car.PriceResponse;
import flags.AppConfig;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.net.ApiErrorHandler;
import app.net.ErrorEventListener;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStock;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.ModelConst;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.ReserveDatasColumns;
import jp.co.melneren.rent.app.android.db.models.Stores;
import app.reservation.ReservationMapper;
import app.util.AppUtils;
import app.util.EmptyChecks;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static methods or nested types, so callers never need an instance.
 */
public abstract class ReserveDataQuery extends ApiBase {

    /**
     * Clears every reservation row whatever its state, saved and history alike; the statement is
     * built first so its SQL text can be logged before it runs.
     */
    public static void deleteAll() {
        From<ReserveDatas> sql = SQLite.delete().from(ReserveDatas.class);
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        sql.executeUpdateDelete();
    }

    /**
     * Removes the row with this id when it is in the saved state; a history row stays.
     */
    public static void deleteSaved(Long id) {

        Where<ReserveDatas> sql = SQLite.delete().from(ReserveDatas.class)
                .where(ReserveDatasColumns.id.eq(id))
                .and(ReserveDatasColumns.reserveState.eq(ReserveDatas.RESERVE_STATE_SAVED));
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        sql.executeUpdateDelete();
    }

    /**
     * Returns rows whose return time is later than now, lowest id first, with no state filter and
     * no store or car linking. ReserveSync uses this as its work list and filters by state itself.
     * A row whose return time equals the current instant is excluded because the comparison is
     * strict.
     */
    public static List<ReserveDatas> findFutureReservations() {
        Calendar todayCal = Calendar.getInstance();
        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.returnDateTime.greaterThan(todayCal))
                .orderBy(ReserveDatasColumns.id, true);
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        return sql.queryList();
    }

    /**
     * Ignores dates and keeps rows that have a reservation number and no cancel time, sorted by
     * start time, then id. Returns null rather than an empty list when nothing matches, so callers
     * must null-check. Stores are loaded once into a map keyed by buildStoreKey, so each row's
     * start and return store is found without a query per row.
     */
    public static List<ReserveDatas> findActiveWithStores() {
        // 予約を取って、予約に紐づいた店舗情報、車種と紐づけて返す。
        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.canceledAt.isNull())
                .and(ReserveDatasColumns.reservationNo.isNotNull())
                .orderBy(ReserveDatasColumns.startDateTime, true)
                .orderBy(ReserveDatasColumns.id, true);
        Logger.debug("実行SQL：sql=" + sql.getQuery());

        List<ReserveDatas> datas = sql.queryList();
        if (EmptyChecks.isNullOrEmptyList(datas)) {
            Logger.debug("DBに予約情報は登録されていません。");
            return null;
        }
        Logger.debug("DBに予約情報が登録されています。：size=" + datas.size());

        List<ReserveDatas> notCanceledDatas = new ArrayList<ReserveDatas>();

        From<Stores> sqlStores = SQLite.select().from(Stores.class);
        Logger.debug("実行SQL：sqlStores=" + sqlStores.getQuery());

        List<Stores> storesList = sqlStores.queryList();
        // Starts as an empty map so the lookup loop below can test it with isNullOrEmptyMap
        // whether or not any stores exist.
        Map<String, Stores> storesMap = new HashMap<String, Stores>();
        if (EmptyChecks.isNullOrEmptyList(storesList)) {
            Logger.debug("DBに店舗情報は登録されていません。");
        } else {
            Logger.debug("DBに店舗情報が登録されています。：size=" + storesList.size());
            // 店舗リストを再構築
            storesMap = new HashMap<String, Stores>();
            for (Stores stores : storesList) {
                // Duplicate keys collapse: if two store rows share region and store code, the
                // later one in the query result wins.
                storesMap.put(buildStoreKey(stores.storeRCode, stores.storeCode), stores);
            }
        }
        for (ReserveDatas data : datas) {
            String keyStartStore = buildStoreKey(data.startRStore, data.startStore);
            String keyReturnStore = buildStoreKey(data.returnRStore, data.returnStore);
            Logger.debug("予約情報　店舗情報紐付け：keyStartStore=" + keyStartStore + ", keyReturnStore=" + keyReturnStore);
            // With no stores in the database the store setters are skipped, but the car link below
            // still runs for each row; a row whose key has no store simply gets no store set.
            if (!EmptyChecks.isNullOrEmptyMap(storesMap)) {
                if (storesMap.containsKey(keyStartStore)) {
                    data.setStartStoresData(storesMap.get(keyStartStore));
                }
                if (storesMap.containsKey(keyReturnStore)) {
                    data.setReturnStoresData(storesMap.get(keyReturnStore));
                }
            }

            // 車種情報紐付け
            data.backUpResponseClassCodeAndSetCars();

            notCanceledDatas.add(data);
        }
        return notCanceledDatas;
    }

    /**
     * Uses the same date filter as findFutureReservations but orders by start time, then id, and
     * links only car data, not stores. The list from queryList is returned directly, so an empty
     * result passes through unchanged.
     */
    public static List<ReserveDatas> findFutureWithCars() {
        // 未来の予約を取って、予約に紐づいた車種と紐づけて返す。
        Calendar todayCal = Calendar.getInstance();
        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.returnDateTime.greaterThan(todayCal))
                .orderBy(ReserveDatasColumns.startDateTime, true)
                .orderBy(ReserveDatasColumns.id, true);
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        List<ReserveDatas> resultDatas = sql.queryList();
        for (ReserveDatas data : resultDatas) {
            data.backUpResponseClassCodeAndSetCars();
        }
        return resultDatas;
    }

    /**
     * Picks only history-state rows, highest historyOrder first (the false flag means descending).
     * Like findActiveWithStores, it returns null when none exist and otherwise links store and car
     * data for each row.
     */
    public static List<ReserveDatas> findHistory() {

        // 過去の予約を取って、予約に紐づいた店舗情報、車種と紐づけて返す。
        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.reserveState.eq(ReserveDatas.RESERVE_STATE_HISTORY))
                .orderBy(ReserveDatasColumns.historyOrder, false);

        Logger.debug("実行SQL：sql=" + sql.getQuery());

        List<ReserveDatas> datas = sql.queryList();
        if (EmptyChecks.isNullOrEmptyList(datas)) {
            Logger.debug("DBに予約情報は登録されていません。");
            return null;
        }
        Logger.debug("DBに予約情報が登録されています。：size=" + datas.size());

        List<ReserveDatas> notCanceledDatas = new ArrayList<ReserveDatas>();
        From<Stores> sqlStores = SQLite.select().from(Stores.class);
        Logger.debug("実行SQL：sqlStores=" + sqlStores.getQuery());

        List<Stores> storesList = sqlStores.queryList();
        Map<String, Stores> storesMap = new HashMap<String, Stores>();
        if (EmptyChecks.isNullOrEmptyList(storesList)) {
            Logger.debug("DBに店舗情報は登録されていません。");
        } else {
            Logger.debug("DBに店舗情報が登録されています。：size=" + storesList.size());
            // 店舗リストを再構築
            storesMap = new HashMap<String, Stores>();
            for (Stores stores : storesList) {
                storesMap.put(buildStoreKey(stores.storeRCode, stores.storeCode), stores);
            }
        }
        for (ReserveDatas data : datas) {
            String keyStartStore = buildStoreKey(data.startRStore, data.startStore);
            String keyReturnStore = buildStoreKey(data.returnRStore, data.returnStore);
            Logger.debug("予約情報　店舗情報紐付け：keyStartStore=" + keyStartStore + ", keyReturnStore=" + keyReturnStore);
            if (!EmptyChecks.isNullOrEmptyMap(storesMap)) {
                if (storesMap.containsKey(keyStartStore)) {
                    data.setStartStoresData(storesMap.get(keyStartStore));
                }
                if (storesMap.containsKey(keyReturnStore)) {
                    data.setReturnStoresData(storesMap.get(keyReturnStore));
                }
            }

            // 車種情報紐付け
            Logger.debug("予約情報　車種情報紐付け：carsKey=" + data.carCode);
            data.backUpResponseClassCodeAndSetCars();

            notCanceledDatas.add(data);
        }
        return notCanceledDatas;
    }

    /**
     * Saved-state rows come back in database order, since no orderBy is given. On an empty result
     * it returns the query's own list instead of null, so this method and findHistory give callers
     * different empty values.
     */
    public static List<ReserveDatas> findSavedWithStores() {

        // 保存済みの予約を取って、予約に紐づいた店舗情報、車種と紐づけて返す。
        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.reserveState.eq(ReserveDatas.RESERVE_STATE_SAVED));
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        List<ReserveDatas> datas = sql.queryList();
        if (EmptyChecks.isNullOrEmptyList(datas)) {
            Logger.debug("DBに予約情報は登録されていません。");
            return datas;
        }
        Logger.debug("DBに予約情報が登録されています。：size=" + datas.size());

        List<ReserveDatas> notCanceledDatas = new ArrayList<ReserveDatas>();
        From<Stores> sqlStores = SQLite.select().from(Stores.class);
        Logger.debug("実行SQL：sqlStores=" + sqlStores.getQuery());

        List<Stores> storesList = sqlStores.queryList();
        Map<String, Stores> storesMap = new HashMap<String, Stores>();
        if (EmptyChecks.isNullOrEmptyList(storesList)) {
            Logger.debug("DBに店舗情報は登録されていません。");
        } else {
            Logger.debug("DBに店舗情報が登録されています。：size=" + storesList.size());
            // 店舗リストを再構築
            storesMap = new HashMap<String, Stores>();
            for (Stores stores : storesList) {
                storesMap.put(buildStoreKey(stores.storeRCode, stores.storeCode), stores);
            }
        }
        for (ReserveDatas data : datas) {
            String keyStartStore = buildStoreKey(data.startRStore, data.startStore);
            String keyReturnStore = buildStoreKey(data.returnRStore, data.returnStore);
            Logger.debug("予約情報　店舗情報紐付け：keyStartStore=" + keyStartStore + ", keyReturnStore=" + keyReturnStore);
            if (!EmptyChecks.isNullOrEmptyMap(storesMap)) {
                if (storesMap.containsKey(keyStartStore)) {
                    data.setStartStoresData(storesMap.get(keyStartStore));
                }
                if (storesMap.containsKey(keyReturnStore)) {
                    data.setReturnStoresData(storesMap.get(keyReturnStore));
                }
            }

            // 車種情報紐付け
            Logger.debug("予約情報　車種情報紐付け：carsKey=" + data.carCode);
            data.backUpResponseClassCodeAndSetCars();
            notCanceledDatas.add(data);
        }
        return notCanceledDatas;
    }

    /**
     * Joins the two codes with an underscore: "12" and "345" give "12_345". A null part becomes
     * the text "null" through string concatenation, so a reservation with a null region code
     * matches a store whose region code is also null.
     */
    private static String buildStoreKey(String rCode, String code) {
        return rCode + "_" + code;
    }

    /**
     * Requests stock for the given conditions and, on success, passes handler.onResponse2 a
     * List<Classes> built by merging each ClassStockInfo in the response with the class master row
     * of the same code. onClosed runs only when the user presses the button of the closed-out
     * dialog. handler.onFinish is forwarded from this request's onFinish, which is separate from
     * the class-merge callback.
     */
    public static void fetchStockStatus(GetStock params, final BaseActivity fragment, final Runnable onClosed, final ErrorEventListener handler) {

        new ReserveApi().getStock(params, new JsonResponseHandler(fragment) {
            @Override
            public void onResponse2(int statusCode, Object obj) {
                // The raw response is routed to handleJson, so both entry points share one parsing
                // path.
                handleJson(statusCode, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject res) {
                super.handleJson(statusCode, res);
                Logger.debug("在庫照会APIコールバック処理開始。");
                PriceResponse model;
                try {
                    // A body that PriceResponse cannot parse shows an error dialog with the
                    // exception message and the raw JSON, and handler.onResponse2 is never called.
                    model = new PriceResponse(res);
                } catch (Exception ex) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + res.toString(), ex);
                    fragment.showErrorDialog(ex.getMessage(), res.toString());
                    return;
                }

                String status = model.status;
                // Only status "1" counts as success. A failure of type CLOSED_OUT gets its own
                // single-button dialog and stops here; any other failure falls through to the
                // classStocks check below.
                if (!TextUtils.equals(status, "1")) {
                    String type = res.optString("type");
                    // CLOSED_OUT は専用のダイアログを表示する
                    if (TextUtils.equals(type, "CLOSED_OUT")) {
                        String message = fragment.getString(R.string.error_message_closed_out);
                        SingleButtonDialog dialog = SingleButtonDialog.newInstance();
                        dialog.message = message;
                        dialog.buttonListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onClosed != null) {
                                    onClosed.run();
                                }
                            }
                        };
                        dialog.show(fragment.getSupportFragmentManager(), "CLOSED_OUT");
                        return;
                    }
                }

                Logger.debug("在庫照会APIコールバック処理：データ取得完了。");
                final List<ClassStockInfo> infos = model.data.classStocks;
                // A missing classStocks list is reported as an error showing the status, such as
                // "status=0", and the handler gets no result.
                if (infos == null) {
                    // エラーダイアログを表示
                    fragment.showErrorDialog("status=" + status, res.toString());
                    return;
                }
                // Class master data is loaded asynchronously, so the merge runs in this callback
                // with infos and statusCode captured from the response.
                MasterDataSync.loadClassesAsync(new MapLoadCallback() {
                    public void onMapLoaded(Map<String, Classes> classes) {
                        Logger.debug("DBクラス情報取得コールバック処理開始。");
                        List<Classes> result = new ArrayList<Classes>();
                        for (ClassStockInfo info : infos) {

                            // クラス情報ー取得
                            Classes cls;
                            // A class code missing from the database, or an empty class map, is
                            // logged and merged as null. Master-only fields then fall back to null
                            // and the 4WD and MT flags to their NO values, so the class is still
                            // returned.
                            if (!EmptyChecks.isNullOrEmptyMap(classes)
                                    && classes.containsKey(info.classCode)) {
                                cls = classes.get(info.classCode);
                            } else {
                                Logger.warn("DBからクラス情報が取得できませんでした。：classCode=" + info.classCode);
                                cls = null;
                            }

                            // A fresh Classes object is filled for each class, leaving the master
                            // row from the map untouched.
                            Classes entity = new Classes();
                            // 在庫情報を持つもの
                            entity.classCode = info.classCode;
                            entity.groupNo = cls != null ? cls.groupNo : null;
                            entity.thumbnailUrl = cls != null ? cls.thumbnailUrl : null;
                            entity.options = cls != null ? cls.options : null;
                            entity.fourwdFlg = cls != null ? cls.fourwdFlg : Classes.COLUMN_FOURWD_FLG_VALUE_NO;
                            entity.mtFlg = cls != null ? cls.mtFlg : Classes.COLUMN_MT_FLG_VALUE_NO;
                            entity.setPricesWithConditions(info.prices);
                            // Stock and flag values come from the API response; the flags count
                            // only the string "1" as true, so null or any other value gives false.
                            // requestReserveFlg is taken from the master row and is false when
                            // that row is missing.
                            entity.stockStatus = ModelConst.CarAmount.getCarAmount(info.stockStatus);
                            entity.stock = info.stock;
                            entity.requestReserveFlg = (cls == null) ? false : cls.requestReserveFlg;
                            entity.onlineReserveFlg = TextUtils.equals(info.onlineReserveFlg, "1") ? true : false;
                            entity.suspendedFlg = TextUtils.equals(info.suspended, "1") ? true : false;
                            entity.noAssignFlg = info.noAssignFlg;
                            entity.dynamicPricingFlg = "1".equals(info.dynamicPricingFlg);

                            // 以下、APIに返却値がないクラス情報
                            entity.campaignFrom = (cls != null) ? cls.campaignFrom : null;
                            entity.campaignTo = (cls != null) ? cls.campaignTo : null;
                            entity.campaignLoginText = (cls != null) ? cls.campaignLoginText : null;
                            entity.campaignNoLoginText = (cls != null) ? cls.campaignNoLoginText : null;
                            entity.prBannerJSON = (cls != null) ? cls.prBannerJSON : null;
                            entity.carAssignPriceText = (cls != null) ? cls.carAssignPriceText : null;
                            entity.className = (cls != null) ? cls.className : null;
                            entity.creditCardPayFlg = (cls != null) ? cls.creditCardPayFlg : null;
                            entity.discountLimitFlg = (cls != null) ? cls.discountLimitFlg : null;

                            result.add(entity);
                        }

                        Logger.debug("DBクラス情報取得コールバック処理：返却用リスト生成完了。");
                        // The merged list keeps the order of classStocks in the response, one
                        // entry per stock item.
                        if (handler != null) {
                            handler.onResponse2(statusCode, result);
                        }
                    }

                    @Override
                    public void onResponse(Object object) {
                        // Generic callback entry: the object is cast to the class map and routed
                        // through onMapLoaded.
                        onMapLoaded((Map<String, Classes>) object);
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (handler != null) {
                    handler.onFinish();
                }
            }
        });
    }

    /**
     * Requests per-car stock for one class and returns a CarStockResult holding car rows, merged
     * from the response and the car master table, together with the parsed response. As a side
     * effect it writes the response's request-reservation and select-car flags into the
     * application-wide ReserveDatas. Parse errors show a dialog on the given activity, and the
     * handler is not called.
     */
    public static void fetchCarsByClass(GetStockByClass params, BaseActivity fragment, final ResponseHandler handler) {

        new ReserveApi().getStockByClass(params, new JsonResponseHandler(fragment) {

            @Override
            public void onResponse2(int statusCode, Object obj) {
                handleJson(statusCode, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject res) {
                super.handleJson(statusCode, res);
                Logger.debug("クラス在庫照会APIコールバック処理開始。");
                CarStockResponse model;

                try {
                    model = new CarStockResponse(res);
                } catch (Exception ex) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + res.toString(), ex);
                    fragment.showErrorDialog(ex.getMessage(), res.toString());
                    return;
                }

                CarStockBody body = model.body;
                // A parse that yields no body or no items is treated as a failed response and
                // shows an error dialog with the raw JSON.
                if (body == null || body.items == null) {
                    Logger.warn("レスポンス解析に失敗しています。：entity=null");
                    fragment.showErrorDialog("entity=null", res.toString());
                    return;
                }

                // The class-level suspended flag is read once from the body and copied onto every
                // returned car.
                boolean suspended = TextUtils.equals(AppUtils.toStringOrNull(body.suspendedFlg), "1") ? true : false;
                // The shared reservation is read, updated and set back. hasSelectCars is
                // overwritten only when the response carries it, while requestReserveFlg is always
                // replaced and becomes false for any value other than "1".
                ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
                reserveDatas.requestReserveFlg = TextUtils.equals(model.body.requestReserveFlg, "1") ? true : false;
                if (model.body.hasSelectCars != null) {
                    reserveDatas.hasSelectCars = model.body.hasSelectCars;
                }
                ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);

                // Car master rows are loaded once for all car codes in the response, not once per
                // item.
                Map<String, Cars> carsMap = MasterDataSync.loadCarsByCodeMap(model.body.carCodes);

                ArrayList<Cars> results = new ArrayList<Cars>();
                for (CarStockItem item : model.body.items) {
                    // 車種情報を取得
                    Cars car;

                    if (!EmptyChecks.isNullOrEmptyMap(carsMap)
                            && carsMap.containsKey(item.carCode)) {
                        car = carsMap.get(item.carCode);
                    } else {
                        car = null;
                    }

                    // Items whose car code is not in the master data are logged and dropped, so
                    // the result can be shorter than body.items.
                    if (car == null) {
                        Logger.warn("DBから車種情報が取得できませんでした。：" + item);
                        continue;
                    }
                    Cars newCars = new Cars();
                    newCars.classesClassCode = car.classesClassCode;
                    newCars.carCode = item.carCode;
                    newCars.carName = car.carName;
                    newCars.subClass = car.subClass;
                    newCars.thumbnailUrl = car.thumbnailUrl;
                    newCars.welcabTypesJson = car.welcabTypesJson;
                    newCars.onlineReserveFlg = "1".equals(item.onlineReserveFlg) ? true : false;
                    // Priority rental dates arrive as yyyyMMdd text and are parsed by
                    // AppUtils.parseDate.
                    newCars.priorityRentStart = AppUtils.parseDate(item.priorityRentStart, "yyyyMMdd");
                    newCars.priorityRentEnd = AppUtils.parseDate(item.priorityRentEnd, "yyyyMMdd");
                    newCars.passengers = car.passengers;
                    newCars.carNameNote = car.carNameNote;
                    String stockStatus = item.stockStatus;
                    // An item without a stock status is shown as CarAmount.Nothing instead of
                    // being passed to getCarAmount.
                    if (stockStatus == null) {
                        newCars.carAmount = ModelConst.CarAmount.Nothing;
                    } else {
                        newCars.carAmount = ModelConst.CarAmount.getCarAmount(stockStatus);
                    }
                    newCars.stock = item.stock;
                    newCars.carListFlg = car.carListFlg;

                    newCars.suspendedFlg = suspended;
                    newCars.fourWDFeeDisusedFlg = car.fourWDFeeDisusedFlg;
                    newCars.requestReserveFlg = car.requestReserveFlg;

                    results.add(newCars);
                }

                if (handler != null) {
                    handler.onResponse2(statusCode, new CarStockResult(results, model));
                }
            }
        });
    }

    /**
     * Result given to the handler of fetchCarsByClass: the merged car list plus the full parsed
     * response, so callers can read body fields that were not copied onto the cars.
     */
    public static class CarStockResult {
        public ArrayList<Cars> cars;
        public CarStockResponse response;

        CarStockResult(ArrayList<Cars> cars, CarStockResponse response) {
            this.cars = cars;
            this.response = response;
        }
    }

    /**
     * Refreshes local reservations, then syncs upcoming ones through ReserveSync. For a logged-in
     * member it first downloads all reservations in mode "1" and stores them with
     * saveReservations; a guest goes straight to the sync. callback receives 1 with the synced
     * list after the sync, 1 with null when the server sends no reservations array, or 999 after
     * the API error dialog is answered. block decides whether the sync waits for every
     * per-reservation request before calling back, and suppressProgress is passed to
     * setProgressHidden.
     */
    public static void fetchReservations(
            final BaseActivity fragment,
            final boolean block,
            final boolean suppressProgress,
            final ResultCallback callback) {

        // APIをコール
        String memberId = ToyoRentaPreference.getInstance(fragment).getLoginId();

        if (ToyoRentaApplication.getInstance().hasLoginId()) {
            // ログイン済みの場合
            GetReservation params = new GetReservation();
            params.memberId = memberId;
            params.mode = "1";
            params.webReserveInfoAcceptFlg = ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode();
            new ReserveApi().getReservation(params, new JsonResponseHandler(fragment) {

                @Override
                public void showApiError(String message, Map headers, int statusCode, int errorCode, String errorText, ApiTask task) {
                    // A 401 never opens the result dialog. A 401, and every error when
                    // SHOW_API_ERROR_DIALOG is off, goes to the default handling, which makes no
                    // call to callback here.
                    if (AppConfig.SHOW_API_ERROR_DIALOG && statusCode != 401) {
                        BaseDialogFragment dialog = ApiErrorDialog.newResultInstance(message, headers, statusCode, errorCode, errorText);
                        dialog.show(fragment.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        dialog.setSelectionListener(new BaseDialogFragment.SelectionListener() {
                            @Override
                            public void onSelected(BaseDialogFragment dialog, int id) {
                                // Any selection in the error dialog ends the flow with result code
                                // 999 and no data.
                                callback.onResult(999, null);
                            }
                        });
                    } else {
                        Logger.debug("予約照会処理似失敗しました。：statusCode=" + statusCode);
                        super.showApiError(message, headers, statusCode, errorCode, errorText, task);
                    }
                }

                @Override
                public void onResponse2(int statusCode, Object obj) {
                    handleJson(statusCode, (JSONObject) obj);
                }

                @Override
                public void handleJson(int statusCode, JSONObject response) {
                    try {
                        // The body must hold a data object; if it is missing, the null dereference
                        // is caught below, an error dialog is shown and callback is not called.
                        JSONObject dataObj = response.optJSONObject("data");
                        JSONArray array = dataObj.optJSONArray("reservations");

                        if (array != null) {
                            List<ReserveDatas> restoredReserveDatas = new ArrayList<ReserveDatas>();
                            // Every entry is mapped and saved before the sync starts, so the query
                            // in ReserveSync's constructor sees the downloaded reservations.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject reservationObj = array.optJSONObject(i);
                                restoredReserveDatas.add(ReservationMapper.parseReservation(reservationObj));
                            }
                            saveReservations(restoredReserveDatas);
                            ReserveSync sync = new ReserveSync(fragment, block, callback);
                            sync.start();
                        } else {
                            // 予約なし
                            callback.onResult(1, null);
                        }
                    } catch (Exception ex) {
                        Logger.warnWithThrowable("", ex);
                        BaseDialogFragment dialog = ApiErrorDialog.newErrorInstance(ex.getMessage(), response.toString());
                        dialog.show(fragment.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        return;
                    }
                }
            }.setProgressHidden(suppressProgress));
        } else {
            // 未ログインの場合は、そのまま同期処理
            ReserveSync sync = new ReserveSync(fragment, block, callback);
            sync.start();
        }
    }

    /**
     * Upserts by reservation number, with one select per item. A new number is inserted in the
     * other-history state through insertResponse; an existing one is updated through
     * buildUpdateQuery, which leaves its state unchanged. An empty list does nothing.
     */
    public static void saveReservations(List<ReserveDatas> datas) {

        // 予約番号をキーに予約なければINSERTで、あればUPDATE
        for (ReserveDatas data : datas) {
            ReserveDatas oldData = SQLite.select()
                    .from(ReserveDatas.class)
                    .where(ReserveDatasColumns.reservationNo.eq(data.reservationNo))
                    .querySingle();
            if (oldData == null) {
                data.reserveState = ReserveDatas.RESERVE_STATE_OTHER_HISTORY;
                data.insertResponse();
            } else {
                BaseModelQueriable q = buildUpdateQuery(data);
                q.execute();
            }
        }
    }

    /**
     * Builds, but does not run, an UPDATE of the listed columns for every row with this
     * reservation number, stamping updatedAt with the current time. reserveState and memberId are
     * not in the set list, so they keep their stored values.
     */
    public static BaseModelQueriable buildUpdateQuery(ReserveDatas data) {
        // The class code from the response wins when it is present; otherwise classCode is used.
        // For example, an empty response class code and classCode "A1" write "A1".
        String responseClassCode = TextUtils.isEmpty(data.getResponseClassCode()) ? data.classCode : data.getResponseClassCode();

        return SQLite.update(ReserveDatas.class)
                .set(
                        ReserveDatasColumns.reservationNo.is(data.reservationNo),
                        ReserveDatasColumns.startDateTime.is(data.startDateTime),
                        ReserveDatasColumns.startRStore.is(data.startRStore),
                        ReserveDatasColumns.startStore.is(data.startStore),
                        ReserveDatasColumns.returnDateTime.is(data.returnDateTime),
                        ReserveDatasColumns.returnRStore.is(data.returnRStore),
                        ReserveDatasColumns.returnStore.is(data.returnStore),
                        ReserveDatasColumns.carCount.is(data.carCount),
                        ReserveDatasColumns.carNameAssign.is(data.carNameAssign),
                        ReserveDatasColumns.carCode.is(data.carCode),
                        ReserveDatasColumns.classCode.is(responseClassCode),
                        ReserveDatasColumns.conditionSmokeFlg.is(data.conditionSmokeFlg),
                        ReserveDatasColumns.neoCoreFlg.is(data.neoCoreFlg),
                        ReserveDatasColumns.operationalFlg.is(data.operationalFlg),
                        ReserveDatasColumns.reserveRoute.is(data.reserveRoute),
                        ReserveDatasColumns.reservationStatusForDisp.is(data.reservationStatusForDisp),
                        ReserveDatasColumns.updatedAt.is(new Date())
                )
                .where(ReserveDatasColumns.reservationNo.is(data.reservationNo));
    }


    /**
     * Returns the lowest-id row for this reservation number, or null when none exists. Stores are
     * fetched one at a time through Stores.getStore with the store code first and the region code
     * second, the reverse of buildStoreKey's order. Car data is linked as in the list queries.
     */
    public static ReserveDatas findByReservationNo(String reservationNo) {

        Where<ReserveDatas> sql = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.reservationNo.eq(reservationNo))
                .orderBy(ReserveDatasColumns.id, true);
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        List<ReserveDatas> datas = sql.queryList();
        if (EmptyChecks.isNullOrEmptyList(datas)) {
            Logger.debug("DBに予約情報は登録されていません。");
            return null;
        }
        Logger.debug("DBに予約情報が登録されています。：size=" + datas.size());
        ReserveDatas data = datas.get(0);

        // 店舗情報を取得（単一のため）
        Stores stores = new Stores();
        data.setStartStoresData(stores.getStore(data.startStore, data.startRStore));

        // 店舗情報を取得（単一のため）
        data.setReturnStoresData(stores.getStore(data.returnStore, data.returnRStore));

        // 車種情報紐付け
        data.backUpResponseClassCodeAndSetCars();

        return data;
    }

    /**
     * Re-requests each upcoming reservation and saves the response on a background thread, then
     * calls back on the main thread. Construct it, then call start once; the latch counts one per
     * reservation when blocking and zero otherwise.
     */
    public static class ReserveSync {

        private ResultCallback callback;
        private CountDownLatch latch;
        private List<ReserveDatas> reservations;
        private BaseActivity fragment;

        public ReserveSync(BaseActivity fragment, boolean block, ResultCallback callback) {
            super();

            this.fragment = fragment;
            this.callback = callback;

            // The work list is fixed here, on the caller's thread, so rows saved after
            // construction are not synced by this instance.
            reservations = findFutureReservations();

            int count = 0;
            // With block false the latch starts at zero and await returns at once, so the callback
            // can fire before the requests finish. With block true it waits until each row has
            // counted down once; three rows need three countDowns.
            if (block) {
                count = reservations.size();
            }
            this.latch = new CountDownLatch(count);
        }

        private void syncEachReservation() {

            Calendar now = Calendar.getInstance();

            ReserveApi api = new ReserveApi();
            for (int index = 0; index < reservations.size(); index++) {
                final ReserveDatas restoredReserveDatas = reservations.get(index);

                // Only history and other-history rows are re-requested; every other state counts
                // down at once so the latch total still matches the list size.
                if (!(ReserveDatas.RESERVE_STATE_HISTORY.equals(restoredReserveDatas.reserveState) ||
                        ReserveDatas.RESERVE_STATE_OTHER_HISTORY.equals(restoredReserveDatas.reserveState))) {
                    latch.countDown();
                    continue;
                }

                // Time has passed since the constructor's query, so a row whose return time is now
                // past is skipped here and counts down.
                if (now.after(restoredReserveDatas.returnDateTime)) {
                    latch.countDown();
                    continue;
                }

                String memberId = restoredReserveDatas.memberId;
                String emailAddress = null;
                // Guest reservations have no member id, so the stored user mail for the
                // reservation number identifies them instead.
                if (TextUtils.isEmpty(memberId)) {
                    emailAddress = ReserveDatas.getUserData(fragment, restoredReserveDatas.reservationNo).mail;
                }

                api.fetchReservationWithInfoAccept(
                        fragment,
                        memberId,
                        emailAddress,
                        restoredReserveDatas.reservationNo,
                        restoredReserveDatas.startRStore,
                        true,
                        new ApiErrorHandler(fragment) {
                            @Override
                            public void onResponse2(int statusCode, Object response) {
                                handleReservation(statusCode, (ReserveDatas) response);
                            }

                            public void handleReservation(int statusCode, ReserveDatas datas) {
                                // A null reservation in the response is ignored; the latch still
                                // counts down through onFinish.
                                if (datas == null) {
                                    return;
                                }

                                // Fresh server data is written to the database through
                                // saveResponse; the object held in reservations is not replaced.
                                datas.saveResponse();
                            }

                            @Override
                            public void onFinish() {
                                // The count drops in onFinish rather than in handleReservation, so
                                // a null response still releases its share of the latch.
                                latch.countDown();
                            }
                        });
            }

            try {
                // Blocks this background thread until every count is released; an interrupt is
                // logged, the method returns early, and the callback still fires.
                latch.await();
            } catch (InterruptedException ex) {
                Logger.warnWithThrowable("", ex);
            }
        }

        private void notifyCallback() {
            // Reports code 1 with the list read in the constructor, not a re-read of the saved
            // responses.
            callback.onResult(1, reservations);
        }

        public void start() {
            // A new single-thread executor per call runs the sync off the caller's thread;
            // shutdown lets the submitted task finish and then frees the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new SyncTask());
            executor.shutdown();
        }

        private class SyncTask implements Runnable {

            /**
             * Bound to the main looper, so the callback runs on the UI thread whichever thread
             * runs the task.
             */
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void run() {
                // The post happens only after syncEachReservation returns, so in blocking mode the
                // callback waits for all requests.
                syncEachReservation();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback();
                    }
                });
            }
        }
    }
}
