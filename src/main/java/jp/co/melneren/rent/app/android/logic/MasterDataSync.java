/*
 * Downloads the app's master data from the server, replaces the local DBFlow tables with it, and
 * reads those tables back for the screens. fetchMasters skips a download made within 60 minutes of
 * the last saved one, sets the shared loading flag in preferences, and hands off to
 * MasterSyncTask. That task calls getAppMaster on a single background thread and, in handleJson,
 * runs every save method inside one database transaction; each save method clears its table and
 * then inserts fresh rows. The loading flag is cleared again on API, communication or maintenance
 * errors and after the transaction ends. Separate entry points fetch the version API and compare
 * dotted version strings to show update dialogs. The load and find methods query the stored tables
 * and return maps or lists, with null for an empty table in several cases.
 */
package jp.co.melneren.rent.app.android.logic;

import app.api.ApiBase;
import app.api.CommonApi;
import app.base.BaseActivity;
import callback.MapLoadCallback;
import app.car.PriceInfo;
import flags.AppConfig;
import api.ApiTask;
import app.data.master.AirportInfo;
import app.data.master.ApiResponse;
import app.data.master.AreaInfo;
import app.data.master.CarClassInfo;
import app.data.master.CarClassRevision;
import app.data.master.CarInfo;
import app.data.master.CategoryItem;
import app.data.master.CreditCardPayInfo;
import app.data.master.DiscountCard;
import app.data.master.HokkaidoArea;
import app.data.master.KeyValue;
import app.data.master.LocalTown;
import app.data.master.PrefectureInfo;
import app.data.master.ProductLabel;
import app.data.master.Station;
import app.data.master.Thumbnail;
import app.data.master.TopGroup;
import app.data.master.Train;
import app.data.master.TrainArea;
import app.net.ErrorCallback;
import app.net.JsonResponseHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;
import app.version.MaintenanceInfo;
import app.version.MaintenanceResponse;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.CardShortName;
import jp.co.melneren.rent.app.android.db.models.CarsAdapter;
import jp.co.melneren.rent.app.android.db.models.ClassesAdapter;
import jp.co.melneren.rent.app.android.db.models.ClearableMaster;
import jp.co.melneren.rent.app.android.db.models.CodeRecord;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.DeletableAppModel;
import jp.co.melneren.rent.app.android.db.models.DiscountCardCode;
import jp.co.melneren.rent.app.android.db.models.HolidayAdapter;
import jp.co.melneren.rent.app.android.db.models.LegacyClassCode;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodAdapter;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodRow;
import jp.co.melneren.rent.app.android.db.models.ShinkansenStop;
import jp.co.melneren.rent.app.android.db.models.TextRecord;
import jp.co.melneren.rent.app.android.db.models.TextRecord2;
import jp.co.melneren.rent.app.android.db.models.TimestampedRecord;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.db.models.Transits;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// マスター同期クラス
public abstract class MasterDataSync extends ApiBase {
    /**
     * Latest sync started by fetchMasters; each run replaces it and nothing else in this class
     * reads it.
     */
    static MasterSyncTask syncTask;

    /**
     * Clears the table and inserts one row per map entry, storing only the value; the keys are
     * dropped. cardShortNames must be non-null because the loop has no null check.
     */
    public static void saveCardNameMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「カード名リストマスタ」保存処理開始。");
        CardShortName.deleteAll();
        for (Map.Entry<String, String> entry : apiResponse.data.cardShortNames.entrySet()) {
            CardShortName cardShortName = new CardShortName();
            cardShortName.name = entry.getValue();
            cardShortName.insert();
        }
    }

    /**
     * Unlike most savers, a null classRevisions list is allowed and leaves the table empty after
     * the delete. Each revision maps new and old class codes, with carCode stored in className.
     */
    public static void saveClassChangeMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理「クラス改定リストマスタ」保存処理開始。");
        LegacyClassCode.deleteAll();
        if (apiResponse.data.classRevisions != null) {
            for (CarClassRevision carClassRevision : apiResponse.data.classRevisions) {
                LegacyClassCode classCode = new LegacyClassCode();
                classCode.newClassCode = carClassRevision.newClassCode;
                classCode.className = carClassRevision.carCode;
                classCode.oldClassCode = carClassRevision.oldClassCode;
                classCode.insert();
            }
        }
    }

    /**
     * Both tables are cleared first, so a class and its cars are always written together from the
     * same response. For each class, every car row is inserted before the class row, because the
     * class's includeRequestCar value depends on the cars.
     */
    public static void saveClassAndCarMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「クラスマスタ」「車種マスタ」保存処理開始。");
        Classes.deleteAll();
        Cars.deleteAll();
        for (CarClassInfo carClass : apiResponse.data.classCodes) {
            Classes classInfo = new Classes();
            classInfo.classCode = carClass.classCode;
            // groupNo arrives as a string; a non-numeric value throws NumberFormatException, which
            // inside fetchAndStore's try block stops the transaction from being marked successful.
            classInfo.groupNo = Integer.parseInt(carClass.groupNo);
            classInfo.topGroupNo = carClass.topGroupNo;
            classInfo.pricesJson = carClass.prices;
            classInfo.thumbnailUrl = carClass.thumbnailUrl;
            classInfo.options = carClass.options;
            // fourwdFlg and mtFlg are dereferenced directly, so they must be non-null; the flags
            // further down use TextUtils.equals or "1".equals, which turn null into false. Only
            // the exact string "1" gives true.
            classInfo.fourwdFlg = carClass.fourwdFlg.equals("1");
            classInfo.mtFlg = carClass.mtFlg.equals("1");
            classInfo.prBannerJSON = carClass.prBanner;
            classInfo.className = carClass.className;
            // Campaign bounds are 12-digit strings, year through minute, parsed with this one
            // format for both ends.
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            classInfo.campaignLoginText = carClass.loginCustomerText;
            classInfo.campaignNoLoginText = carClass.noLoginCustomerText;
            // The campaign start is set only when the raw value is non-empty after toStringOrNull;
            // otherwise campaignFrom keeps whatever default the model has.
            if (!StringUtils.isEmpty(AppUtils.toStringOrNull(carClass.from))) {
                Date fromDate = null;
                try {
                    fromDate = format.parse(carClass.from);
                } catch (ParseException e) {
                    Logger.warnWithThrowable("", e);
                }
                Calendar from = Calendar.getInstance();
                from.setTime(fromDate);
                classInfo.campaignFrom = from;
            }
            // Same rule for the campaign end: an empty or null value leaves campaignTo unset.
            if (!StringUtils.isEmpty(AppUtils.toStringOrNull(carClass.to))) {
                Date toDate = null;
                try {
                    toDate = format.parse(carClass.to);
                } catch (ParseException e) {
                    Logger.warnWithThrowable("", e);
                }
                Calendar to = Calendar.getInstance();
                to.setTime(toDate);
                classInfo.campaignTo = to;
            }
            classInfo.onlineReserveFlg = TextUtils.equals("1", carClass.onlineReserveFlg);
            classInfo.noAssignFlg = TextUtils.equals("1", carClass.noAssignFlg);
            classInfo.requestReserveFlg = "1".equals(carClass.requestReserveFlg);
            classInfo.wheelChairThumbnailUrl = carClass.welcabThumbnail1;
            classInfo.sideLiftThumbnailUrl = carClass.welcabThumbnail2;
            classInfo.rearSeatRotationThumbnailUrl = carClass.welcabThumbnail3;
            classInfo.passengerSeatRotationThumbnailUrl = carClass.welcabThumbnail4;
            classInfo.passengerSeatLiftThumbnailUrl = carClass.welcabThumbnail5;
            classInfo.sideAccessThumbnailUrl = carClass.welcabThumbnail6;
            classInfo.carAssignPriceText = carClass.carAssignPriceText;
            classInfo.creditCardPayFlg = TextUtils.equals("1", carClass.creditCardPayFlg);
            classInfo.discountLimitFlg = TextUtils.equals("1", carClass.discountLimitFlg);
            // Becomes true if at least one car in this class has requestReserveFlg "1". Example:
            // three cars with flags "0", "1", "0" give includeRequestCar true.
            boolean requestReserve = false;
            // carClass.cars must be non-null; each car row is linked to its class only by
            // classesClassCode.
            for (CarInfo carInfo : carClass.cars) {
                Cars cars = new Cars();
                cars.classesClassCode = carClass.classCode;
                cars.carCode = carInfo.carCode;
                cars.carName = carInfo.carName;
                cars.subClass = carInfo.subClass;
                cars.thumbnailUrl = carInfo.thumbnailUrl;
                cars.welcabTypesJson = carInfo.welcabTypes;
                cars.onlineReserveFlg = "1".equals(carInfo.onlineReserveFlg);
                // Priority rental dates use a day-precision pattern, unlike the minute-precision
                // campaign dates above.
                cars.priorityRentStart = AppUtils.parseDate(carInfo.priorityRentStart, "yyyyMMdd");
                cars.priorityRentEnd = AppUtils.parseDate(carInfo.priorityRentEnd, "yyyyMMdd");
                // A missing passenger count becomes 0; a present but non-numeric one throws
                // NumberFormatException.
                cars.passengers = carInfo.passengers == null ? 0 : Integer.parseInt(carInfo.passengers);
                // A missing note is stored as the string "0", not as null.
                cars.carNameNote = carInfo.carNameNote == null ? "0" : carInfo.carNameNote;
                cars.carListFlg = "1".equals(carInfo.carListFlg);
                cars.requestReserveFlg = "1".equals(carInfo.requestReserveFlg);
                cars.fourWDFeeDisusedFlg = "1".equals(carInfo.fourWDFeeDisusedFlg);
                cars.insert();
                if (cars.requestReserveFlg) {
                    requestReserve = true;
                }
            }
            classInfo.includeRequestCar = requestReserve;
            // Inserted only after the car loop so that includeRequestCar reflects every car of
            // this class.
            classInfo.insert();
        }
        boolean debug = AppConfig.debug;
    }

    /**
     * Replaces the discount card table with one row per card; discountCards must be non-null.
     */
    public static void saveDiscountCardMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「割引カードリストマスタ」保存処理開始。");
        DiscountCardCode.deleteAll();
        for (DiscountCard discountCard : apiResponse.data.discountCards) {
            DiscountCardCode discountCardCode = new DiscountCardCode();
            discountCardCode.name = discountCard.name;
            discountCardCode.code = discountCard.code;
            discountCardCode.discountRate = discountCard.discountRate;
            discountCardCode.insert();
        }
    }

    /**
     * Holidays are stored as raw strings; loadHolidayCalendars later parses them with the "MM/dd"
     * pattern.
     */
    public static void saveHolidayMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「祝日マスタ」保存処理開始。");
        CodeRecord.deleteAll();
        for (String date : apiResponse.data.holidays) {
            CodeRecord codeRecord = new CodeRecord();
            codeRecord.value = date;
            codeRecord.insert();
        }
    }

    /**
     * Main thumbnails are stored as label/description pairs. The welfare-vehicle main image is
     * added under label "99" only when the main list is non-empty and the URL is non-empty.
     * saveCarImageSubMaster runs in every case.
     */
    public static void saveCarImageMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「代表車種画像マスタ」保存処理開始。");
        TextRecord.deleteAll();
        if (!EmptyChecks.isNullOrEmptyList(apiResponse.data.mainThumbnails)) {
            for (KeyValue thumbnail : apiResponse.data.mainThumbnails) {
                TextRecord textRecord = new TextRecord();
                textRecord.label = thumbnail.key;
                textRecord.description = thumbnail.value;
                textRecord.insert();
            }
            // welcabImages is read here only when mainThumbnails is non-empty;
            // saveCarImageSubMaster reads it unconditionally.
            String welcabUrl = apiResponse.data.welcabImages.mainThumbnailUrl;
            if (!StringUtils.isEmpty(welcabUrl)) {
                TextRecord welcabRecord = new TextRecord();
                welcabRecord.label = "99";
                welcabRecord.description = welcabUrl;
                welcabRecord.insert();
            }
        }
        // Runs whether or not main thumbnails existed, so the sub table is always rebuilt together
        // with the main one.
        saveCarImageSubMaster(apiResponse);
    }

    /**
     * Holds at most one row: the credit card payment message plus the raw JSON it came from. A
     * null message leaves the table empty.
     */
    public static void saveMessageMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理「メッセージマスタ」保存処理開始。");
        MessageMaster.deleteAll();
        if (apiResponse.data.message != null) {
            MessageMaster messageMaster = new MessageMaster();
            CreditCardPayInfo ccInfo = apiResponse.data.message;
            messageMaster.creditCardPayMsg = ccInfo.creditCardPayMessage;
            messageMaster.messageJson = ccInfo.rawJson;
            messageMaster.insert();
        }
    }

    /**
     * Map key goes to name and map value to value; the insertion order follows the map's iteration
     * order.
     */
    public static void saveNewsCategoryMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「ニュースカテゴリマスタ」保存処理開始。");
        ClearableMaster.deleteAll();
        for (Map.Entry<String, String> entry : apiResponse.data.newsCategories.entrySet()) {
            ClearableMaster clearableMaster = new ClearableMaster();
            clearableMaster.name = entry.getKey();
            clearableMaster.value = entry.getValue();
            clearableMaster.insert();
        }
    }

    /**
     * One row per price range: label id, label name and the price list text, in the generic
     * textA/B/C columns.
     */
    public static void savePriceMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「料金リストマスタ」保存処理開始。");
        TimestampedRecord.deleteAll();
        for (ProductLabel priceRange : apiResponse.data.priceRanges) {
            TimestampedRecord priceMaster = new TimestampedRecord();
            priceMaster.textA = priceRange.labelId;
            priceMaster.textB = priceRange.labelName;
            priceMaster.textC = priceRange.priceList;
            priceMaster.insert();
        }
    }

    /**
     * Always writes exactly one row with labelId "01", holding the period start in labelName and
     * the end in priceListJson. loadPriceTermList filters on the same "01". periods must be
     * non-null.
     */
    public static void savePriceTermMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「価格期間マスタ」保存処理開始。");
        TextRecord2.deleteAll();
        TextRecord2 textRecord = new TextRecord2();
        textRecord.labelId = "01";
        textRecord.labelName = apiResponse.data.periods.from;
        textRecord.priceListJson = apiResponse.data.periods.to;
        textRecord.insert();
    }

    /**
     * Stores one SeasonPeriodRow per train, with the area code in condition and the train code and
     * name in from and to, then one ShinkansenStop per station of that train.
     */
    public static void saveNewLineStationMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「新幹線路線・新幹線停車駅」保存処理開始。");
        SeasonPeriodRow.deleteAll();
        ShinkansenStop.deleteAll();
        for (TrainArea trainArea : apiResponse.data.shinkansenLines) {
            for (Train train : trainArea.trains) {
                SeasonPeriodRow seasonPeriodRow = new SeasonPeriodRow();
                seasonPeriodRow.condition = trainArea.areaCode;
                seasonPeriodRow.from = train.trainCode;
                seasonPeriodRow.to = train.trainName;
                seasonPeriodRow.insert();
                for (Station station : train.stations) {
                    ShinkansenStop shinkansenStop = new ShinkansenStop();
                    shinkansenStop.areasCode = trainArea.areaCode;
                    // The line row is inserted before its stops so that its id is available here
                    // to link each stop to the line it belongs to.
                    shinkansenStop.shinkansenLineId = seasonPeriodRow.id;
                    shinkansenStop.code = station.stationId;
                    shinkansenStop.name = station.stationName;
                    shinkansenStop.latitude = station.latitude;
                    shinkansenStop.longitude = station.longitude;
                    shinkansenStop.insert();
                }
            }
        }
    }

    /**
     * One row per top group; groupNo is stored as codeListJson, so it is kept as text, not parsed.
     */
    public static void saveTopGroupMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「かんたん予約Topグループマスタ」保存処理開始。");
        TopGroups.deleteAll();
        for (TopGroup topGroup : apiResponse.data.topGroups) {
            TopGroups topGroups = new TopGroups();
            topGroups.groupName = topGroup.topGroupNoName;
            topGroups.groupCode = topGroup.topGroupNo;
            topGroups.codeListJson = topGroup.groupNo;
            topGroups.insert();
        }
    }

    /**
     * One row per transit category; the lines value is kept as text in mapJson.
     */
    public static void saveTransitMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「交通手段マスタ」保存処理開始。");
        Transits.deleteAll();
        for (CategoryItem transit : apiResponse.data.transits) {
            Transits transits = new Transits();
            transits.name = transit.category;
            transits.code = transit.itemId;
            transits.mapJson = transit.lines;
            transits.insert();
        }
    }

    /**
     * Called only from saveCarImageMaster. The table is cleared even when welcabImages has no
     * thumbnails, leaving it empty in that case.
     */
    private static void saveCarImageSubMaster(ApiResponse apiResponse) {
        Logger.debug("DB保存処理：「代表車種画像マスタ」保存処理開始。");
        DeletableAppModel.deleteAll();
        if (!EmptyChecks.isNullOrEmptyList(apiResponse.data.welcabImages.thumbnails)) {
            for (Thumbnail thumbnail : apiResponse.data.welcabImages.thumbnails) {
                DeletableAppModel appModel = new DeletableAppModel();
                appModel.firstValue = thumbnail.key;
                appModel.secondValue = thumbnail.url;
                appModel.insert();
            }
        }
    }

    /**
     * Reads all classes in ascending id order on DBFlow's async path and returns a map keyed by
     * class code through the callback, or null when the table is empty.
     */
    public static void loadClassesAsync(final MapLoadCallback callback) {
        Where select = SQLite.select()
                .from(Classes.class)
                .orderBy(ClassesAdapter.idProperty, true);
        Logger.debug("実行SQL：sql=" + select.getQuery());
        ((AsyncQuery) select.async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Classes>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Classes> tResult) {
                        if (EmptyChecks.isNullOrEmptyList(tResult)) {
                            callback.onResponse(null);
                        } else {
                            // mapClassesWithCars runs a synchronous query over all cars inside
                            // this result callback to fill each class's carsList.
                            Map<String, Classes> resultMap = mapClassesWithCars(tResult);
                            callback.onResponse(resultMap);
                        }
                    }
                }).error(new Transaction.Error() {
            // The error handler does nothing, so on a query error the callback is never called.
            @Override
            public void onError(Transaction transaction, Throwable error) {
            }
        })).execute();
    }

    /**
     * Returns false when l is lower than r, comparing the first three dot-separated segments as
     * integers in order, and true otherwise. Example: l "2.3.1", r "2.4.0" have equal first
     * segments, then 3 < 4 gives false; l "3.0.0", r "2.9.9" passes both checks and gives true.
     * Different segment counts throw; non-numeric segments throw NumberFormatException.
     */
    private static boolean isVersionCompatible(String l, String r) throws Exception {
        String[] lvs = l.split("\\.");
        String[] rvs = r.split("\\.");
        if (lvs.length != rvs.length) {
            throw new Exception("アプリバージョンチェックでエラーが発生しました。：appVersion=" + l + ", availableVersion=" + r);
        }
        // A higher first segment in l falls through both checks and returns true without looking
        // at the later segments.
        if (Integer.parseInt(lvs[0]) < Integer.parseInt(rvs[0])) {
            Logger.debug("バージョンチェックエラー。：appVersion=" + ", availableVersion=" + r);
            return false;
        }
        if (Integer.parseInt(lvs[0]) == Integer.parseInt(rvs[0])) {
            if (Integer.parseInt(lvs[1]) < Integer.parseInt(rvs[1])) {
                Logger.debug("バージョンチェックエラー。：appVersion=" + ", availableVersion=" + r);
                return false;
            } else if (Integer.parseInt(lvs[1]) == Integer.parseInt(rvs[1])) {
                // The third segment is compared only when the first two are equal.
                if (Integer.parseInt(lvs[2]) < Integer.parseInt(rvs[2])) {
                    Logger.debug("バージョンチェックエラー。：appVersion=" + ", availableVersion=" + r);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 when the installed version meets both thresholds, 1 when it is below the required
     * one, and 2 when it meets required but is below recommended. Example: app "1.2.0", required
     * "1.1.0", recommended "1.3.0" gives 2. Null or empty inputs throw IllegalArgumentException.
     */
    public static int checkAppVersion(String requiredVersion, String recommendVersion) throws Exception {
        if (requiredVersion == null || recommendVersion == null || requiredVersion.length() <= 0 || recommendVersion.length() <= 0) {
            throw new IllegalArgumentException("アプリバージョンチェックでエラーが発生しました。パラメータが不正です。：requiredVersion=" + requiredVersion + ", recommendVersion=" + recommendVersion);
        }
        String appVersion = ToyoRentaApplication.getAppVersionName();
        if (appVersion == null) {
            throw new Exception("アプリバージョンチェックでエラーが発生しました。バージョン情報が保存されていません。：appVersion=" + appVersion);
        }
        String[] appVersions = appVersion.split("\\.");
        String[] requiredVersions = requiredVersion.split("\\.");
        String[] recommendVersions = recommendVersion.split("\\.");
        // All three strings must have the same number of segments before any comparison is made.
        if (appVersions.length != requiredVersions.length || appVersions.length != recommendVersions.length) {
            throw new Exception("アプリバージョンチェックでエラーが発生しました。：appVersion=" + appVersion + ", requiredVersion=" + requiredVersion + ", recommendVersion=" + recommendVersion);
        }
        // Required is checked first, so an app below both thresholds returns 1, not 2.
        if (!isVersionCompatible(appVersion, requiredVersion)) {
            Logger.debug("必須バージョンチェックエラー。：appVersion=" + appVersion + ", requiredVersion=" + requiredVersion);
            return 1;
        }
        if (!isVersionCompatible(appVersion, recommendVersion)) {
            Logger.debug("推奨バージョンチェックエラー。：appVersion=" + appVersion + ", recommendVersion=" + recommendVersion);
            return 2;
        }
        return 0;
    }

    /**
     * Calls the version API and checks only the maintenance flag and the presence of data; it does
     * no version comparison. The caller's callback receives handleJson only when parsing succeeds
     * and maintenance is not "1".
     */
    public static void fetchVersionInfo(final BaseActivity activity, final JsonResponseHandler callback) {
        CommonApi api = new CommonApi();
        JsonResponseHandler responseHandler = new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int status, JSONObject response) {
                MaintenanceResponse versionResponse = null;
                try {
                    versionResponse = new MaintenanceResponse(response);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage() + ", response=" + response.toString(), e);
                    activity.showErrorDialog(e.getMessage(), response.toString());
                    return;
                }
                MaintenanceInfo entity = versionResponse.data;
                if (entity == null) {
                    Logger.warn("レスポンス解析に失敗しています。：entity=null, response=" + response.toString());
                    activity.showErrorDialog("entity=null", response.toString());
                } else if ("1".equals(AppUtils.toStringOrNull(entity.inMaintenance))) {
                    // In maintenance, only a log line is written here and callback.handleJson is
                    // not called.
                    Logger.debug("バージョン取得APIにてメンテナンス中が返却されました。：response=" + response.toString());
                } else {
                    //　次の処理へ
                    if (callback != null) {
                        callback.handleJson(status, response);
                    }
                }
            }

            @Override
            public void navigateToMaintenance(int httpStatus, String code) {
                if (callback != null) {
                    callback.navigateToMaintenance(httpStatus, code);
                }
            }

            // The base onFinish runs before the caller's, so the caller's onFinish always follows
            // this handler's own cleanup.
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        api.getVersion(responseHandler);
    }

    /**
     * Calls the version API, compares the installed version with the Android required and
     * recommended versions, and either shows an update dialog or continues to callback.handleJson.
     * Parse and comparison failures show an error dialog and stop.
     */
    public static void checkVersionThenFetch(final BaseActivity activity, final JsonResponseHandler callback, final ErrorCallback errorCallback) {
        CommonApi api = new CommonApi();
        api.setErrorCallback(errorCallback);
        JsonResponseHandler responseHandler = new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(final int status, final JSONObject response) {
                MaintenanceResponse versionResponse = null;
                try {
                    versionResponse = new MaintenanceResponse(response);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage() + ", response=" + response.toString(), e);
                    activity.showErrorDialog(e.getMessage(), response.toString());
                    return;
                }
                MaintenanceInfo entity = versionResponse.data;
                if (entity == null) {
                    Logger.warn("レスポンス解析に失敗しています。：entity=null, response=" + response.toString());
                    activity.showErrorDialog("entity=null", response.toString());
                    return;
                }
                // A missing version object gives null, which makes checkAppVersion throw
                // IllegalArgumentException; that is caught below and shown as an error dialog.
                String requiredVersion = (entity.requiredVersion == null ? null : entity.requiredVersion.android);
                String recommendVersion = (entity.recommendVersion == null ? null : entity.recommendVersion.android);
                Logger.debug("バージョンチェック開始。：requiredVersion=" + requiredVersion + ", recommendVersion=" + recommendVersion);
                try {
                    int ret = checkAppVersion(requiredVersion, recommendVersion);
                    if (ret != 0) {
                        Logger.debug("バージョンを満たしていません。：ret=" + ret + ", response=" + response.toString());
                        // Starts with the recommended-update text; the required branch replaces it
                        // below.
                        String message = activity.getString(R.string.common_force_update_message);

                        Runnable runnable;
                        // Result 2 means a newer version is recommended but not required: the
                        // dialog's action continues to the caller's normal flow.
                        if (ret == 2) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.handleJson(status, response);
                                    }
                                }
                            };
                        } else {
                            // Result 1 means a required update: the dialog's action opens this
                            // app's page in the market app and the caller's flow does not
                            // continue.
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getString(R.string.applicationId)));
                                    activity.startActivity(intent);
                                }
                            };
                            message = activity.getString(R.string.common_require_update_message);
                        }
                        activity.showUpdateDialog(runnable, message);
                        // Returns after showing the dialog so that the call at the end is reached
                        // only when the version check returned 0.
                        return;
                    }
                } catch (Exception e) {
                    Logger.warnWithThrowable("バージョンチェック中にエラーが発生しました。：e=" + e.getMessage() + ", response=" + response.toString(), e);
                    activity.showErrorDialog(e.getMessage(), response.toString());
                    return;
                }
                //　次の処理へ
                if (callback != null) {
                    callback.handleJson(status, response);
                }
            }
        }.skipProgress();
        api.getVersion(responseHandler);
    }

    /**
     * Synchronous version of the class load: no ordering clause, null when there are no classes,
     * otherwise the class-code map from mapClassesWithCars.
     */
    public static Map loadClassesWithCars() {
        From from = SQLite.select().from(Classes.class);
        Logger.debug("実行SQL：sql=" + from.getQuery());
        List list = from.queryList();
        if (EmptyChecks.isNullOrEmptyList(list)) {
            return null;
        } else {
            return mapClassesWithCars(list);
        }
    }

    /**
     * Reads the stored holiday strings in ascending id order and turns each into a Calendar using
     * the "MM/dd" pattern. Entries whose Calendar is null are skipped, so the list can be empty
     * even though the table is not; an empty table returns null.
     */
    public static ArrayList loadHolidayCalendars() {
        Where s = SQLite.select()
                .from(CodeRecord.class)
                .orderBy(HolidayAdapter.ID, true);
        Logger.debug("実行SQL：sql=" + s.getQuery());
        List t = s.queryList();
        if (!EmptyChecks.isNullOrEmptyList(t)) {
            ArrayList<Calendar> cals = new ArrayList<>();
            for (CodeRecord result : (List<CodeRecord>) t) {
                Date date = AppUtils.parseDate(result.value, "MM/dd");
                Calendar cal = AppUtils.toCalendar(date);
                if (cal != null) {
                    cals.add(cal);
                }
            }
            return cals;
        } else {
            return null;
        }
    }

    /**
     * Builds a label-to-URL map from the stored main thumbnails, including the "99"
     * welfare-vehicle entry when present. If labels repeat, the later row overwrites the earlier
     * one. An empty table returns null.
     */
    public static Map loadCarImageUrls() {
        From from = SQLite.select().from(TextRecord.class);
        Logger.debug("実行SQL：sql=" + from.getQuery());
        List t = from.queryList();
        if (!EmptyChecks.isNullOrEmptyList(t)) {
            Map<String, String> map = new HashMap<>();
            for (TextRecord result : (List<TextRecord>) t) {
                map.put(result.label, result.description);
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * Returns the cars of one class in ascending id order. A null welcabType is treated as the
     * NONE constant, which turns off the welfare-type filter.
     */
    public static List loadCarsByClass(String classCode, Integer welcabType) {
        if (welcabType == null) {
            welcabType = Cars.COLUMN_WELCAB_TYPES_NONE;
        }
        Where s;
        // The welfare filter is a LIKE substring match on the stored JSON text, e.g. type 2
        // matches any stored text containing the character 2.
        if (!Cars.COLUMN_WELCAB_TYPES_NONE.equals(welcabType)) {
            s = SQLite.select()
                    .from(Cars.class)
                    .where(CarsAdapter.classesClassCodeColumn.eq(classCode))
                    .and(CarsAdapter.welcabTypesJsonColumn.like("%" + welcabType + "%"))
                    .orderBy(CarsAdapter.idColumn, true);
        } else {
            s = SQLite.select()
                    .from(Cars.class)
                    .where(CarsAdapter.classesClassCodeColumn.eq(classCode))
                    .orderBy(CarsAdapter.idColumn, true);
        }
        // Unlike the other list loaders, this returns the query result as is, without mapping an
        // empty result to null.
        Logger.debug("実行SQL：sql=" + s.getQuery());
        List t = s.queryList();
        return t;
    }

    /**
     * Maps carCode to car for one class; when several rows share a carCode, the first one returned
     * by the query is kept. No ordering clause is applied. No rows gives null.
     */
    public static Map loadCarsByCodeMap(String classCode) {
        Where s = SQLite.select()
                .from(Cars.class)
                .where(CarsAdapter.classesClassCodeColumn.eq(classCode));
        Logger.debug("実行SQL：sql=" + s.getQuery());
        List t = s.queryList();
        if (EmptyChecks.isNullOrEmptyList(t)) {
            return null;
        } else {
            Map<String, Cars> map = new HashMap<>();
            for (Cars car : (List<Cars>) t) {
                String carCode = car.carCode;
                if (!map.containsKey(carCode)) {
                    map.put(carCode, car);
                }
            }
            return map;
        }
    }

    /**
     * Groups every car by classesClassCode, keeping ascending id order inside each list. Returns
     * null when there are no cars.
     */
    public static HashMap loadCarsGroupedByClass() {
        Where s = SQLite.select()
                .from(Cars.class)
                .orderBy(CarsAdapter.idColumn, true);
        Logger.debug("実行SQL：sql=" + s.getQuery());
        List t = s.queryList();
        if (EmptyChecks.isNullOrEmptyList(t)) {
            return null;
        } else {
            HashMap<String, ArrayList> resultMap = new HashMap<>();
            for (Cars entry : (List<Cars>) t) {
                String classCode = entry.classesClassCode;
                if (!resultMap.containsKey(classCode)) {
                    ArrayList<Cars> array = new ArrayList<>();
                    array.add(entry);
                    resultMap.put(classCode, array);
                } else {
                    ArrayList<Cars> array = resultMap.get(classCode);
                    array.add(entry);
                    resultMap.put(classCode, array);
                }
            }
            return resultMap;
        }
    }

    /**
     * The encoded code is first translated by LegacyClassCode.convertOldClassCode and the result
     * is then looked up like findClassByCode; querySingle yields null when no class matches.
     */
    public static Classes findClassByEncodedCode(String encodedCode) {
        String classCode = LegacyClassCode.convertOldClassCode(encodedCode);
        Where w = SQLite.select()
                .from(Classes.class)
                .where(ClassesAdapter.classCodeProperty.eq(classCode));
        Logger.debug("実行SQL：sql=" + w.getQuery());
        Classes t = (Classes) w.querySingle();
        return t;
    }

    /**
     * Exact match on classCode; null when no class matches.
     */
    public static Classes findClassByCode(String classCode) {
        Where w = SQLite.select()
                .from(Classes.class)
                .where(ClassesAdapter.classCodeProperty.eq(classCode));
        Logger.debug("実行SQL：sql=" + w.getQuery());
        Classes t = (Classes) w.querySingle();
        return t;
    }

    /**
     * groupNo must match. The 4WD and MT conditions are added only when true, so passing false
     * means no restriction, not a requirement that the flag be false.
     */
    public static List queryClassesByFilter(Integer groupNo, boolean fourwd, boolean mt) {
        Where s = SQLite.select()
                .from(Classes.class)
                .where(ClassesAdapter.groupNoProperty.eq(groupNo));
        if (fourwd) {
            s.and(ClassesAdapter.fourwdFlgProperty.eq(true));
        }
        if (mt) {
            s.and(ClassesAdapter.mtFlgProperty.eq(true));
        }
        Logger.debug("実行SQL：sql=" + s.getQuery());
        List t = s.queryList();
        return t;
    }

    /**
     * Returns the single stored message row, or null when saveMessageMaster found no message.
     */
    public static MessageMaster loadMessage() {
        From from = SQLite.select().from(MessageMaster.class);
        Logger.debug("実行SQL：sql=" + from.getQuery());
        MessageMaster t = (MessageMaster) from.querySingle();
        return t;
    }

    /**
     * Filters on "01", the same value savePriceTermMaster assigns to labelId for its single row;
     * no log line is written here.
     */
    public static List loadPriceTermList() {
        Where s = SQLite.select()
                .from(TextRecord2.class)
                .where(SeasonPeriodAdapter.conditionProperty.eq("01"));
        return s.queryList();
    }

    /**
     * Entry point for a master sync. It skips the download when the last successful save was less
     * than 60 minutes ago; otherwise it sets the loading flag and starts MasterSyncTask, which
     * runs the download and save on its own thread.
     */
    public static void fetchMasters(final BaseActivity activity, final JsonResponseHandler callback, ErrorCallback request) {
        Logger.debug("マスター取得");
        // Opens the writable database before any sync decision; the returned handle is not kept
        // here.
        FlowManager.getDatabase("ToyoRentaDatabase").getWritableDatabase();
        Date saveDate = ToyoRentaApplication.getPreference().getAppMasterSaveDate();
        Date nowDate = new Date();
        // Example: last save at 10:00 plus 60 minutes gives 11:00; a call at 10:30 skips, while a
        // call at 11:05 downloads again. With no saved date the download always runs.
        if (saveDate != null && AppUtils.addMinutes(saveDate, 60).getTime() > nowDate.getTime()) {
            ToyoRentaApplication.getPreference().setLoadingAppMaster(false);
            Logger.debug("取得間隔以内に取得しているのでマスタ取得処理をスキップします。：saveDate=" + saveDate.toString());
            if (request != null) {
                // A skip is reported through the error callback's onFailure with HTTP 200, not
                // through callback.handleJson.
                request.onFailure(HttpURLConnection.HTTP_OK, "https://service.example/MobileApp/app/api/v1/common/getAppMaster");
            }
            return;
        } else {
            // Set before the task starts; every path in MasterSyncTask that reaches the error
            // overrides or the transaction's finally block clears it.
            ToyoRentaApplication.getPreference().setLoadingAppMaster(true);
        }
        syncTask = new MasterSyncTask(activity, callback, request);
        syncTask.startInBackground();
    }

    /**
     * Two steps: first collect the distinct class codes of cars whose welfare JSON contains
     * welcabType (a substring match), then select the classes with those codes in ascending id
     * order, filtered by the reservation conditions held by the application.
     */
    public static List loadFilteredClasses(Integer welcabType) {
        ReserveDatas conditions = ToyoRentaApplication.getInstance().getReserveDatas();
        List<Cars> cars = SQLite.select(CarsAdapter.classesClassCodeColumn).distinct()
                .from(Cars.class)
                .where(CarsAdapter.welcabTypesJsonColumn.like("%" + welcabType + "%"))
                .queryList();
        List<String> classCodes = new ArrayList<>();
        for (Cars car : cars) {
            classCodes.add(car.classesClassCode);
        }
        Where select;
        // Condition strings "1" and "1": only the 4WD flag is filtered; the MT flag is not
        // constrained.
        if (TextUtils.equals("1", conditions.getConditionFourwdString())
                && TextUtils.equals("1", conditions.getConditionAtString())) {
            // 4WDである　かつ AT限定である
            select = SQLite.select()
                    .from(Classes.class)
                    .where(ClassesAdapter.classCodeProperty.in(classCodes))
                    .and(ClassesAdapter.fourwdFlgProperty.eq(conditions.conditionFourwdFlg))
                    .orderBy(ClassesAdapter.idProperty, true);
        } else if (TextUtils.equals("0", conditions.getConditionFourwdString())
                && TextUtils.equals("1", conditions.getConditionAtString())) {
            // 4WDでない　かつ AT限定である
            select = SQLite.select()
                    .from(Classes.class)
                    .where(ClassesAdapter.classCodeProperty.in(classCodes))
                    .and(ClassesAdapter.mtFlgProperty.eq(!conditions.conditionAtFlg))
                    .orderBy(ClassesAdapter.idProperty, true);
        } else {
            // Any other combination filters on both the 4WD flag and the inverse of the AT flag.
            select = SQLite.select()
                    .from(Classes.class)
                    .where(ClassesAdapter.classCodeProperty.in(classCodes))
                    .and(ClassesAdapter.fourwdFlgProperty.eq(conditions.conditionFourwdFlg))
                    .and(ClassesAdapter.mtFlgProperty.eq(!conditions.conditionAtFlg))
                    .orderBy(ClassesAdapter.idProperty, true);
        }
        return select.queryList();
    }

    /**
     * Loads all cars grouped by class once, then attaches each class's car list by classCode.
     * Classes with no cars keep their carsList unchanged. The result is keyed by classCode, so if
     * classCode repeats in the input, the last entry wins.
     */
    public static Map mapClassesWithCars(List list) {
        Map<String, ArrayList> carsMap = loadCarsGroupedByClass();
        Map<String, Classes> classResultMap = new HashMap<>();
        for (Classes classEntry : (List<Classes>) list) {
            String classCode = classEntry.classCode;
            if (!EmptyChecks.isNullOrEmptyMap(carsMap)
                    && carsMap.containsKey(classCode)) {
                classEntry.carsList = carsMap.get(classCode);
            }
            classResultMap.put(classCode, classEntry);
        }
        return classResultMap;
    }

    /**
     * Parses a JSON array of price entries into a map keyed by the price condition of each entry.
     * Entries with the same condition overwrite earlier ones.
     */
    public static Map parseClassPricesJson(String classesPricesJson) {
        Map<Classes.PriceCondition, Classes.ConditionalPrices> priceMap = null;
        try {
            JSONArray array = new JSONArray(classesPricesJson);
            priceMap = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                PriceInfo priceInfo = new PriceInfo(object);
                Classes.PriceCondition condition = Classes.PriceCondition.getCondition(priceInfo.condition);
                Classes.ConditionalPrices conditionalPrices = new Classes.ConditionalPrices();
                conditionalPrices.condition = condition;
                conditionalPrices.timeCode = priceInfo.priceName;
                conditionalPrices.basePrices = priceInfo.price;
                conditionalPrices.extraPrices = priceInfo.welcabPrice;
                priceMap.put(condition, conditionalPrices);
            }
        } catch (JSONException e) {
            Logger.warnWithThrowable("クラス別料金のjson解析に失敗しました。：classesPricesJson=" + classesPricesJson, e);
        }
        return priceMap;
    }

    /**
     * Carries the activity and the two callbacks from fetchMasters to the background download; one
     * instance is made per sync.
     */
    static class MasterSyncTask {

        BaseActivity activity;
        JsonResponseHandler callback;
        ErrorCallback request;

        public MasterSyncTask(BaseActivity activity, JsonResponseHandler callback, ErrorCallback request) {
            this.activity = activity;
            this.callback = callback;
            this.request = request;
        }

        /**
         * A new single-thread executor is made per call and shut down right after submit; shutdown
         * still lets the submitted sync run but accepts no further tasks.
         */
        public void startInBackground() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Runnable task = new MasterSyncRunnable();
            executor.submit(task);
            executor.shutdown();
        }

        static void executeSync(MasterSyncTask task) {
            task.fetchAndStore();
        }

        /**
         * Requests the app master with an error callback and a handler whose error and maintenance
         * overrides first run the base handling, then clear the loading flag, then forward to the
         * caller's callback.
         */
        private void fetchAndStore() {
            CommonApi api = new CommonApi();
            api.setErrorCallback(request);
            JsonResponseHandler responseHandler = new JsonResponseHandler(activity) {
                @Override
                public void showApiError(String path, Map params, int status, int code, String message, ApiTask task) {
                    super.showApiError(path, params, status, code, message, task);
                    //　同期フラグをオフにする
                    ToyoRentaApplication.getPreference().setLoadingAppMaster(false);
                    if (callback != null) {
                        callback.showApiError(path, params, status, code, message, task);
                    }
                }

                @Override
                public void showCommunicationError(ApiTask task, ErrorCallback errorCallback) {
                    super.showCommunicationError(task, errorCallback);
                    //　同期フラグをオフにする
                    ToyoRentaApplication.getPreference().setLoadingAppMaster(false);
                    if (callback != null) {
                        callback.showCommunicationError(task, errorCallback);
                    }
                }

                @Override
                public void onResponse2(int statusCode, Object response) {
                    JSONObject object = (JSONObject) response;
                    handleJson(statusCode, object);
                }

                @Override
                public void navigateToMaintenance(int httpStatus, String code) {
                    super.navigateToMaintenance(httpStatus, code);
                    //　同期フラグをオフにする
                    ToyoRentaApplication.getPreference().setLoadingAppMaster(false);
                    if (callback != null) {
                        callback.navigateToMaintenance(httpStatus, code);
                    }
                }

                // Parses the response, then writes every master inside one transaction. The save
                // date is recorded only after all saves succeed, so a failed sync does not start
                // the 60-minute skip window.
                @Override
                public void handleJson(int status, JSONObject response) {
                    ApiResponse appMasterResponse;
                    try {
                        appMasterResponse = new ApiResponse(response);
                    } catch (Exception e) {
                        Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + response.toString(), e);
                        activity.showErrorDialog(e.getMessage(), response.toString());
                        return;
                    }

                    // All saves run between beginTransaction and endTransaction. If any save
                    // throws, setTransactionSuccessful is skipped and endTransaction rolls back
                    // the deletes and inserts made through this database, leaving the previous
                    // masters in place.
                    DatabaseWrapper db = FlowManager.getDatabase("ToyoRentaDatabase").getWritableDatabase();
                    db.beginTransaction();
                    try {
                        saveTopGroupMaster(appMasterResponse);
                        saveClassAndCarMaster(appMasterResponse);
                        // Both saveAreaMaster and saveNewLineStationMaster read shinkansenLines,
                        // each filling its own tables from it.
                        saveAreaMaster(appMasterResponse);
                        saveTransitMaster(appMasterResponse);
                        savePriceMaster(appMasterResponse);
                        saveCarImageMaster(appMasterResponse);
                        saveCardNameMaster(appMasterResponse);
                        saveNewsCategoryMaster(appMasterResponse);
                        savePriceTermMaster(appMasterResponse);
                        saveNewLineStationMaster(appMasterResponse);
                        saveDiscountCardMaster(appMasterResponse);
                        saveHolidayMaster(appMasterResponse);
                        saveClassChangeMaster(appMasterResponse);
                        saveMessageMaster(appMasterResponse);
                        db.setTransactionSuccessful();
                        ToyoRentaApplication.getPreference().setAppMasterSaveDate(new Date());
                    } catch (Exception e) {
                        Logger.errorWithThrowable("マスタ取得に失敗しました。：e=" + e.getMessage(), e);
                        activity.showErrorDialog(e.getMessage(), response.toString());
                    } finally {
                        // Runs on both success and failure, so the transaction is always closed
                        // and the loading flag always cleared once parsing succeeded.
                        db.endTransaction();
                        //　同期フラグをオフにする
                        ToyoRentaApplication.getPreference().setLoadingAppMaster(false);
                    }
                    // Called after both a successful and a failed save; on failure the error
                    // dialog has already been shown.
                    if (callback != null) {
                        callback.handleJson(status, response);
                    }
                }
            };
            api.getAppMaster(responseHandler.skipProgress());
        }

        /**
         * Runs the sync for the enclosing task instance on the executor thread through the static
         * executeSync.
         */
        private class MasterSyncRunnable implements Runnable {

            @Override
            public void run() {
                executeSync(MasterSyncTask.this);
            }
        }
    }

    /**
     * Rebuilds the area tables from four lists, giving each group its own rank and its children
     * their own type: prefectures with local towns, Hokkaido areas with local towns, Shinkansen
     * areas with trains and stations, and airport areas with airports. All four lists must be
     * non-null. Latitude is stored in code and longitude in remark on the ranked rows.
     */
    public static void saveAreaMaster(ApiResponse response) {
        Logger.debug("DB保存処理：「エリアマスタ」「ローカルエリアマスタ」保存処理開始。");
        RankedRecord.deleteAll();
        LocalArea.deleteAll();
        List<PrefectureInfo> region = response.data.areas;
        List<HokkaidoArea> hokkaido = response.data.hokkaidoAreas;
        List<TrainArea> shinkansen = response.data.shinkansenLines;
        List<AreaInfo> airport = response.data.airports;
        for (PrefectureInfo pref : region) {
            RankedRecord rankedRecord = new RankedRecord(RankedRecord.RANK_LOW);
            rankedRecord.label = pref.prefCode;
            rankedRecord.description = pref.prefName;
            rankedRecord.code = pref.latitude;
            rankedRecord.remark = pref.longitude;
            rankedRecord.insert();
            // Each local town points to its prefecture through areasCode, copied from the label
            // just inserted.
            for (LocalTown localTown : pref.localTowns) {
                LocalArea localTownArea = new LocalArea(LocalArea.TYPE_DOMESTIC);
                localTownArea.areasCode = rankedRecord.label;
                localTownArea.code = localTown.code;
                localTownArea.name = localTown.name;
                localTownArea.latitude = localTown.latitude;
                localTownArea.longitude = localTown.longitude;
                localTownArea.insert();
            }
        }
        for (HokkaidoArea area : hokkaido) {
            RankedRecord rankedRecord = new RankedRecord(RankedRecord.RANK_MID);
            rankedRecord.label = area.areaCode;
            rankedRecord.description = area.areaName;
            rankedRecord.code = area.latitude;
            rankedRecord.remark = area.longitude;
            rankedRecord.insert();
            for (LocalTown localTown : area.localTowns) {
                LocalArea hokkaidoTownArea = new LocalArea(LocalArea.TYPE_INTERNATIONAL);
                hokkaidoTownArea.areasCode = rankedRecord.label;
                hokkaidoTownArea.code = localTown.code;
                hokkaidoTownArea.name = localTown.name;
                hokkaidoTownArea.latitude = localTown.latitude;
                hokkaidoTownArea.longitude = localTown.longitude;
                hokkaidoTownArea.insert();
            }
        }
        // Shinkansen areas have no coordinates of their own; coordinates are stored only on the
        // station rows below.
        for (TrainArea area : shinkansen) {
            RankedRecord rankedRecord = new RankedRecord(RankedRecord.RANK_HIGH);
            rankedRecord.label = area.areaCode;
            rankedRecord.description = area.areaName;
            rankedRecord.insert();
            for (Train train : area.trains) {
                LocalArea localTownArea = new LocalArea(LocalArea.TYPE_REGIONAL);
                localTownArea.areasCode = rankedRecord.label;
                localTownArea.code = train.trainCode;
                localTownArea.name = train.trainName;
                localTownArea.insert();
                for (Station station : train.stations) {
                    LocalArea stationArea = new LocalArea(LocalArea.TYPE_DEFAULT);
                    // Stations point to their train's code, not to the area code, so Shinkansen
                    // entries form a three-level chain: area, then train, then station.
                    stationArea.areasCode = localTownArea.code;
                    stationArea.code = station.stationId;
                    stationArea.name = station.stationName;
                    stationArea.latitude = station.latitude;
                    stationArea.longitude = station.longitude;
                    stationArea.insert();
                }
            }
        }
        for (AreaInfo area : airport) {
            RankedRecord rankedRecord = new RankedRecord(RankedRecord.RANK_TOP);
            rankedRecord.label = area.areaCode;
            rankedRecord.description = area.areaName;
            rankedRecord.insert();
            for (AirportInfo airportInfo : area.airports) {
                LocalArea localTownArea = new LocalArea(LocalArea.TYPE_OTHER);
                localTownArea.areasCode = rankedRecord.label;
                localTownArea.code = airportInfo.airportId;
                localTownArea.name = airportInfo.airportName;
                localTownArea.latitude = airportInfo.latitude;
                localTownArea.longitude = airportInfo.longitude;
                // Only airport rows carry a prefecture code, which links them back to a prefecture
                // as well as to their airport area.
                localTownArea.airportPrefCode = airportInfo.prefCode;
                localTownArea.insert();
            }
        }
        boolean debug = AppConfig.debug;
    }
}
